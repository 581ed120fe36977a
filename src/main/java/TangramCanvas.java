/*
 * Runs a game on a 128 by 128 MIDP canvas as a numbered state machine driven by the thread loop in
 * run(). Each frame drains the queued key presses, releases the resources of the state being left,
 * runs the entry action of nextState, ticks the current state, then repaints and waits out the
 * rest of a 60 ms frame. Handlers never switch states directly: they set nextState, the next frame
 * applies it, and prevState keeps the state left last for back navigation. While state -5 runs,
 * keys go straight to PuzzleScreen, and hideNotify can hold everything behind a resume prompt
 * through hideState. Volume, high scores, progress and a best world and score are stored as
 * records 1 to 4 under "tangram" through RecordStoreHelper.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so a thread can drive run(). All drawing assumes a fixed 128 by 128 area,
 * both in paint's clip and in the offscreen buffer.
 */
public class TangramCanvas extends Canvas implements Runnable {
    // ---- Application shell ----
    private Main midlet;
    RecordStoreHelper storage;
    Display display;

    // ---- Assets ----
    AnimationBank sprites;
    public Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public Sprite[] effects;
    public static Random random;

    // ---- Loop / timing ----
    public boolean running;
    /**
     * hideNotify and showNotify write this on the event thread and run() reads it on the game
     * thread, hence volatile.
     */
    public volatile boolean paused;
    /**
     * Counts frames since the last state change, because changeState zeroes it; updateState wraps
     * it back to 0 after 2520. Blink, bob and arrow effects derive from its low bits.
     */
    public static int frameTick;

    // ---- Logo state ----
    public static int logoTimer;
    /**
     * Background image for the logo, end and menu-type states; paint draws nothing for the
     * menu-type states while it is null.
     */
    private Image logoImage;

    // ---- State machine ----
    public static int nextState;
    /**
     * nextState is what handlers request and changeState applies on the next frame; prevState is
     * the state left last, and key 3 handlers return to it.
     */
    public static int prevState;
    public static int currentState;

    // ---- Hidden-resume controller ----
    private int hideState;

    // ---- Asset loader ----
    public static ImageLoader loader;

    // ---- Gameplay singletons ----
    public static PuzzleScreen puzzle;
    public WrappedText introText;
    public static SoundPlayer soundPlayer;

    // ---- Loading bar state ----
    public boolean startQueued;
    public Font bigFont;
    /**
     * totalSteps, loadStep and loadPercent drive the start-up bar through advanceLoad; state 11
     * reuses loadStep as its own step counter for game loading.
     */
    public int totalSteps;
    public int loadStep;
    public int loadPercent;

    // ---- Key queue ----
    private int keyIndex;
    private int keyCount;
    /**
     * Holds up to five key events per frame. Column 0 is 1 for a press or 2 for a release, column
     * 1 is the mapped key; processKeys resets keyCount, and events past five are dropped.
     */
    private int[][] keyQueue;

    // ---- Input toggles ----
    public boolean canAct;
    public boolean soundEnabled;
    /**
     * Value 2 marks music stopped by hideNotify: enterPlay does not restart music while it is 2,
     * and handleResumeKey restarts it and sets 1.
     */
    public byte musicMode;
    /**
     * Kept between 0 and 5 by handleVolumeKey; while it is 0, no entry action starts music.
     */
    public byte volume;

    /**
     * Set by enterPlay once the puzzle has been started. While true, releasePuzzle and
     * unloadGameImages do nothing, enterPlay skips resetting the puzzle, and drawTextScreen paints
     * the board behind the text; the title, mode menu, level select and name entry clear it.
     */
    public static boolean transitioning;

    private static long lastFrameTime;

    // ---- Menu state ----
    private int optionCount;
    /**
     * Cursor positions are 1-based in every handler; changeState resets it to 1 on each state
     * change.
     */
    public byte cursor;
    private int letterIndex;
    private String[] menuItems;
    private boolean menuSliding;
    private boolean panelOpening;
    /**
     * panelWidth and panelHeight size the menu row boxes, reaching 75 by 7 when fully open. The
     * same panelOpening flag also gates bandHeight growth in growPanel.
     */
    private int panelWidth;
    private int panelHeight;

    // ---- Hint icons ----
    public boolean hintCenter;
    public boolean hintLeft;
    public boolean hintRight;

    // ---- Score band ----
    public int bandHeight;

    // ---- Level select ----
    public boolean worldSelected;
    /**
     * One byte per world. A 0 stops handleLevelKey from opening that world, and a 2 adds 10 to
     * totalScore in loadProgress and makes drawProgress use unlockFlags. The value plus one picks
     * a levelImages frame, so values must stay between 0 and 2.
     */
    public byte[] solvedFlags = {1,0,0,0,0,0,0,0,0,0};
    public int scratch;
    /**
     * Per-level flags that drawProgress shows for the chosen world; each 1 adds one to totalScore
     * on load and draws levelImages[5] plus the marker image 6.
     */
    public byte[] bonusFlags = {0,0,0,0,0,0,0,0,0,0};
    public byte[] unlockFlags = {1,1,1,1,1,1,1,1,1,1};

    public int totalScore;

    // ---- Text paging ----
    int page;
    /**
     * page is the page shown, nextPage is the one sliding in (-1 when none), slideStep counts
     * presses toward slideSteps, and slideDirection is 0 or 2 for the two scroll directions.
     */
    public int nextPage = -1;
    public int slideStep = 0;
    public int slideSteps = 0;
    public int slideDirection = 0;
    public long lastPaintTime;

    // ---- Image bank ----
    public Image[] backgrounds;
    /**
     * Seven rows of up to eight images: rows 0 to 4 load during state -3, while rows 5 and 6 load
     * during state 11 and unloadGameImages drops them again.
     */
    public Image[][] tangramImages;
    public Image[] hintImages;
    public Image[] uiImages;
    public Image[] soundImages;
    public Image[] levelImages;
    public Image spareImage;
    public Image numberSheet;
    /**
     * Two glyph sheets for drawText, each glyph 5 pixels wide; index 1 is the variant used for
     * selected labels and for the pending letter in name entry.
     */
    public Image[] charImages;
    public Image bannerImage;
    public Image[] menuImages;
    public Image[] scoreImages;
    /**
     * Shared by several states: the sound prompt frame in state 9, the menu row strips, and the
     * name-entry background.
     */
    private Image overlayImage;
    public Image[] dialogImages;

    // ---- Menu animation ----
    private int menuSlideX;

    // ---- Name entry ----
    private String nameInput;
    private String[] highScoreNames = {"admin", "admin", "admin", "admin", "admin"};
    /**
     * Five entries in descending score order, kept parallel to highScoreNames. insertHighScore
     * shifts both arrays together, and record 2 stores them as name and score pairs.
     */
    public int[] highScores = {5000, 4000, 3000, 2000, 1000};

    // ---- Palette ----
    public static int[] palette = {10329760, 12243929, 4213338, 16030512, 8710140, 51917, 16766756, 2749166, 14099478};

    // ---- Animation helpers ----
    public byte blinkFrame;
    /**
     * Level number passed to puzzle.loadLevel at step 4 of the state 11 load. The menus set it to
     * a random value, and the level grid sets it to the cursor.
     */
    private int randomLevel;

    // ---- Hidden pause memory ----
    private boolean pausedByHide = false;

    /**
     * Used only for state -5: the puzzle paints into this buffer, and paint copies it to the
     * screen with a single drawImage.
     */
    private Image offscreenImage;
    private Graphics offGraphics;
    /**
     * Row chosen by insertHighScore; handleNameKey later writes the typed name into that row.
     */
    private int newScoreIndex;

    /**
     * currentState -1 differs from nextState -2, so the first frame's changeState runs resetLogo
     * and enters the logo state. The offscreen buffer and its Graphics are created once here and
     * reused every frame.
     */
    public TangramCanvas(Main midlet, Display display) {
        this.display = display;
        this.midlet = midlet;
        currentState = -1;
        nextState = -2;
        prevState = -1;
        keyCount = 0;
        keyQueue = new int[5][2];
        bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        transitioning = false;
        loader = new ImageLoader();
        introText = new WrappedText();
        random = new Random();
        storage = new RecordStoreHelper();
        cursor = 1;
        setFullScreenMode(true);
        offscreenImage = Image.createImage(128, 128);
        offGraphics = offscreenImage.getGraphics();
        musicMode = 0;
        startRunning();
    }

    /**
     * Releases the puzzle's buffer and drops the reference unless transitioning is true;
     * exitAfterDelay calls it just before shutdown.
     */
    public void releasePuzzle() {
        if (transitioning) {
            return;
        }
        if (puzzle != null) {
            puzzle.releaseBuffer();
            puzzle = null;
        }
    }

    public void startRunning() {
        running = true;
        paused = false;
    }

    public void stopRunning() {
        running = false;
    }

