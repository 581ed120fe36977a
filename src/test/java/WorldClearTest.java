/*
 * Seeds record 4 with levels 2 to 10 of world 1 marked and solves level 1. It then checks that
 * world 1's flag becomes 2, world 2's becomes 1, and the saved bytes match.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WorldClearTest {
    @Test
    public void theTenthSolvedLevelClearsTheWorldAndOpensTheNext() {
        Phone phone = Phone.start();
        byte[] progress = new byte[24];
        progress[4] = 1;
        // Level n's flag is byte 3 + 2n, so level 1 is byte 5, left 0 here, and level 10 is byte
        // 23, the last of 24.
        for (int level = 2; level <= 10; level++) progress[3 + 2 * level] = 1;
        phone.canvas.storage.writeRecord("tangram", 4, progress);
        phone.answer(true).pressAnyKey();
        phone.playArcade();
        phone.solve();
        phone.waitPuzzle(47);
        phone.key(Phone.FIRE);
        phone.waitState(6);
        assertEquals(2, phone.canvas.solvedFlags[0]);
        assertEquals(1, phone.canvas.solvedFlags[1]);
        assertEquals(false, phone.canvas.worldSelected);
        byte[] saved = phone.record(4);
        assertEquals(2, saved[4]);
        assertEquals(1, saved[6]);
        // After the clear, level 1's byte reads 0 again.
        assertEquals(0, saved[5]);
    }
}
