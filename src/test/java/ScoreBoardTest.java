/*
 * The score board (item 2) shows the default table, with 5000 first and "admin" fifth, and left
 * soft returns to the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreBoardTest {
    @Test
    public void scoreBoardShowsTheTableAndLeftSoftKeyReturns() {
        Phone phone = Phone.mainMenu();
        phone.menu(2);
        phone.waitState(7);
        assertEquals(5000, phone.canvas.highScores[0]);
        assertEquals("admin", ((String[]) Phone.get(phone.canvas, "highScoreNames"))[4]);
        phone.key(Phone.LEFT_SOFT);
        phone.waitState(-4);
    }
}
