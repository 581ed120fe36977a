/*
 * Random mode (menu index 2, puzzle mode 1) runs a clock that counts up. After a solve and fire,
 * the puzzle passes through state 52 back to 41 with nothing placed, piece 0 in the tray and the
 * clock at most 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RandomTest {
    @Test
    public void timeCountsUpAndAWinLeadsToAnotherRandomLevel() {
        Phone phone = Phone.mainMenu();
        phone.chooseMode(2);
        phone.startPlay();
        final PuzzleScreen puzzle = TangramCanvas.puzzle;
        assertEquals(1, puzzle.mode);
        Phone.waitFor("the clock", new Phone.Check() { public boolean ok() {
            return ((Integer) Phone.get(puzzle, "time")).intValue() > 0; } });
        phone.solve();
        phone.waitPuzzle(47);
        phone.key(Phone.FIRE);
        phone.waitPuzzle(52);
        phone.waitPuzzle(41);
        assertEquals(0, ((Integer) Phone.get(puzzle, "placedCount")).intValue());
        assertEquals(0, phone.piece(0).status);
        assertTrue(((Integer) Phone.get(puzzle, "time")).intValue() <= 1);
    }
}
