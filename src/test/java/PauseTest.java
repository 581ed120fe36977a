/*
 * Pauses a time challenge with left soft (puzzle state 45) and resumes it with fire (41). From the
 * pause menu, the third item opens options and the fourth opens help, each returning by right soft
 * to state -5 and pause state 45. The second item goes through state 47 to the main menu, and
 * record 3 must then hold world 1 and the score.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class PauseTest {
    @Test
    public void pauseMenuResumesOpensOptionAndHelpAndLeavesSavingTheChallenge() throws Exception {
        Phone phone = Phone.mainMenu();
        phone.chooseMode(1);
        phone.startPlay();
        PuzzleScreen puzzle = TangramCanvas.puzzle;
        phone.key(Phone.LEFT_SOFT);
        phone.waitPuzzle(45);
        phone.key(Phone.FIRE);
        phone.waitPuzzle(41);
        phone.key(Phone.LEFT_SOFT);
        phone.keys(Phone.DOWN, 2);
        phone.key(Phone.FIRE);
        phone.waitState(2);
        phone.waitMenuOpen();
        phone.key(Phone.RIGHT_SOFT);
        phone.waitState(-5);
        phone.waitPuzzle(45);
        phone.keys(Phone.DOWN, 3);
        phone.key(Phone.FIRE);
        phone.waitState(4);
        phone.key(Phone.RIGHT_SOFT);
        phone.waitState(-5);
        phone.waitPuzzle(45);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        phone.waitPuzzle(47);
        phone.key(Phone.FIRE);
        phone.waitState(-4);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(phone.record(3)));
        // Record 3 begins with the world as an int, followed by the score.
        assertEquals(1, saved.readInt());
        assertEquals(puzzle.score, saved.readInt());
    }
}
