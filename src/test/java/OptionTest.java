/*
 * In options, right then fire saves volume 3 in record 1, and four lefts then fire save 0 and turn
 * sound off. A write larger than half the heap must return false and leave the saved 0 in place.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class OptionTest {
    @Test
    public void volumeIsSetSavedAndZeroTurnsSoundOff() {
        Phone phone = Phone.mainMenu();
        phone.menu(3);
        phone.waitState(2);
        phone.waitMenuOpen();
        phone.key(Phone.RIGHT);
        phone.key(Phone.FIRE);
        phone.waitState(-4);
        assertEquals(3, phone.record(1)[0]);
        phone.menu(3);
        phone.waitState(2);
        phone.waitMenuOpen();
        phone.keys(Phone.LEFT, 4);
        phone.key(Phone.FIRE);
        phone.waitState(-4);
        assertEquals(0, phone.record(1)[0]);
        assertFalse(phone.canvas.soundEnabled);
        // Half the maximum heap plus one byte makes writeRecord fail, which is what the next line
        // expects.
        byte[] tooLarge = new byte[(int) (Runtime.getRuntime().maxMemory() / 2) + 1];
        assertFalse(phone.canvas.storage.writeRecord("tangram", 1, tooLarge));
        assertEquals(0, phone.record(1)[0]);
    }
}
