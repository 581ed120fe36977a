/*
 * Setting the clock to 1 lets it run out into state 47 with returnState 48, and fire restarts
 * world 1 with the clock near 420.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeOutTest {
    @Test
    public void timeRunningOutFailsAndContinueRestartsTheWorld() {
        Phone phone = Phone.mainMenu();
        phone.chooseMode(1);
        phone.startPlay();
        PuzzleScreen puzzle = TangramCanvas.puzzle;
        Phone.set(puzzle, "time", Integer.valueOf(1));
        phone.waitPuzzle(47);
        assertEquals(48, Phone.get(puzzle, "returnState"));
        phone.key(Phone.FIRE);
        phone.waitPuzzle(41);
        assertEquals(1, puzzle.world);
        // The delta of 1 allows one tick of the clock between the restart and the read.
        assertEquals(420, ((Integer) Phone.get(puzzle, "time")).intValue(), 1);
    }
}
