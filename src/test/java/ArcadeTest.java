/*
 * Plays arcade world 1, level 1 through the keys, solves it and confirms the win, then checks that
 * the canvas's first bonusFlags entry and byte 5 of record 4 both become 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArcadeTest {
    @Test
    public void solvingWorldOneLevelOneMarksItSolved() {
        Phone phone = Phone.mainMenu();
        phone.playArcade();
        assertEquals(3, TangramCanvas.puzzle.mode);
        phone.solve();
        phone.waitPuzzle(47);
        phone.key(Phone.FIRE);
        phone.waitState(6);
        assertTrue(phone.canvas.worldSelected);
        assertEquals(1, phone.canvas.bonusFlags[0]);
        assertEquals(1, phone.record(4)[5]);
    }
}
