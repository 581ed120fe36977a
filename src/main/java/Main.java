/*
 * Launches the game: the constructor gets the Display, builds a TangramCanvas and starts it on its
 * own thread at once, and startApp then makes that canvas the current screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    private Display display;
    private TangramCanvas canvas;
    private Thread thread;

    protected void destroyApp(boolean param) {
        notifyDestroyed();
    }

    protected void pauseApp() {
    }

    public Main() {
        display = Display.getDisplay(this);
        canvas = new TangramCanvas(this, display);
        thread = new Thread(canvas);
        thread.start();
    }

    protected void startApp() {
        display.setCurrent(canvas);
    }
}