    /**
     * The platform calls this when the canvas is hidden. Outside currentState -3, 11, 52 and -7,
     * it sets hideState to 52, so updateState skips the state tick, paint shows only the prompt,
     * and keys do nothing until key 10. In state 11, pausedByHide is recorded instead, and the
     * prompt is applied when that load ends.
     */
    protected void hideNotify() {
        paused = true;
        if (currentState != -3 && currentState != 11 && currentState != 52 && currentState != -7) {
            hideState = 52;
        }
        if (currentState == 11) {
            pausedByHide = true;
        }
        if (currentState == -5) {
            // The puzzle is asked to drop its piece first so that play does not resume mid-action.
            puzzle.dropPiece();
        }
        // Music is stopped, and musicMode 2 records this so that enterPlay and handleResumeKey
        // know to restart it.
        if (soundEnabled && soundPlayer != null) {
            soundPlayer.stop();
            musicMode = 2;
        }
    }

    /**
     * Only unpauses the loop. hideState stays 52 until processKeys hands key 10 to
     * handleResumeKey, so the prompt remains.
     */
    protected void showNotify() {
        paused = false;
    }

     /**
      * Keys are handled first so that any nextState they set is applied in the same frame.
      * loadState must run before changeState, because it reads currentState to find the state
      * being left.
      */
     public void run() {
        while (running) {
            // While paused, the loop tests the flag again at once without running a frame.
            if (paused) {
                continue;
            }
            lastFrameTime = System.currentTimeMillis();
            processKeys();
            loadState();
            changeState();
            updateState();
            repaint();
            serviceRepaints();
            // Yields in a loop until 60 ms have passed since the frame began, giving at most about
            // 16 frames per second; a frame that takes longer starts the next one immediately.
            for (; System.currentTimeMillis() - lastFrameTime < 60L; Thread.yield()) {
            }
        }
    }

    /**
     * Applies nextState. frameTick, cursor and the hint icons are reset before the entry action,
     * so entry actions can set their own cursor and hints. prevState and currentState change last,
     * and showIntro relies on this when it reads nextState to pick its text.
     */
    public void changeState() {
        if (nextState == currentState) {
            return;
        }
        frameTick = 0;
        cursor = 1;
        clearInputFlags();
        switch (nextState) {
            case -7:
                endGame();
                break;
            case -5:
                enterPlay();
                break;
            case -4:
                enterTitle();
                break;
            case -3:
                startLoading();
                break;
            case -2:
                resetLogo();
                break;
            case 2:
                loadSoundMenu();
                break;
            case 3:
            case 4:
                showIntro();
                break;
            case 5:
                enterLevelMenu();
                break;
            case 6:
                enterLevelSelect();
                break;
            case 7:
                loadScore();
                break;
            case 8:
                startMusic();
                break;
            case 9:
                loadPrepare();
                break;
            case 10:
                enterNameEntry();
                break;
            case 11:
                enterGame();
                break;
        }
        prevState = currentState;
        currentState = nextState;
    }

    public void updateState() {
        // frameTick advances before the hideState check, so it keeps counting while the prompt is
        // up. For example, 2519 becomes 2520, and the following frame resets it to 0.
        if (frameTick < 2520) {
            frameTick++;
        } else {
            frameTick = 0;
        }
        if (hideState == 52) {
            return;
        }
        switch (currentState) {
            case -7:
                exitAfterDelay();
                break;
            case -5:
                updatePlay();
                break;
            case -4:
            case 5:
                updateMenu();
                break;
            case -3:
                tickLoading();
                break;
            case -2:
                tickLogo();
                break;
            // growPanel limits: 80 for the volume band and 90 for the text band; with 16-pixel
            // steps, the text band stops at 96.
            case 2:
                growPanel(80);
                break;
            case 3:
            case 4:
                growPanel(90);
                break;
            case 11:
                loadNextStage();
                break;
        }
    }

