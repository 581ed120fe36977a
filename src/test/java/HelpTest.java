import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HelpTest {
    @Test
    public void helpScrollsAndAboutShowsAndBothGoBack() {
        Phone phone = Phone.mainMenu();
        phone.menu(4);
        phone.waitState(4);
        phone.keys(Phone.DOWN, 5);
        assertEquals(1, Phone.get(phone.canvas, "selectedIndex"));
        phone.keys(Phone.UP, 5);
        assertEquals(0, Phone.get(phone.canvas, "selectedIndex"));
        phone.key(Phone.RIGHT_SOFT);
        phone.menu(5);
        phone.waitState(3);
        phone.key(Phone.RIGHT_SOFT);
        phone.waitState(-4);
    }
}
