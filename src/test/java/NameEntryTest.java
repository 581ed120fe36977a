/*
 * Continues from a saved world 10 with score 0 and solves the level. In name entry (state 10) it
 * types by multi-tap, then checks that the high-score record holds "cw" with the puzzle's final
 * score.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class NameEntryTest {
    @Test
    public void aHighScoreAfterWorldTenIsNamedWithMultiTapAndSaved() throws Exception {
        Phone phone = Phone.mainMenu();
        phone.waitState(-4);
        phone.canvas.storage.writeRecord("tangram", 3, new byte[] {0, 0, 0, 10, 0, 0, 0, 0});
        phone.menu(1);
        phone.startPlay();
        phone.solve();
        phone.waitState(10);
        // Two taps on 2 reach its second letter, c, and fire accepts it before the next letter.
        phone.keys('2', 2);
        phone.key(Phone.FIRE);
        phone.keys('7', 4);
        phone.key(Phone.RIGHT);
        phone.key('8');
        phone.key(Phone.LEFT);
        phone.key('9');
        phone.key(Phone.LEFT_SOFT);
        phone.waitState(7);
        DataInputStream table = new DataInputStream(new ByteArrayInputStream(phone.record(2)));
        String name = null;
        int score = 0;
        // The table is read as up to five pairs of a UTF name and an int score, stopping at the
        // first "cw".
        for (int i = 0; i < 5 && !"cw".equals(name); i++) {
            name = table.readUTF();
            score = table.readInt();
        }
        assertEquals("cw", name);
        assertEquals(TangramCanvas.puzzle.score, score);
    }
}
