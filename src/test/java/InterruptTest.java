/*
 * Starts a creation-mode puzzle, puts a Form on the display for a second as an incoming call
 * would, then shows the canvas again. The canvas must unpause into hideState 52. Left soft clears
 * hideState to 0, leaving canvas state -5 and puzzle state 41, where fire picks up piece 0.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class InterruptTest {
    @Test
    public void leftSoftKeyResumesPlayAfterThePhoneHidTheGame() throws Exception {
        final Phone phone = Phone.mainMenu();
        phone.chooseMode(3);
        phone.startPlay();
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.setCurrent(new Form("incoming call"));
        Thread.sleep(1000);
        display.setCurrent(phone.canvas);
        Phone.waitFor("the game shown again", new Phone.Check() { public boolean ok() {
            return !phone.canvas.paused; } });
        assertEquals(52, Phone.get(phone.canvas, "hideState"));
        // The soft key goes straight to the canvas, without the frame waits that key() adds.
        phone.canvas.keyPressed(Phone.LEFT_SOFT);
        phone.canvas.keyReleased(Phone.LEFT_SOFT);
        Phone.waitFor("resume", new Phone.Check() { public boolean ok() {
            return ((Integer) Phone.get(phone.canvas, "hideState")).intValue() == 0; } });
        assertEquals(-5, TangramCanvas.currentState);
        assertEquals(41, TangramCanvas.puzzle.currentState);
        phone.key(Phone.FIRE);
        assertEquals(1, phone.piece(0).status);
    }
}
