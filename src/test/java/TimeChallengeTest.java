/*
 * Solves world 1 of the time challenge and checks that the score is five points per second on the
 * clock. Fire then saves world 2 and the score in record 3, and play goes on in world 2 with a
 * target time of 360.
 */
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import org.junit.Test;

public class TimeChallengeTest {
    @Test
    public void aWinScoresTimeLeftAndGoesOnToTheNextWorld() throws Exception {
        Phone phone = Phone.mainMenu();
        phone.chooseMode(1);
        phone.startPlay();
        PuzzleScreen puzzle = TangramCanvas.puzzle;
        assertEquals(2, puzzle.mode);
        assertEquals(1, puzzle.world);
        phone.solve();
        phone.waitPuzzle(47);
        int time = ((Integer) Phone.get(puzzle, "time")).intValue();
        // A clock of 100 seconds left at the win would give 100 * 5 = 500.
        assertEquals(time * 5, puzzle.score);
        phone.key(Phone.FIRE);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(phone.record(3)));
        assertEquals(2, saved.readInt());
        assertEquals(puzzle.score, saved.readInt());
        phone.waitPuzzle(41);
        assertEquals(2, puzzle.world);
        assertEquals(360, puzzle.targetTime);
    }
}
