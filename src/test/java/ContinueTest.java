/*
 * Writes a saved time-challenge record into storage, picks Continue and checks that play resumes
 * in mode 2 with the saved world and score.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContinueTest {
    @Test
    public void continueResumesTheSavedTimeChallenge() {
        Phone phone = Phone.mainMenu();
        phone.waitState(-4);
        // The eight bytes are two big-endian ints: 0,0,0,7 gives world 7 and 0,0,1,44 gives 256 +
        // 44 = 300, the score asserted below.
        phone.canvas.storage.writeRecord("tangram", 3, new byte[] {0, 0, 0, 7, 0, 0, 1, 44});
        phone.menu(1);
        phone.startPlay();
        PuzzleScreen puzzle = TangramCanvas.puzzle;
        assertEquals(2, puzzle.mode);
        assertEquals(7, puzzle.world);
        assertEquals(300, puzzle.score);
        assertEquals(105, puzzle.targetTime);
    }
}
