/*
 * Opens help (item 4) and checks that the intro text wraps only when it must. Five presses down
 * reach page 1 and five presses up return to page 0. Right soft goes back, about (item 5) opens in
 * state 3, and right soft again returns to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class HelpTest {
    @Test
    public void helpScrollsAndAboutShowsAndBothGoBack() {
        Phone phone = Phone.mainMenu();
        phone.menu(4);
        phone.waitState(4);
        assertWrapsOnlyWhenFull(phone.canvas.introText);
        phone.keys(Phone.DOWN, 5);
        assertEquals(1, Phone.get(phone.canvas, "page"));
        phone.keys(Phone.UP, 5);
        assertEquals(0, Phone.get(phone.canvas, "page"));
        phone.key(Phone.RIGHT_SOFT);
        phone.menu(5);
        phone.waitState(3);
        phone.key(Phone.RIGHT_SOFT);
        phone.waitState(-4);
    }

    /** Each line that ends short of a "/n" or "/p" mark ends because the next word would not fit on it. */
    private static void assertWrapsOnlyWhenFull(WrappedText wrapped) {
        String text = (String) Phone.get(wrapped, "text");
        int[] bounds = (int[]) Phone.get(wrapped, "segmentBounds");
        Font font = (Font) Phone.get(wrapped, "font");
        int lineWidth = ((Integer) Phone.get(wrapped, "lineWidth")).intValue();
        // The lineStarts entry at index getLineCount() is used as the number of lines to check.
        int lines = ((int[]) Phone.get(wrapped, "lineStarts"))[wrapped.getLineCount()];
        // The last line is left out, since no following word could have been pushed off it.
        for (int i = 0; i + 1 < lines; i++) {
            // segmentBounds holds a start and an inclusive end for each line, so end is this
            // line's last character and next is where the following line begins.
            int end = bounds[2 * i + 1], next = bounds[2 * i + 2], wordEnd = next;
            // A '/' just after the line's end marks a forced break, so that line may be short.
            if (text.charAt(end + 1) == '/') continue;
            while (wordEnd < text.length() && !Character.isLetter(text.charAt(wordEnd))) wordEnd++;
            while (wordEnd < text.length() && Character.isLetter(text.charAt(wordEnd))) wordEnd++;
            // If this line plus the next line's leading non-letters and first word still fit in
            // lineWidth, that word should have stayed on this line.
            String line = text.substring(bounds[2 * i], end + 1) + text.substring(next, wordEnd);
            assertTrue(line, font.stringWidth(line) > lineWidth);
        }
    }
}
