/*
 * Answering no to the sound question stores volume 0 in the first byte of record 1 and leaves
 * soundEnabled false.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class NoSoundTest {
    @Test
    public void answeringNoStoresVolumeZeroAndTurnsSoundOff() {
        Phone phone = Phone.boot(false);
        assertEquals(0, phone.record(1)[0]);
        assertFalse(phone.canvas.soundEnabled);
    }
}