    /**
     * Draws the current state inside a fixed 128 by 128 clip. Any exception from a state's drawing
     * is discarded, so a missing image only blanks part of a frame instead of ending the thread;
     * hint icons are then drawn over the bottom strip.
     */
    protected void paint(Graphics graphics) {
        graphics.setClip(0, 0, 128, 128);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (hideState == 52) {
            drawPressLeftKey(graphics);
            return;
        }
        try {
            switch (currentState) {
                case -7:
                    drawEnd(graphics);
                    break;
                case -5:
                    // The puzzle paints into the offscreen buffer, which is then copied to the
                    // screen in a single drawImage.
                    offGraphics.setClip(0, 0, 128, 128);
                    drawPlay(offGraphics);
                    graphics.drawImage(offscreenImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    break;
                case -4:
                case 5:
                case 6:
                case 8:
                case 9:
                    if (logoImage == null) {
                        return;
                    }
                    // 128 - w >> 1 parses as (128 - w) >> 1, so an image 100 pixels wide is placed
                    // at x 14.
                    graphics.drawImage(logoImage, 128 - logoImage.getWidth() >> 1, 128 - logoImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
                    if (currentState == 8) {
                        drawPressAnyKey(graphics);
                        break;
                    }
                    if (currentState == 9) {
                        drawSoundChoice(graphics);
                        break;
                    }
                    if (currentState == 6) {
                        if (worldSelected) {
                            drawProgress(graphics);
                            break;
                        }
                        drawLevelSelect(graphics);
                        break;
                    }
                    drawMenu(graphics);
                    break;
                case -3:
                    drawLoadingBar(graphics);
                    break;
                case -2:
                    drawLogo(graphics);
                    break;
                case 2:
                    drawVolumeMenu(graphics);
                    break;
                case 3:
                case 4:
                    drawTextScreen(graphics);
                    break;
                case 7:
                    drawScoreBoard(graphics);
                    break;
                case 10:
                    drawNameEntry(graphics);
                    break;
                case 11:
                    drawLoading(graphics);
                    break;
            }
        } catch (Exception ex) {
        }
        drawHints(graphics);
        lastPaintTime = System.currentTimeMillis();
    }

    /**
     * 1 shows the left icon, 2 the right icon, and any other value the centre icon; the flags only
     * accumulate until clearInputFlags runs.
     */
    public void setHint(int hint) {
        if (hint == 1) {
            hintLeft = true;
        } else if (hint == 2) {
            hintRight = true;
        } else {
            hintCenter = true;
        }
    }

    public void clearInputFlags() {
        hintLeft = false;
        hintRight = false;
        hintCenter = false;
    }

    /**
     * Drawing is confined to the 12-pixel strip starting at y 116. The centre icon moves between y
     * 118 and 117 on alternate frames.
     */
    public void drawHints(Graphics graphics) {
        if (hideState == 52) {
            return;
        }
        graphics.setClip(0, 116, 128, 12);
        if (hintLeft) {
            graphics.drawImage(hintImages[1], 7, 116, Graphics.TOP | Graphics.LEFT);
        }
        if (hintRight) {
            graphics.drawImage(hintImages[2], 110, 116, Graphics.TOP | Graphics.LEFT);
        }
        if (hintCenter) {
            graphics.drawImage(hintImages[0], 6, 118 - frameTick % 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Exit actions for the state being left. They run only while a change is pending and before
     * changeState updates currentState; states without a case keep their images.
     */
    public void loadState() {
        if (nextState == currentState) {
            return;
        }
        switch (currentState) {
            case -7:
                unloadEmpty();
                break;
            case -5:
                unloadGameImages();
                break;
            case -3:
            case 11:
                clearOverlay();
                break;
            case 2:
                unloadSound();
                break;
            case 6:
                unloadLevelImages();
                break;
            case 7:
                unloadScore();
                break;
            case 10:
                clearNameBackground();
                break;
        }
    }

    /**
     * Runs on the event thread. In state -5 with no prompt shown, keys skip the queue and reach
     * the puzzle at once; otherwise they are queued for processKeys, and any beyond five in one
     * frame are lost. Synchronizing with processKeys keeps the queue from being read while it is
     * written.
     */
    public synchronized void keyPressed(int keyCode) {
        if (currentState == -5 && hideState != 52) {
            forwardKeyPressed(KeyMap.mapKey(keyCode));
            return;
        }
        if (keyCount < 5) {
            keyQueue[keyCount][0] = 1;
            keyQueue[keyCount++][1] = KeyMap.mapKey(keyCode);
        }
    }

    /**
     * Releases take the same route. Queued releases are stored as type 2, and every loop in
     * processKeys skips them.
     */
    public synchronized void keyReleased(int keyCode) {
        if (currentState == -5 && hideState != 52) {
            forwardKeyReleased(KeyMap.mapKey(keyCode));
            return;
        }
        if (keyCount < 5) {
            keyQueue[keyCount][0] = 2;
            keyQueue[keyCount++][1] = KeyMap.mapKey(keyCode);
        }
    }

    /**
     * Drains the queue on the game thread and sends each press to the handler of the current
     * state. While the prompt is up, the first loop consumes every event, leaving keyIndex equal
     * to keyCount, so the state switch handles nothing that frame. States with no case, such as
     * -5, -3, -7 and 11, simply lose their queued keys.
     */
    public synchronized void processKeys() {
        keyIndex = 0;
        if (hideState == 52) {
            while (keyIndex < keyCount) {
                if (keyQueue[keyIndex][0] == 1) {
                    handleResumeKey(keyQueue[keyIndex++][1]);
                } else {
                    keyIndex++;
                }
            }
        }
        switch (currentState) {
            case -4:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleMenuKey(keyQueue[keyIndex++][1]);
                    } else {
                        keyIndex++;
                    }
                }
                break;
            case -2:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleLogoKey(keyQueue[keyIndex++][1]);
                    } else {
                        keyIndex++;
                    }
                }
                break;
            case 2:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleVolumeKey(keyQueue[keyIndex++][1]);
                    } else {
                        keyIndex++;
                    }
                }
                break;
            case 3:
            case 4:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        scrollText(keyQueue[keyIndex++][1]);
                    } else {
                        keyIndex++;
                    }
                }
                break;
            case 5:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleLevelMenuKey(keyQueue[keyIndex++][1]);
                    } else {
                        keyIndex++;
                    }
                }
                break;
            case 6:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleLevelKey(keyQueue[keyIndex++][1]);
                    } else {
                        keyIndex++;
                    }
                }
                break;
            case 7:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleScoreBoardKey(keyQueue[keyIndex++][1]);
                    } else {
                        keyIndex++;
                    }
                }
                break;
            case 8:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleTitleKey(keyQueue[keyIndex++][1]);
                    } else {
                        keyIndex++;
                    }
                }
                break;
            case 9:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleSoundChoice(keyQueue[keyIndex++][1]);
                    }
                    else {
                        keyIndex++;
                    }
                }
                break;
            case 10:
                while (keyIndex < keyCount) {
                    if (keyQueue[keyIndex][0] == 1) {
                        handleNameKey(keyQueue[keyIndex++][1]);
                    } else {
                        keyIndex++;
                    }
                }
                break;
        }
        // Emptying the count clears the queue whether or not any handler used the events.
        keyCount = 0;
    }

    /**
     * Keys 4/14 and 6/16 choose the first or second option, and 5/10 applies it. Option 1 enables
     * sound at volume 2, while option 2 sets volume 0 and rewinds the player. Both save the volume
     * as the one-byte record 1 and move to state 8.
     */
    private void handleSoundChoice(int key) {
        switch (key) {
            case 4:
            case 14:
                cursor = 1;
                break;
            case 5:
            case 10:
                if (cursor == 1) {
                    soundEnabled = true;
                    volume = 2;
                    soundPlayer.setVolume(volume);
                    byte[] data = new byte[1];
                    data[0] = volume;
                    storage.writeRecord("tangram", 1, data);
                    nextState = 8;
                } else {
                    volume = 0;
                    soundEnabled = false;
                    soundPlayer.rewind();
                    byte[] data = new byte[1];
                    data[0] = volume;
                    storage.writeRecord("tangram", 1, data);
                    nextState = 8;
                }
                break;
            case 6:
            case 16:
                cursor = 2;
                break;
        }
    }

    /**
     * Any mapped key except -100 leaves state 8 for the title state -4.
     */
    private void handleTitleKey(int key) {
        if (key != -100) {
            nextState = -4;
        }
    }

    /**
     * Each press moves the text one step. A page change takes slideSteps presses: slideStep rises,
     * and when it reaches slideSteps, page takes nextPage and slideStep returns to 0. A press in
     * the opposite direction first lowers slideStep; at 0 or -1, slideDirection flips and nextPage
     * becomes the neighbour in the new direction, with -1 meaning no page follows. Key 3 returns
     * to prevState.
     */
    protected void scrollText(int key) {
        switch (key) {
            case 3:
                nextState = prevState;
                break;
            case 2:
            case 12:
                // Example with three pages, page 1, direction 0 and slideStep 1: key 2 lowers
                // slideStep to 0, flips the direction to 2 and sets nextPage to (1 + 2) % 3 = 0;
                // five more presses then reach slideSteps 5 and show page 0.
                if (slideDirection == 2) {
                    if (page > 0) {
                        slideStep++;
                        if (slideStep == slideSteps) {
                            page = nextPage;
                            slideStep = 0;
                            --nextPage;
                        }
                    }
                } else if (slideDirection == 0) {
                    --slideStep;
                    if (slideStep == 0) {
                        slideDirection = 2;
                        slideStep = 0;
                        nextPage = (page + (introText.getLineCount() - 1)) % introText.getLineCount();
                    } else if (slideStep == -1) {
                        slideDirection = 2;
                        slideStep = 1;
                        nextPage = (page + (introText.getLineCount() - 1)) % introText.getLineCount();
                    }
                }
                break;
            case 8:
            case 18:
                if (slideDirection == 0) {
                    // No step is taken on the last page, so the text cannot slide past its end.
                    if (page == introText.getLineCount() - 1) {
                        // do nothing
                    } else {
                        slideStep++;
                        if (slideStep == slideSteps) {
                            page = nextPage;
                            slideStep = 0;
                            nextPage = (page + 1) % introText.getLineCount();
                            // Wrapping forward to page 0 is recorded as -1, meaning no next page.
                            if (nextPage == 0) {
                                nextPage = -1;
                            }
                        }
                    }
                } else if (slideDirection == 2) {
                    // With a count of one, the direction never flips, so the keys move nothing.
                    if (introText.getLineCount() > 1) {
                        --slideStep;
                        if (slideStep == 0) {
                            slideDirection = 0;
                            slideStep = 0;
                            nextPage = (page + 1) % introText.getLineCount();
                            if (nextPage == 0) {
                                nextPage = -1;
                            }
                        } else if (slideStep == -1) {
                            slideDirection = 0;
                            slideStep = 1;
                            nextPage = (page + 1) % introText.getLineCount();
                            if (nextPage == 0) {
                                nextPage = -1;
                            }
                        }
                    }
                }
                break;
        }
    }

    private void resetLogo() {
        logoTimer = 0;
    }
    /**
     * Every 16th frame loads the next numbered logo: timer 0 gives Logo1, 16 gives Logo2, and so
     * on. The first name the loader returns null for ends the sequence and requests state -3; the
     * frames in between keep showing the last image.
     */
    private void tickLogo() {
        if ((logoTimer & 0xF) == 0) {
            logoImage = loader.loadImage(new StringBuffer().append("Logo").append((logoTimer >> 4) + 1).toString());
            if (logoImage == null) {
                nextState = -3;
            }
        }
        logoTimer++;
    }
    /**
     * Fills the whole screen with one colour and centres the image, drawing nothing while no image
     * is loaded.
     */
    private void drawLogo(Graphics graphics) {
        if (logoImage == null) {
            return;
        }
        graphics.setColor(0x00FFFFFF);
        graphics.fillRect(0, 0, 128, 128);
        graphics.drawImage(logoImage, 128 - logoImage.getWidth() >> 1, 128 - logoImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
    }
    /**
     * Any mapped key except -1 skips the remaining logos and goes to state -3.
     */
    private void handleLogoKey(int key) {
        if (key != -1) {
            nextState = -3;
        }
    }
    /**
     * Eleven steps over eleven frames. loadAssets does work only in steps 1 to 9, so the last two
     * frames only fill the bar.
     */
    private void startLoading() {
        totalSteps = 11;
        loadStep = 0;
        loadPercent = 0;
    }
    public void advanceLoad() {
        // Integer percentage after loadStep is pre-incremented: step 1 of 11 gives 100 / 11 = 9,
        // and step 11 gives 100.
        loadPercent = (++loadStep * 100) / totalSteps;
    }
    /**
     * Does one slice of start-up loading per frame so the bar can repaint between slices. The
     * order matters: step 1 creates the puzzle and sprite bank that step 7 uses, and step 2
     * allocates tangramImages before steps 4 to 6 fill it.
     */
    public void loadAssets() {
        advanceLoad();
        switch (loadStep) {
            case 1:
                puzzle = new PuzzleScreen(this);
                sprites = new AnimationBank();
                // Record 1 holds the volume byte. With no record, volume 3 is saved as the default
                // and sound is enabled; otherwise sound is enabled only if the stored volume is
                // above 0.
                byte[] data = storage.readRecord("tangram", 1);
                if (data == null) {
                    data = new byte[1];
                    soundEnabled = true;
                    volume = 3;
                    data[0] = volume;
                    storage.writeRecord("tangram", 1, data);
                }
                else {
                    volume = data[0];
                    if (volume > 0) {
                        soundEnabled = true;
                    }
                    else {
                        soundEnabled = false;
                    }
                }
                break;
            case 2:
                loadHighScores();
                loadProgress();
                // Rows 5 and 6 stay empty here; loadNextStage fills them for each game.
                tangramImages = new Image[7][8];
                break;
            case 3:
                charImages = new Image[2];
                numberSheet = loader.loadImage("number");
                charImages[0] = loader.loadImage("charactor1");
                charImages[1] = loader.loadImage("charactor2");
                break;
            case 4:
                for (int i = 0; i < 8; i++) {
                    tangramImages[0][i] = loader.loadImage(new StringBuffer().append("tangram/4ban").append(i + 1).toString());
                    tangramImages[1][i] = loader.loadImage(new StringBuffer().append("tangram/5ban").append(i + 1).toString());
                }
                break;
            case 5:
                for (int i = 0; i < 8; i++) {
                    tangramImages[3][i] = loader.loadImage(new StringBuffer().append("tangram/3ban").append(i + 1).toString());
                }
                break;
            case 6:
                // Row 2 receives only four images and row 4 only two; their other slots stay null.
                for (int i = 0; i < 4; i++) {
                    tangramImages[2][i] = loader.loadImage(new StringBuffer().append("tangram/6ban").append(i + 1).toString());
                }
                for (int i = 0; i < 2; i++) {
                    tangramImages[4][i] = loader.loadImage(new StringBuffer().append("tangram/7ban").append(i + 1).toString());
                }
                break;
            case 7:
                sprites.load(5, GameConstants.effectIds);
                effects = new Sprite[5];
                for (int i = 0; i < 5; i++) {
                    effects[i] = new Sprite(sprites, puzzle);
                }
                break;
            case 8:
                hintImages = new Image[5];
                for (int i = 0; i < 5; i++) {
                    hintImages[i] = loader.loadImage(new StringBuffer().append("fuhao/fuhao").append(i).toString());
                }
                break;
            case 9:
                soundPlayer = new SoundPlayer(1, 2);
                break;
        }
    }
    /**
     * Entry to state 11. It drops the menu and logo images and requests a collection to make room
     * for game assets, then restarts the per-game loader at step 0.
     */
    private void enterGame() {
        unloadImages();
        soundPlayer.rewind();
        bandHeight = 80;
        page = 0;
        loadStep = 0;
    }
    /**
     * Loads game assets one step per frame. Step 0 has no case, so the sequence takes six frames
     * before it requests state -5; step 4 passes randomLevel to puzzle.loadLevel after the dialog
     * images are set.
     */
    private void loadNextStage() {
        switch (loadStep) {
            case 1:
                musicMode = 1;
                backgrounds = new Image[14];
                // Fills indices 0 to 7 from back1 to back8 and indices 9 to 13 from back14 to
                // back18; index 8 stays null.
                for (int i = 0; i < 8; i++) {
                    backgrounds[i] = loader.loadImage(new StringBuffer().append("gameBG/back").append(i + 1).toString());
                    if (i < 5) {
                        backgrounds[i + 9] = loader.loadImage(new StringBuffer().append("gameBG/back").append(i + 14).toString());
                    }
                }
                break;
            case 2:
                tangramImages[5] = new Image[8];
                tangramImages[6] = new Image[8];
                for (int i = 0; i < 8; i++) {
                    tangramImages[5][i] = loader.loadImage(new StringBuffer().append("tangram/1ban").append(i + 1).toString());
                    tangramImages[6][i] = loader.loadImage(new StringBuffer().append("tangram/2ban").append(i + 1).toString());
                }
                break;
            case 3:
                uiImages = new Image[8];
                for (int i = 0; i < 8; i++) {
                    uiImages[i] = loader.loadImage(new StringBuffer().append("gameUI/ui").append(i).toString());
                }
                break;
            case 4:
                dialogImages = new Image[2];
                dialogImages[0] = loader.loadImage("dialog/dialog1");
                dialogImages[1] = loader.loadImage("dialog/dialog2");
                puzzle.loadLevel(randomLevel);
                break;
            case 5:
                // A hide that happened during this load is applied here, so play begins behind the
                // resume prompt with the music held.
                if (pausedByHide) {
                    hideState = 52;
                    musicMode = 2;
                }
                nextState = -5;
                break;
        }
        ++loadStep;
    }
    /**
     * Ten boxes, two per load step: box i is filled with palette[5] once i / 2 < loadStep, so at
     * loadStep 3 boxes 0 to 5 are filled.
     */
    private void drawLoading(Graphics graphics) {
        drawBand(graphics, palette[3]);
        drawText(graphics, TextStrings.loadingText, 32, 44, 0);
        graphics.setClip(0, 0, 128, 128);
        for (int i = 0; i < 10; i++) {
            graphics.setColor(0);
            graphics.drawRect(i * 11 + 8, 63, 7, 7);
            graphics.setColor(0x00FFFFFF);
            if (i / 2 < loadStep) {
                graphics.setColor(palette[5]);
            }
            graphics.fillRect(i * 11 + 9, 64, 6, 6);
        }
    }
    /**
     * loadStep passes 10 on the eleventh call, which then requests state 9.
     */
    private void tickLoading() {
        loadAssets();
        if (loadStep > 10) {
            nextState = 9;
        }
    }
    /**
     * Draws one 1-pixel column per percent starting at x 14, so 100 percent spans x 14 to 113
     * inside the frame from 12 to 116. Each column's grey level is 64 + (|32 - (i & 63)| << 2):
     * 192 at i 0, 64 at i 32 and 188 at i 63.
     */
    private void drawLoadingBar(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 128);
        graphics.setFont(bigFont);
        graphics.setColor(12303291);
        graphics.drawString(TextStrings.loadingText, 64, 62, Graphics.HCENTER | Graphics.BOTTOM);
        graphics.setColor(0x00FFFFFF);
        graphics.drawRect(12, 66, 104, 12);
        for (int i = 0; i < loadPercent; i++) {
            int shade = 64 + (Math.abs(32 - (i & 63)) << 2);
            graphics.setColor(shade, shade, shade);
            graphics.fillRect(14 + i, 68, 1, 9);
        }
    }
    /**
     * Entry to state 9: loads the background and the frame drawn behind the sound prompt.
     */
    private void loadPrepare() {
        logoImage = loader.loadImage("prepare1");
        overlayImage = loader.loadImage("soundprepare");
    }
    private void clearOverlay() {
        overlayImage = null;
    }
    /**
     * Starts music for state 8 only when the volume is above 0.
     */
    private void startMusic() {
        if (volume > 0) {
            soundPlayer.play(1, -1);
        }
    }
    /**
     * Entry to the title state -4. It restarts music, shows the left hint and starts the panel
     * opening. The five menu images load only if unloadImages has cleared them, and image 3 then
     * serves as the row strips.
     */
    private void enterTitle() {
        transitioning = false;
        if (volume > 0) {
            soundPlayer.play(1, -1);
        }
        setHint(1);
        panelWidth = 0;
        panelHeight = 0;
        panelOpening = true;
        worldSelected = false;
        if (menuImages == null) {
            menuImages = new Image[5];
            for (int i = 0; i < 5; i++) {
                menuImages[i] = loader.loadImage(new StringBuffer().append("menu/menu").append(i + 1).toString());
            }
        }
        overlayImage = menuImages[3];
        menuItems = TextStrings.menuItems;
        menuSlideX = 65;
        startQueued = false;
        logoImage = loader.loadImage("Title");
        optionCount = TextStrings.menuItems.length;
    }
    /**
     * Shared by states -4 and 5: runs the closing slide, which ends in a state switch, and then
     * the opening animation.
     */
    private void updateMenu() {
        updateMenuSlide();
        updatePanel();
    }
    /**
     * System.gc() is only a request; it comes after the references are dropped so the images can
     * be reclaimed.
     */
    private void unloadImages() {
        logoImage = null;
        menuImages = null;
        overlayImage = null;
        System.gc();
    }
    private void drawPressAnyKey(Graphics graphics) {
        // Centres the label at 6 pixels per character, and the glyph sheet alternates every two
        // frames.
        drawText(graphics, TextStrings.pressAnyKeyText, 64 - TextStrings.pressAnyKeyText.length() * 6 / 2, 96, frameTick / 2 % 2);
        if (blinkFrame != 2) {
            blinkFrame++;
        } else {
            blinkFrame = 0;
        }
    }
    /**
     * The selected option uses glyph sheet 1: cursor 1 draws the first label with sheet 1 and the
     * second with sheet 0, and cursor 2 reverses this.
     */
    private void drawSoundChoice(Graphics graphics) {
        graphics.drawImage(overlayImage, 64, 54, Graphics.HCENTER | Graphics.TOP);
        drawText(graphics, TextStrings.soundPrompt, 16, 61, 0);
        drawText(graphics, TextStrings.yesLabel, 29, 71, cursor % 2);
        drawText(graphics, TextStrings.noLabel, 81, 71, (cursor + 1) % 2);
    }
    /**
     * Closing animation: each frame, width drops by 10 and height by 2, both clamped at 0. The
     * frame after height reaches 0 ends the slide and swaps between states -4 and 5; from height 7
     * the sequence is 5, 3, 1, 0, then the switch.
     */
    private void updateMenuSlide() {
        if (!menuSliding) {
            return;
        }
        if (panelWidth > 0) {
            panelWidth -= 10;
            if (panelWidth <= 0) {
                panelWidth = 0;
            }
        }
        if (panelHeight > 0) {
            panelHeight -= 2;
            if (panelHeight < 0) {
                panelHeight = 0;
            }
        } else {
            menuSliding = false;
            if (currentState == -4) {
                nextState = 5;
            } else if (currentState == 5) {
                nextState = -4;
            }
        }
    }
    /**
     * Opening animation: each frame adds 15 to width and 1 to height until width reaches 75, then
     * both snap to 75 by 7. Starting from 0, this takes five growth frames and one snap frame.
     */
    private void updatePanel() {
        if (panelOpening) {
            if (panelWidth < 75) {
                panelWidth += 15;
                panelHeight++;
            } else {
                panelWidth = 75;
                panelHeight = 7;
                panelOpening = false;
            }
        }
    }
    /**
     * Draws the bracket frame, the arrows beside the cursor row, and one box per item sized by the
     * panel animation. Each row shows a strip of overlayImage: the image is drawn 5 pixels higher
     * per row and clipped to panelHeight - 2 rows, so when fully open, row 2 shows image rows 10
     * to 14. The cursor row grows by blinkFrame pixels on each side.
     */
    private void drawMenu(Graphics graphics) {
        graphics.setFont(smallFont);
        int left = 60;
        int top = 40;
        int rowHeight = 12;
        drawMenuFrame(graphics, left, top);
        graphics.drawImage(menuImages[0], 0, top - 15, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(menuImages[1], left - 48, top - 5 + (cursor - 1) * rowHeight, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(menuImages[2], left + 58, top - 3 + (cursor - 1) * rowHeight, Graphics.TOP | Graphics.LEFT);
        // While transitioning, the rows are skipped and only the frame and arrows remain.
        if (!transitioning) {
            for (int i = 0; i < menuItems.length; i++) {
                if (i == cursor - 1 && !menuSliding && !panelOpening) {
                    graphics.setClip(left - blinkFrame - 21, top - 5 - blinkFrame + i * rowHeight, panelWidth + blinkFrame * 2 + 3, panelHeight + blinkFrame * 2 + 4);
                    drawBox(graphics, -blinkFrame + left - 20, -blinkFrame + i * rowHeight + top - 3, panelWidth + blinkFrame * 2, panelHeight + blinkFrame * 2, palette[1], 0x00FFFFFF);
                    graphics.setClip(37 + left - 21 - menuSlideX / 2, i * rowHeight + top - 2, menuSlideX - (75 - panelWidth), 5 - (7 - panelHeight));
                    graphics.drawImage(overlayImage, 37 + left - 20 + menuSlideX / 2, i * rowHeight - i * 5 + top - 2, Graphics.HCENTER | Graphics.TOP);
                } else {
                    graphics.setClip(left - 21, i * rowHeight + top - 5, panelWidth + 3, panelHeight + 4);
                    drawBox(graphics, left - 20, i * rowHeight + top - 3, panelWidth, panelHeight, 0, palette[0]);
                    graphics.setClip(37 + left - 20 - menuSlideX / 2, i * rowHeight + top - 2, menuSlideX - (75 - panelWidth), 5 - (7 - panelHeight));
                    graphics.drawImage(overlayImage, 37 + left - 20 - menuSlideX / 2, i * rowHeight - i * 5 + top - 2, Graphics.HCENTER | Graphics.TOP);
                }
            }
        }
        // blinkFrame cycles 0, 1, 2 once per paint while the menu is idle and stays at 0 during
        // either animation.
        if (menuSliding || panelOpening) {
            blinkFrame = 0;
        } else if (blinkFrame != 2) {
            blinkFrame++;
        } else {
            blinkFrame = 0;
        }
    }
    /**
     * Draws a line along the top and down the left of the list, plus a small box and a tick beside
     * each item, 12 pixels apart.
     */
    private void drawMenuFrame(Graphics graphics, int left, int top) {
        graphics.setColor(0);
        graphics.drawLine(left - 60, top - 7, left - 28, top - 7);
        graphics.drawLine(left - 28, top - 7, left - 28, top + (menuItems.length - 1) * 12);
        for (int i = 0; i < menuItems.length; i++) {
            drawMenuCursorBox(graphics, left - 29, top + i * 12);
            graphics.setColor(0);
            graphics.drawLine(left - 26, top + 1 + i * 12, left - 21, top + 1 + i * 12);
        }
    }
    private void drawMenuCursorBox(Graphics graphics, int x, int y) {
        graphics.setColor(0);
        graphics.drawRect(x, y, 3, 3);
        graphics.setColor(0x00FFFFFF);
        graphics.drawRect(x + 1, y + 1, 1, 1);
    }
    /**
     * Keys are ignored while either animation runs. 2/12 and 8/18 move the cursor and wrap over
     * optionCount, while 5/10/15 act on the current item. Item 1 starts the closing slide, whose
     * end switches to state 5; item 2 starts a game only when loadBest finds record 3, which also
     * loads the puzzle's world and score.
     */
    private void handleMenuKey(int key) {
        if (menuSliding || panelOpening) {
            System.out.println("menu in || menu out");
            return;
        }
        switch (key) {
            case 2:
            case 12:
                blinkFrame = 0;
                if (cursor > 1) {
                    cursor--;
                } else {
                    cursor = (byte)optionCount;
                }
                break;
            case 5:
            case 10:
            case 15:
                switch (cursor) {
                    case 1:
                        menuSliding = true;
                        break;
                    case 2:
                        if (!transitioning && loadBest()) {
                            puzzle.mode = 2;
                            // The level is Math.abs of a random int, taken modulo 10, plus one.
                            randomLevel = (Math.abs(random.nextInt()) % 10) + 1;
                            startQueued = true;
                            nextState = 11;
                        }
                        break;
                    case 3:
                        if (!transitioning) {
                            nextState = 7;
                        }
                        break;
                    case 4:
                        nextState = 2;
                        break;
                    case 5:
                        nextState = 4;
                        break;
                    case 6:
                        nextState = 3;
                        break;
                    case 7:
                        nextState = -7;
                        break;
                }
                break;
            case 8:
            case 18:
                blinkFrame = 0;
                if (cursor < optionCount) {
                    cursor++;
                } else {
                    cursor = 1;
                }
                break;
        }
    }
    /**
     * Entry to state 2: the band starts at height 0, and growPanel grows it while panelOpening is
     * true.
     */
    public void loadSoundMenu() {
        clearInputFlags();
        setHint(1);
        setHint(2);
        soundImages = new Image[2];
        for (int i = 0; i < 2; i++) {
            soundImages[i] = loader.loadImage(new StringBuffer().append("sound/sound").append(i + 1).toString());
        }
        bandHeight = 0;
        menuSliding = false;
        panelOpening = true;
    }
    private void unloadSound() {
        soundImages = null;
    }
    /**
     * Adds 16 per frame while below the limit. With limit 80, the band goes 16, 32, 48, 64, 80,
     * and the next frame ends the opening; with limit 90, it stops at 96.
     */
    private void growPanel(int limit) {
        if (panelOpening) {
            if (bandHeight < limit) {
                bandHeight += 16;
            } else {
                panelOpening = false;
            }
        }
    }
    /**
     * Draws a horizontal band centred on y 64 and bandHeight tall: 2-pixel palette[2] edges, a
     * 1-pixel colour-0 line inside each, then the fill. It leaves the clip 5 pixels inside each
     * edge so later drawing stays within the band; for bandHeight 80, the fill spans y 27 to 100
     * and the clip y 29 to 98.
     */
    public void drawBand(Graphics graphics, int color) {
        graphics.setClip(0, 64 - bandHeight / 2, 128, bandHeight);
        graphics.setColor(palette[2]);
        graphics.fillRect(0, 64 - bandHeight / 2, 128, 2);
        graphics.fillRect(0, 64 + bandHeight / 2 - 2, 128, 2);
        graphics.setColor(0);
        graphics.drawLine(0, 64 - bandHeight / 2 + 2, 128, 64 - bandHeight / 2 + 2);
        graphics.drawLine(0, 64 + bandHeight / 2 - 3, 128, 64 + bandHeight / 2 - 3);
        graphics.setColor(color);
        graphics.fillRect(0, 64 - bandHeight / 2 + 3, 128, bandHeight - 6);
        graphics.setClip(0, 64 - bandHeight / 2 + 5, 128, bandHeight - 10);
    }
    /**
     * Draws five stepped bars: bar i is outlined 8 + 10i pixels high with its bottom at 64 +
     * bandHeight / 2 - 15, so each bar is 10 pixels taller than the last. Bars with an index below
     * volume are filled with palette[4].
     */
    public void drawVolumeMenu(Graphics graphics) {
        int left = 28;
        drawBand(graphics, palette[3]);
        for (int i = 0; i < 5; i++) {
            graphics.setColor(0);
            graphics.drawLine(left + i * 15, 64 + bandHeight / 2 - 25 - i * 10, left + (i + 1) * 15, 64 + bandHeight / 2 - 25 - i * 10);
            if (i < 4) {
                graphics.drawLine(left + 15 + i * 15, 64 + bandHeight / 2 - 35 - i * 10, left + 15 + i * 15, 64 + bandHeight / 2 - 25 - i * 10);
            }
            graphics.drawRect(left + 2 + i * 15, 64 + bandHeight / 2 - 23 - i * 10, 10, 8 + i * 10);
            graphics.setColor(palette[4]);
            if (i < volume) {
                graphics.fillRect(left + 3 + i * 15, 64 + bandHeight / 2 - 22 - i * 10, 9, 7 + i * 10);
            }
        }
        graphics.setColor(0);
        graphics.drawString(TextStrings.volumeLabel, left - 5, 64 - bandHeight / 2 + 10, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(soundImages[0], left - 15, 64 + bandHeight / 2 - 25, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(soundImages[1], left + 80, 64 - bandHeight / 2 + 15, Graphics.TOP | Graphics.LEFT);
    }
    /**
     * Ignored until the band has opened. 4/14 and 6/16 change volume within 0 to 5, which only
     * updates the display. 5/10/15 applies the volume to the player, saves record 1 and returns to
     * prevState. Key 3 returns without saving, but volume keeps the value last shown.
     */
    protected void handleVolumeKey(int key) {
        if (panelOpening) {
            return;
        }
        switch (key) {
            case 3:
                nextState = prevState;
                break;
            case 4:
            case 14:
                if (volume > 0) {
                    volume--;
                }
                break;
            case 5:
            case 10:
            case 15:
                if (volume > 0) {
                    soundEnabled = true;
                    soundPlayer.setVolume(volume);
                    byte[] data = new byte[1];
                    data[0] = volume;
                    storage.writeRecord("tangram", 1, data);
                    nextState = prevState;
                }
                else {
                    soundEnabled = false;
                    soundPlayer.rewind();
                    byte[] data = new byte[1];
                    data[0] = volume;
                    storage.writeRecord("tangram", 1, data);
                    nextState = prevState;
                }
                break;
            case 6:
            case 16:
                if (volume < 5) {
                    volume++;
                }
                break;
        }
    }
    /**
     * Entry to states 3 and 4. nextState still holds the target here, so state 4 gets
     * TextStrings.introText and state 3 gets the built-in text. Paging starts at page 0 with
     * slideDirection 2, so the first press of key 8 or 18 flips the direction and computes the
     * real next page.
     */
    public void showIntro() {
        setHint(2);
        bandHeight = 0;
        panelOpening = true;
        page = 0;
        nextPage = 6;
        slideStep = 0;
        slideSteps = 5;
        slideDirection = 2;
        String text = nextState == 4 ? TextStrings.introText : "Tangram/nVersion 1.0/n/nCopyright:/nACME STUDIO/n/nInformation and Support:/nACME STUDIO/nwww.acmestudio.example/ninfo@acmestudio.example/n(c)  2007 ACME STUDIO";
        introText.setSize(108, 75);
        introText.setText(text);
        introText.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    }
    /**
     * Paints the puzzle board behind the text while transitioning is true, and the title
     * background and menu otherwise; the band and its clip then frame the text and arrows.
     */
    public void drawTextScreen(Graphics graphics) {
        int textX = 6;
        int textY = 23;
        if (transitioning) {
            puzzle.paintBoard(graphics);
        } else {
            graphics.drawImage(logoImage, 128 - logoImage.getWidth() >> 1, 128 - logoImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
            drawMenu(graphics);
        }
        drawBand(graphics, palette[3]);
        graphics.setColor(0);
        introText.drawText(graphics, textX, textY, 3750201, -1, page, nextPage, slideStep, slideSteps, slideDirection, false, false);
        drawScrollArrows(graphics);
    }
    /**
     * Each arrow is a fan of lines from one point. spread runs from |4 - (frameTick & 7)| to 9
     * minus that value, so at phase 4 nine lines fan across x 113 to 121, and at phase 0 only one
     * line is drawn. The first arrow shows unless the last page is at rest, and the second unless
     * page 0 is at rest.
     */
    public void drawScrollArrows(Graphics graphics) {
        graphics.setColor(255, 200, 200);
        if (page != introText.getLineCount() - 1 || slideStep != 0) {
            for (int spread = Math.abs(4 - (frameTick & 7)); spread < 9 - Math.abs(4 - (frameTick & 7)); spread++) {
                graphics.drawLine(117, 99, 113 + spread, 93);
            }
        }
        if (page != 0 || slideStep != 0) {
            for (int spread = Math.abs(4 - (frameTick & 7)); spread < 9 - Math.abs(4 - (frameTick & 7)); spread++) {
                graphics.drawLine(117, 28, 113 + spread, 34);
            }
        }
    }
    /**
     * Entry to state 7. The band is set to full height at once, because updateState runs no growth
     * in this state.
     */
    private void loadScore() {
        clearInputFlags();
        setHint(1);
        setHint(2);
        scoreImages = new Image[3];
        for (int i = 0; i < 3; i++) {
            scoreImages[i] = loader.loadImage(new StringBuffer().append("score/score").append(i).toString());
        }
        bandHeight = 80;
    }
    private void unloadScore() {
        scoreImages = null;
    }
    /**
     * Draws five rows 8 pixels apart, each with its rank and score from paintDigits, its own
     * 5-pixel strip of scoreImages[1], and the stored name. The top three rows also show a 7 by 7
     * cell of scoreImages[0], chosen per row and shifted 7 pixels every two frames to animate.
     */
    private void drawScoreBoard(Graphics graphics) {
        drawBand(graphics, palette[6]);
        graphics.setColor(0);
        graphics.drawRect(28, 35, 70, 9);
        graphics.setColor(palette[7 + frameTick / 2 % 2]);
        graphics.fillRect(29, 36, 69, 8);
        graphics.drawImage(scoreImages[2], 19, 46, Graphics.TOP | Graphics.LEFT);
        drawText(graphics, TextStrings.scoreBoardLabel, 27, 38, frameTick / 2 % 2);
        for (int row = 0; row < 5; row++) {
            if (row < 3) {
                graphics.setClip(7, 49 + row * 8, 7, 7);
                graphics.drawImage(scoreImages[0], 7 - frameTick / 2 % 2 * 7, 49 - row * 7 + row * 8, Graphics.TOP | Graphics.LEFT);
            }
            puzzle.paintDigits(graphics, numberSheet, 29, 50 + row * 8, row + 1, 5, 5, 0);
            graphics.setClip(31, 50 + row * 8, 11, 5);
            graphics.drawImage(scoreImages[1], 31, 50 - row * 5 + row * 8, Graphics.TOP | Graphics.LEFT);
            puzzle.paintDigits(graphics, numberSheet, 75, 50 + row * 8, highScores[row], 5, 5, 0);
            drawText(graphics, highScoreNames[row], 76, 50 + row * 8, 0);
        }
    }
    /**
     * Keys 3 and 10 return to the title state.
     */
    private void handleScoreBoardKey(int key) {
        switch (key) {
            case 3:
            case 10:
                nextState = -4;
                break;
        }
    }
    /**
     * Entry to state -5. Music restarts unless musicMode is 2. On the first entry, the puzzle is
     * reset by forcing its state from 0 to 41 and ticking it once; transitioning then stays true,
     * so re-entering from a text screen keeps the running puzzle unchanged.
     */
    private void enterPlay() {
        if (volume > 0 && musicMode != 2) {
            soundPlayer.play(1, -1);
        }
        if (transitioning) {
            return;
        }
        puzzle.currentState = 0;
        puzzle.nextState = 41;
        puzzle.updateState();
        transitioning = true;
    }
    /**
     * The puzzle's state tick runs before its per-frame update on every frame.
     */
    private void updatePlay() {
        puzzle.updateState();
        puzzle.tickUpdate();
    }
    private void drawPlay(Graphics graphics) {
        puzzle.paint(graphics);
    }
    /**
     * Exit from state -5. It does nothing while transitioning is true; otherwise it frees the
     * puzzle buffer, the backgrounds, rows 5 and 6 of tangramImages, and the UI and dialog images.
     */
    private void unloadGameImages() {
        if (transitioning) {
            return;
        }
        if (puzzle != null) {
            puzzle.releaseBuffer();
        }
        backgrounds = null;
        tangramImages[5] = null;
        tangramImages[6] = null;
        uiImages = null;
        dialogImages = null;
        System.gc();
    }
    private void forwardKeyPressed(int key) {
        puzzle.keyPressed(key);
    }
    private void forwardKeyReleased(int key) {
        puzzle.keyReleased(key);
    }
    /**
     * Entry to state -7: stops sound, saves progress to record 4, shows the end image and starts a
     * 10-frame countdown.
     */
    private void endGame() {
        soundPlayer.stop();
        saveProgress();
        logoImage = loader.loadImage("end");
        logoTimer = 10;
    }
    /**
     * Counts the timer down once per frame. At 0 it releases the puzzle, stops the loop and asks
     * the MIDlet to destroy itself, so with 60 ms frames the end image stays about 0.6 s.
     */
    private void exitAfterDelay() {
        if (logoTimer > 0) {
            --logoTimer;
            if (logoTimer == 0) {
                releasePuzzle();
                stopRunning();
                midlet.destroyApp(true);
            }
        }
    }
    private void drawEnd(Graphics graphics) {
        drawLogo(graphics);
    }
    private void unloadEmpty() {
    }
    /**
     * Entry to state 5. It uses the same panel opening as the title, but with mode names and menu
     * image 4 as the row strips.
     */
    private void enterLevelMenu() {
        transitioning = false;
        setHint(1);
        setHint(2);
        panelWidth = 0;
        panelHeight = 0;
        panelOpening = true;
        menuItems = TextStrings.modeNames;
        if (menuImages == null) {
            menuImages = new Image[5];
            for (int i = 0; i < 5; i++) {
                menuImages[i] = loader.loadImage(new StringBuffer().append("menu/menu").append(i + 1).toString());
            }
        }
        overlayImage = menuImages[4];
        menuSlideX = 73;
        if (volume > 0) {
            soundPlayer.play(1, -1);
        }
    }
    /**
     * Sets puzzle.mode for the chosen item. Item 1 opens the world grid in state 6. Items 2 to 4
     * go straight to loading state 11: item 2 in world 1 with a random level, item 3 with a random
     * world and level, and item 4 with neither changed here. Key 3 starts the closing slide back
     * to the title.
     */
    private void handleLevelMenuKey(int key) {
        switch (key) {
            case 2:
            case 12:
                if (cursor > 1) {
                    cursor--;
                } else {
                    cursor = (byte)TextStrings.modeNames.length;
                }
                break;
            case 3:
                menuSliding = true;
                break;
            case 5:
            case 10:
                switch (cursor) {
                    case 1:
                        puzzle.mode = 3;
                        nextState = 6;
                        break;
                    case 2:
                        puzzle.mode = 2;
                        puzzle.setWorld((byte)1);
                        randomLevel = (Math.abs(random.nextInt()) % 10) + 1;
                        nextState = 11;
                        break;
                    case 3:
                        puzzle.mode = 1;
                        puzzle.setWorld((byte)((Math.abs(random.nextInt()) % 10) + 1));
                        randomLevel = (Math.abs(random.nextInt()) % 10) + 1;
                        nextState = 11;
                        break;
                    case 4:
                        puzzle.mode = 4;
                        nextState = 11;
                        break;
                }
                break;
            case 8:
            case 18:
                if (cursor < TextStrings.modeNames.length) {
                    cursor++;
                } else {
                    cursor = 1;
                }
                break;
        }
    }
    /**
     * Entry to state 10: starts with an empty name, the cursor at position 1 and glyph index 0.
     */
    private void enterNameEntry() {
        setHint(1);
        nameInput = "";
        cursor = 1;
        letterIndex = 0;
        transitioning = false;
        overlayImage = loader.loadImage("nameBG");
    }
    private void clearNameBackground() {
        overlayImage = null;
    }
    /**
     * The filled cell marks the cursor position at 6 pixels per character. The pending glyph
     * appears in that cell by shifting glyph sheet 1 left by letterIndex * 5 pixels inside a 5 by
     * 5 clip.
     */
    private void drawNameEntry(Graphics graphics) {
        int left = 8;
        int top = 33;
        graphics.drawImage(overlayImage, left, top, Graphics.TOP | Graphics.LEFT);
        drawText(graphics, TextStrings.congratulationsText, left + 13, top + 7, 0);
        drawText(graphics, TextStrings.inputNamePrompt, left + 10, top + 20, 0);
        graphics.setColor(0);
        graphics.fillRect(left + 39 + cursor * 6, top + 31, 7, 8);
        drawText(graphics, nameInput, left + 45, top + 32, 1);
        graphics.setClip(left + 40 + cursor * 6, top + 32, 5, 5);
        graphics.drawImage(charImages[1], left + 40 + cursor * 6 - letterIndex * 5, top + 32, Graphics.TOP | Graphics.LEFT);
    }
    /**
     * cursor is always one more than the number of committed letters. Key 4 deletes the last
     * letter, so with "abc" and cursor 4, cursor becomes 3 and the name "ab". Keys 5 and 6 commit
     * letterIndex while fewer than four letters are committed. Key 10 appends it as the final
     * letter, stores the name in the new score's row, saves record 2 and opens the score board.
     */
    private void handleNameKey(int key) {
        switch (key) {
            case 4:
                if (cursor > 1) {
                    cursor--;
                    nameInput = nameInput.substring(0, cursor - 1);
                }
                letterIndex = 0;
                break;
            case 5:
            case 6:
                if (cursor < 5) {
                    nameInput = new StringBuffer().append(nameInput).append(TextStrings.alphabet[letterIndex]).toString();
                    cursor = (byte) (nameInput.length() + 1);
                    letterIndex = 0;
                }
                break;
            case 10:
                nameInput = new StringBuffer().append(nameInput).append(TextStrings.alphabet[letterIndex]).toString();
                highScoreNames[newScoreIndex] = nameInput;
                saveHighScores();
                nextState = 7;
                break;
            // number keys cycle through their group of letters, multi-tap style
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                // ++letterIndex % 3 increments first and then takes the remainder. Pressing key 13
                // repeatedly from index 3 gives 4, 5, 3, and a press that follows a different
                // group lands inside this group of three.
                letterIndex = (key - 12) * 3 + ++letterIndex % 3;
                break;
            // Key 17 uses a group of four, indices 15 to 18. A starting index below the group
            // gives a negative remainder, which the check resets to 15; for example, from 0 the
            // result is 13, reset to 15.
            case 17:
                letterIndex = (key - 12) * 3 + (++letterIndex - (key - 12) * 3) % 4;
                if (letterIndex < (key - 12) * 3) {
                    letterIndex = (key - 12) * 3;
                }
                break;
            // Keys 18 and 19 use groups that start one index later, 19 to 21 and 22 to 25, with
            // the same reset for lower starting indices.
            case 18:
                letterIndex = (key - 12) * 3 + 1 + (++letterIndex - ((key - 12) * 3 + 1)) % 3;
                if (letterIndex < (key - 12) * 3 + 1) {
                    letterIndex = (key - 12) * 3 + 1;
                }
                break;
            case 19:
                letterIndex = (key - 12) * 3 + 1 + (++letterIndex - ((key - 12) * 3 + 1)) % 4;
                if (letterIndex < (key - 12) * 3 + 1) {
                    letterIndex = (key - 12) * 3 + 1;
                }
                break;
        }
    }
    /**
     * Shown while hideState is 52: fills the screen and draws one centred line of text.
     */
    private void drawPressLeftKey(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 128);
        graphics.setColor(0x00FFFFFF);
        graphics.drawString(TextStrings.pressLeftHint, 64, 64, Graphics.HCENTER | Graphics.TOP);
    }
    /**
     * Only key 10 clears the prompt. A hide during the state 11 load first resets the player's
     * playState to 2 and -1. If music had been stopped (musicMode 2) and volume is above 0,
     * playback then restarts from playState, unless its first entry is -1 or its second is 1.
     */
    private void handleResumeKey(int key) {
        if (key == 10) {
            if (pausedByHide) {
                pausedByHide = false;
                if (volume > 0) {
                    soundPlayer.playState[0] = 2;
                    soundPlayer.playState[1] = -1;
                }
            }
            hideState = 0;
            if (volume > 0 && musicMode == 2) {
                if (soundPlayer.playState[0] != -1 && soundPlayer.playState[1] != 1) {
                    soundPlayer.play(soundPlayer.playState[0], soundPlayer.playState[1]);
                }
                musicMode = 1;
            }
        }
    }
    /**
     * Entry to state 6: loads the eight level images, and loads the title background only if none
     * is loaded.
     */
    private void enterLevelSelect() {
        cursor = 1;
        transitioning = false;
        bandHeight = 80;
        setHint(1);
        setHint(2);
        levelImages = new Image[8];
        for (int i = 0; i < 8; i++) {
            levelImages[i] = loader.loadImage(new StringBuffer().append("level/level").append(i).toString());
        }
        if (logoImage == null) {
            logoImage = loader.loadImage("Title");
        }
        if (volume > 0) {
            soundPlayer.play(1, -1);
        }
    }
    private void unloadLevelImages() {
        levelImages = null;
    }
    /**
     * Draws a world grid of 10 cells, five per row. The highlight for cursor c sits at x 8 + (c -
     * 1) % 5 * 23 and y 54 + (c - 1) / 5 * 25, so cursor 7 is at (31, 79). Each world's icon is
     * levelImages[solvedFlags + 1].
     */
    private void drawLevelSelect(Graphics graphics) {
        drawBand(graphics, palette[3]);
        graphics.drawImage(levelImages[0], 44, 32, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(hintImages[3], 54, 32, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(16776960);
        graphics.fillRect(8 + (cursor - 1) % 5 * 23, 54 + (cursor - 1) / 5 * 25, 18, 17);
        graphics.drawImage(hintImages[4], 99, 41, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 10; i++) {
            graphics.drawImage(levelImages[solvedFlags[i] + 1], 10 + i % 5 * 23, 56 + i / 5 * 23, Graphics.TOP | Graphics.LEFT);
        }
        puzzle.paintDigits(graphics, numberSheet, 92, 32, cursor, 5, 5, 0);
        drawText(graphics, TextStrings.progressLabel, 36, 41, 1);
        puzzle.paintDigits(graphics, numberSheet, 99, 41, totalScore, 5, 5, 1);
    }
    /**
     * Draws the level grid of the chosen world, with cells 24 pixels apart across and 21 down. The
     * cursor frame alternates between two 23-pixel-wide frames of levelImages[7] every two frames.
     * When the world's solvedFlags value is 2, unlockFlags drive the icons instead of bonusFlags,
     * and a 0 digit is painted before levels 1 to 9.
     */
    private void drawProgress(Graphics graphics) {
        drawBand(graphics, palette[3]);
        graphics.drawImage(levelImages[0], 44, 32, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(hintImages[3], 54, 32, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(5 + (cursor - 1) % 5 * 24, 50 + (cursor - 1) / 5 * 21, 23, 17);
        graphics.drawImage(levelImages[7], 5 + (cursor - 1) % 5 * 24 - frameTick / 2 % 2 * 23, 50 + (cursor - 1) / 5 * 21, Graphics.TOP | Graphics.LEFT);
        byte[] flags;
        if (solvedFlags[puzzle.world - 1] == 2) {
            flags = unlockFlags;
        } else {
            flags = bonusFlags;
        }
        for (int i = 0; i < 10; i++) {
            graphics.setClip(5 + i % 5 * 24, 50 + i / 5 * 21, 23, 17);
            graphics.drawImage(levelImages[4 + flags[i]], 9 + i % 5 * 24, 54 + i / 5 * 21, Graphics.TOP | Graphics.LEFT);
            if (flags[i] == 1) {
                graphics.drawImage(levelImages[6], 16 + i % 5 * 24, 61 + i / 5 * 21, Graphics.TOP | Graphics.LEFT);
            }
            if (i < 9) {
                puzzle.paintDigits(graphics, numberSheet, 17 + i % 5 * 24, 56 + i / 5 * 21, 0, 5, 5, 0);
            }
            puzzle.paintDigits(graphics, numberSheet, 22 + i % 5 * 24, 56 + i / 5 * 21, i + 1, 5, 5, 0);
        }
        puzzle.paintDigits(graphics, numberSheet, 92, 32, puzzle.world, 5, 5, 0);
    }
    /**
     * Navigates cells 1 to 10 in two rows of five: 2/12 and 8/18 move by 5 only when the other row
     * exists, and 4/14 and 6/16 step with wrap between 1 and 10. Confirm opens a world only if its
     * solvedFlags entry is nonzero; in the level grid, it loads the cursor's level. Key 3 leaves
     * the level grid first, and on the next press leaves the state.
     */
    private void handleLevelKey(int key) {
        switch (key) {
            case 2:
            case 12:
                if (cursor > 5) {
                    cursor -= 5;
                }
                break;
            case 3:
                if (worldSelected) {
                    worldSelected = false;
                    cursor = 1;
                } else {
                    nextState = 5;
                }
                break;
            case 4:
            case 14:
                if (cursor > 1) {
                    cursor--;
                } else {
                    cursor = 10;
                }
                break;
            case 5:
            case 10:
                if (worldSelected) {
                    randomLevel = cursor;
                    nextState = 11;
                } else if (solvedFlags[cursor - 1] != 0) {
                    puzzle.setWorld(cursor);
                    worldSelected = true;
                    cursor = 1;
                }
                break;
            case 6:
            case 16:
                if (cursor < 10) {
                    cursor++;
                } else {
                    cursor = 1;
                }
                break;
            case 8:
            case 18:
                if (cursor <= 5) {
                    cursor += 5;
                }
                break;
        }
    }
    /**
     * Draws bitmap text: character c uses the 5-pixel column (c - 97) * 5 of the chosen sheet,
     * shown through a 5 by 5 clip. The advance is added before drawing, so for "ab" at x 0, 'a'
     * shows sheet columns 0 to 4 at x 6 and 'b' shows columns 5 to 9 at x 12. A space advances 3,
     * and its image lands 325 pixels right of the clip, so nothing shows.
     */
    public void drawText(Graphics graphics, String text, int x, int y, int frame) {
        int offset = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == ' ') {
                offset += 3;
            } else {
                offset += 6;
            }
            graphics.setClip(x + offset, y, 5, 5);
            graphics.drawImage(charImages[frame], x - (text.charAt(i) - 97) * 5 + offset, y, Graphics.TOP | Graphics.LEFT);
        }
    }
    /**
     * The outline starts one pixel above the fill and is one pixel taller and wider, so it
     * encloses the fill on every side.
     */
    public void drawBox(Graphics graphics, int x, int y, int width, int height, int fillColor, int borderColor) {
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(borderColor);
        graphics.drawRect(x, y - 1, width, height + 1);
    }
    /**
     * Record 3 holds two ints, the given world and then puzzle.score; loadBest reads them back
     * into the puzzle in the same order.
     */
    public void saveBest(int world) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.writeInt(world);
            out.writeInt(puzzle.score);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        storage.writeRecord("tangram", 3, buffer.toByteArray());
    }
    /**
     * Returns true whenever record 3 exists, even if reading it fails part way; handleMenuKey uses
     * the result to decide whether a game may start.
     */
    public boolean loadBest() {
        byte[] data = storage.readRecord("tangram", 3);
        if (data != null) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            try {
                puzzle.world = in.readInt();
                puzzle.score = in.readInt();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Record 2 holds five pairs, each a UTF name followed by an int score, in table order;
     * loadHighScores reads the same layout.
     */
    public void saveHighScores() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            for (int i = 0; i < 5; i++) {
                out.writeUTF(highScoreNames[i]);
                out.writeInt(highScores[i]);
            }
        } catch (IOException ex) {
        }
        storage.writeRecord("tangram", 2, buffer.toByteArray());
    }
    /**
     * If the record is short or damaged, the entries read so far are replaced and the rest keep
     * their previous values.
     */
    public void loadHighScores() {
        byte[] data = storage.readRecord("tangram", 2);
        if (data != null) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            try {
                for (int i = 0; i < 5; i++) {
                    highScoreNames[i] = in.readUTF();
                    highScores[i] = in.readInt();
                }
            } catch (IOException ex) {
            }
        }
    }
    /**
     * Record 4 holds the total as an int, then the solved byte and bonus byte of each of the 10
     * worlds.
     */
    public void saveProgress() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        try {
            out.writeInt(totalScore);
            for (int i = 0; i < 10; i++) {
                out.writeByte(solvedFlags[i]);
                out.writeByte(bonusFlags[i]);
            }
        } catch (IOException ex) {
        }
        storage.writeRecord("tangram", 4, buffer.toByteArray());
    }

    /**
     * The stored total is read and discarded, and totalScore is rebuilt by adding 10 for each
     * solved byte of 2 and 1 for each bonus byte of 1. For example, two worlds at 2 and three
     * bonus bytes at 1 add 23. The sum adds to the current totalScore, and loadAssets calls this
     * once, at step 2.
     */
    public void loadProgress() {
        byte[] data = storage.readRecord("tangram", 4);
        if (data != null) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            try {
                in.readInt();
                for (int i = 0; i < 10; i++) {
                    solvedFlags[i] = in.readByte();
                    if (solvedFlags[i] == 2) {
                        totalScore += 10;
                    }
                    bonusFlags[i] = in.readByte();
                    if (bonusFlags[i] == 1) {
                        totalScore++;
                    }
                }
            } catch (IOException ex) {
            }
        }
    }
    /**
     * Finds the first entry the score beats, shifts the lower entries down one row, writes the
     * score there and remembers the row for name entry. Example: with the table 5000 to 1000 and a
     * score of 3500, slot becomes 3, rows 4 and 3 take rows 3 and 2, row 2 gets 3500, and
     * newScoreIndex is 2. A score equal to an entry does not beat it, and false means the table is
     * unchanged.
     */
    public boolean insertHighScore() {
        int slot = 0;
        for (int i = 0; i < 5; i++) {
            if (puzzle.score > highScores[i]) {
                slot = i + 1;
                break;
            }
        }
        if (slot != 0) {
            for (int i = 4; i >= slot; i--) {
                highScoreNames[i] = highScoreNames[i - 1];
                highScores[i] = highScores[i - 1];
            }
            highScores[slot - 1] = puzzle.score;
            newScoreIndex = slot - 1;
            return true;
        }
        return false;
    }
}
