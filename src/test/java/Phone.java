import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the real MIDlet in MicroEmulator's headless mode and presses keys on its canvas as a player would. */
public class Phone {
    /**
     * These are the negative codes the canvas reads for game keys. Digits, '*' and '#' are passed
     * as their characters.
     */
    public static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public final TangramCanvas canvas;

    private Phone() {
        // The game runs on the system class loader, so the static fields the tests read are the
        // game's own.
        Headless.main(new String[] {"--usesystemclassloader", "Main"});
        // The canvas may not be current yet when main returns, so wait until it is.
        waitFor("the canvas", new Check() { public boolean ok() { return current() != null; } });
        canvas = current();
    }

    /** Starts the game; it shows its logo and loads while the caller goes on. */
    public static Phone start() {
        return new Phone();
    }

    private static TangramCanvas current() {
        // This is null until a MIDlet runs. The cast fails if another displayable is current.
        return MIDletBridge.getCurrentMIDlet() == null ? null
                : (TangramCanvas) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Starts the game and answers the sound question. */
    public static Phone boot(boolean sound) {
        return start().answer(sound);
    }

    public Phone answer(boolean sound) {
        // State 9 asks about sound. Fire answers yes, while right then fire answers no. State 8
        // then waits for any key.
        waitState(9);
        key(sound ? FIRE : RIGHT);
        if (!sound) key(FIRE);
        waitState(8);
        return this;
    }

    /** Starts the game and goes on to the main menu. */
    public static Phone mainMenu() {
        return boot(true).pressAnyKey();
    }

    public Phone pressAnyKey() {
        key(FIRE);
        return this;
    }

    /** Chooses the item at index in the main menu. */
    public void menu(int index) {
        waitState(-4);
        waitMenuOpen();
        // This assumes the cursor starts on the first item.
        keys(DOWN, index);
        key(FIRE);
    }

    /** Goes from the main menu through the mode menu and level select into arcade world 1, level 1. */
    public void playArcade() {
        chooseMode(0);
        waitState(6);
        // The first fire picks world 1 and the second picks level 1.
        key(FIRE);
        key(FIRE);
        startPlay();
    }

    /** Chooses the mode at index in the mode menu, from the main menu. */
    public void chooseMode(int index) {
        menu(0);
        waitState(5);
        keys(DOWN, index);
        key(FIRE);
    }

    public interface Check { boolean ok() throws Exception; }

    public static void waitFor(String what, Check check) {
        // After twenty seconds the wait fails, naming what it waited for.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!check.ok()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
                Thread.sleep(2);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void waitState(final int state) {
        waitFor("state " + state, new Check() { public boolean ok() {
            // Both states must match, so a transition that is still pending does not count.
            return TangramCanvas.currentState == state && TangramCanvas.nextState == state; } });
        // One more frame lets the new state run once before any keys arrive.
        frame();
    }

    public void waitPuzzle(final int state) {
        waitFor("puzzle state " + state, new Check() { public boolean ok() {
            return TangramCanvas.puzzle.currentState == state && TangramCanvas.puzzle.nextState == state; } });
        frame();
    }

    /** Waits for the menu panel to finish opening, when the menu takes keys. */
    public void waitMenuOpen() {
        waitFor("menu open", new Check() { public boolean ok() throws Exception {
            return !((Boolean) get(canvas, "panelOpening")).booleanValue(); } });
    }

    /** Waits until the game loop has painted a new frame: keys given now are read in the next one. */
    public void frame() {
        // lastPaintTime changes with each painted frame.
        final long painted = canvas.lastPaintTime;
        waitFor("a frame", new Check() { public boolean ok() { return canvas.lastPaintTime != painted; } });
    }

    public void key(int code) {
        // Start on a fresh frame. The press and release are read in the next frame, and the second
        // frame after that lets the result show before the caller checks.
        frame();
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        frame();
        frame();
    }

    public void keys(int code, int times) {
        for (int i = 0; i < times; i++) key(code);
    }

    /** Holds a direction until the held piece has moved one cell. */
    private void step(int code, final TangramLevel piece) {
        final int x = piece.x, y = piece.y;
        frame();
        canvas.keyPressed(code);
        waitFor("the piece to move", new Check() { public boolean ok() { return piece.x != x || piece.y != y; } });
        // The key is released as soon as the move is seen. put repeats step until x and y match.
        canvas.keyReleased(code);
        frame();
    }

    public TangramLevel piece(int index) {
        return ((TangramLevel[]) get(TangramCanvas.puzzle, "pieces"))[index];
    }

    /** Takes piece index from the tray, turns it to mode, moves it to x, y and presses fire over it. */
    public void put(int index, int mode, int x, int y) {
        while (((Integer) get(TangramCanvas.puzzle, "selectedPiece")).intValue() != index) key(RIGHT);
        // Fire takes the selected piece out of the tray.
        key(FIRE);
        TangramLevel piece = piece(index);
        while (piece.orientation != mode) key('3');
        while (piece.x != x) step(piece.x < x ? RIGHT : LEFT, piece);
        while (piece.y != y) step(piece.y < y ? DOWN : UP, piece);
        // Fire drops the piece. Status 2 means it was put down, and 1 means it was refused and
        // stays held.
        key(FIRE);
    }

    /** Solves the level on the board through the keys, piece by piece. */
    public void solve() {
        // This throws a NullPointerException when the pieces cannot cover the board, because solve
        // then returns null.
        int[][] moves = Solver.solve((byte[][]) get(TangramCanvas.puzzle, "board"));
        for (int i = 0; i < moves.length; i++) {
            put(moves[i][0], moves[i][1], moves[i][2], moves[i][3]);
            final TangramLevel piece = piece(moves[i][0]);
            // Wait until the drop is accepted before choosing the next piece.
            waitFor("the piece to be put down", new Check() { public boolean ok() { return piece.status == 2; } });
        }
    }

    /** Dismisses the mode's description if it shows. */
    public void startPlay() {
        waitState(-5);
        waitPuzzle(41);
        // showingDescription is indexed by mode - 1, since modes start at 1.
        if (((boolean[]) get(TangramCanvas.puzzle, "showingDescription"))[TangramCanvas.puzzle.mode - 1]) key(FIRE);
    }

    public static Object get(Object target, String name) {
        try {
            Field field = field(target, name);
            // A Class target reads a static field.
            return field.get(target instanceof Class ? null : target);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        Field field = (target instanceof Class ? (Class) target : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static Object call(Object target, String name, Class[] types, Object[] args) {
        try {
            // This is the same for methods. The types must match the declared parameters exactly.
            Method method = target.getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] record(int index) {
        return canvas.storage.readRecord("tangram", index);
    }
}
