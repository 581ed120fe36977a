/*
 * In the menus the tune's playState reads {1, -1}, and after a random-mode win reaches state 47 it
 * reads {0, 1}.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SoundTest {
    @Test
    public void theTuneLoopsInTheMenusAndTheJinglePlaysOnceOnAWin() {
        Phone phone = Phone.mainMenu();
        phone.waitState(-4);
        assertArrayEquals(new int[] {1, -1}, TangramCanvas.soundPlayer.playState);
        phone.chooseMode(2);
        phone.startPlay();
        phone.solve();
        phone.waitPuzzle(47);
        assertArrayEquals(new int[] {0, 1}, TangramCanvas.soundPlayer.playState);
    }
}
