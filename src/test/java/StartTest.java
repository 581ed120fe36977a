/*
 * Saying yes to sound stores volume 2 in record 1, and fire then reaches the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoLoadingAndSoundAnswerLeadToTheMainMenu() {
        Phone phone = Phone.boot(true);
        assertEquals(2, phone.record(1)[0]);
        phone.key(Phone.FIRE);
        phone.waitState(-4);
    }
}
