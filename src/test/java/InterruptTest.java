import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InterruptTest {
    @Test
    public void leftSoftKeyResumesPlayAfterThePhoneHidTheGame() {
        final Phone phone = Phone.mainMenu();
        phone.chooseMode(3);
        phone.startPlay();
        phone.canvas.hideNotify();
        phone.canvas.showNotify();
        assertEquals(52, Phone.get(phone.canvas, "hideState"));
        phone.canvas.keyPressed(Phone.LEFT_SOFT);
        phone.canvas.keyReleased(Phone.LEFT_SOFT);
        Phone.waitFor("resume", new Phone.Check() { public boolean ok() {
            return ((Integer) Phone.get(phone.canvas, "hideState")).intValue() == 0; } });
        assertEquals(-5, TangramCanvas.currentState);
        assertEquals(41, TangramCanvas.puzzle.currentState);
        phone.key(Phone.FIRE);
        assertEquals(1, phone.piece(0).rotation);
    }
}
