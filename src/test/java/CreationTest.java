/*
 * In creation mode (menu index 3, puzzle mode 4), a piece set down clear of the others gets status
 * 2. A piece laid over one already placed stays at 1 until star takes it back and it is put four
 * cells to the right.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CreationTest {
    @Test
    public void piecesGoAnywhereTheyDoNotOverlap() {
        Phone phone = Phone.mainMenu();
        phone.chooseMode(3);
        phone.startPlay();
        assertEquals(4, TangramCanvas.puzzle.mode);
        phone.put(3, 1, 0, 0);
        phone.frame();
        assertEquals(2, phone.piece(3).status);
        phone.put(4, 1, 0, 0);
        phone.frame();
        assertEquals(1, phone.piece(4).status);
        phone.key('*');
        phone.put(4, 1, 4, 0);
        phone.frame();
        assertEquals(2, phone.piece(4).status);
    }
}
