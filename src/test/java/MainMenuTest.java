/*
 * Once the main menu has opened, UP from the first item must put the cursor on 7 and DOWN must
 * then read 1. Two more presses down and fire lead to state 7.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void upAndDownWrapAroundAndFireChooses() {
        Phone phone = Phone.mainMenu();
        phone.waitState(-4);
        phone.waitMenuOpen();
        phone.key(Phone.UP);
        assertEquals(7, phone.canvas.cursor);
        phone.key(Phone.DOWN);
        assertEquals(1, phone.canvas.cursor);
        phone.keys(Phone.DOWN, 2);
        phone.key(Phone.FIRE);
        phone.waitState(7);
    }
}
