/*
 * Start game (item 0) opens the mode menu in state 5, and right soft returns to the main menu in
 * state -4.
 */
import org.junit.Test;

public class ModeMenuTest {
    @Test
    public void startGameOpensTheModesAndRightSoftKeySlidesBack() {
        Phone phone = Phone.mainMenu();
        phone.menu(0);
        phone.waitState(5);
        phone.key(Phone.RIGHT_SOFT);
        phone.waitState(-4);
    }
}
