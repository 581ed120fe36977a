/*
 * Picks main-menu item 6 and waits for the game loop to stop. It then checks that record 4 exists
 * and that a repaint of the final screen shows 0x5a3c78 at the centre of a 128 by 128 image.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ExitTest {
    @Test
    public void exitSavesProgressShowsTheEndScreenAndCloses() {
        final Phone phone = Phone.mainMenu();
        phone.menu(6);
        Phone.waitFor("the end", new Phone.Check() { public boolean ok() { return !phone.canvas.running; } });
        assertNotNull(phone.record(4));
        Image screen = Image.createImage(128, 128);
        phone.canvas.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 64, 64, 1, 1);
        // getRGB returns the alpha byte as well, so the mask keeps only the RGB part for the
        // comparison.
        assertEquals(0x5a3c78, pixel[0] & 0xffffff);
    }
}
