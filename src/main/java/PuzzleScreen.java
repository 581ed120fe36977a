/*
 * Runs one tangram puzzle round on a 128x128 canvas: seven pieces are picked from a tray, moved,
 * rotated and dropped onto a 22-row by 25-column cell grid built from map data. A small state
 * machine drives everything. updateState applies the entry action of a requested nextState once,
 * tickUpdate advances the timer or a slide animation for the current state, and paint and
 * keyPressed dispatch on the same state codes. Placement is checked against the target board and a
 * running sum grid, placedBoard, which placePiece adds shape cells into and removePiece subtracts
 * them from. Completing, failing or quitting either loops back into play or hands control to the
 * owning canvas through its static nextState.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PuzzleScreen {
    /**
     * Owning canvas; supplies the images, effect sprites, menu cursor, intro text and the save and
     * score routines used here.
     */
    TangramCanvas game;
    MapData levelLoader;
    public int selectedOption;
    /**
     * previousState, currentState and nextState use -1 for "none applied yet"; only updateState
     * copies nextState into currentState and runs its entry action.
     */
    protected int previousState;
    protected int nextState;
    protected int currentState;
    /**
     * State the transition animation of state 49 jumps to when it ends: 48 after a timeout, 52
     * after a completed puzzle or a skip.
     */
    private int returnState;
    private Image offscreenImage;
    private Graphics bufferGraphics;
    /**
     * Target map for the current puzzle; values 1 to 5 are drawn as filled cells by
     * paintFilledCells and 0 is empty.
     */
    private byte[][] board;
    /**
     * Starts as a copy of board, or all zeros in mode 4, and then holds board plus the shape
     * values of every placed piece cell by cell.
     */
    private byte[][] placedBoard;
    /**
     * Tray index 0..6 of the piece the cursor is on; all key handling and placement checks work on
     * this piece.
     */
    private int selectedPiece;
    private String[] menuItems;
    private int menuItemCount;
    /**
     * Static, so the paused flag is shared by every instance; it stops updateTimer from running in
     * state 41.
     */
    private static boolean timerPaused = false;
    private int level;
    public int world;
    public int mode;
    /**
     * Map index is (world - 1) * levelsPerWorld + level, so world 2 level 3 loads map 23.
     */
    private static int levelsPerWorld = 20;
    private TangramLevel[] pieces;
    private final int pieceCount = 7;
    /**
     * STATUS_HELD while a piece is in hand, STATUS_IDLE while the cursor moves through the tray.
     */
    private int pieceStatus;
    /**
     * Set by the select key when the placement check passes; the piece is committed on the next
     * updateTimer tick, not in the key handler.
     */
    private boolean piecePlaced = false;
    private int placedCount;
    public int score;
    /**
     * Seconds. It counts up to at most 5999 in every mode except 2, and counts down from
     * targetTime in mode 2.
     */
    private int time;
    public int targetTime;
    /**
     * Time of the last one-second step; also the start of the three-second delay after a timeout.
     */
    private long lastTickTime;
    private boolean failed;
    /**
     * Cycles 0, 1, 2 while the pause menu is shown and grows the highlight box by that many pixels
     * on each side.
     */
    private int menuAnimOffset;
    public static final int BOARD_COLS = 25;
    public static final int BOARD_ROWS = 22;
    public static final int START_COL = 8;
    public static final int START_ROW = 6;
    /**
     * Top-left pixel of each tray slot, in tray order; each slot is clipped to its slotWidths
     * entry and a fixed height of 33.
     */
    private int[][] slotPositions = {
        {8, 106}, {29, 105}, {40, 106}, {57, 106}, {73, 106}, {79, 106}, {102, 106}
    };
    private int[] slotWidths = { 18, 14, 11, 11, 11, 21, 18 };
    /**
     * X of the selection marker above each slot, used by paintCursor.
     */
    private int[] slotXs = { 16, 30, 43, 58, 73, 88, 103 };
    /**
     * Eight one- and two-pixel steps around a small ring; indexed by frame % 8 to jitter the
     * selected tray piece.
     */
    private byte[][] shakeOffsets = {
        {-2, 0}, {-1, -1}, {0, -2}, {1, -1},
        {2, 0}, {1, 1}, {0, 2}, {-1, 1}
    };
    /**
     * Piece kind for each tray slot; a kind's orientation count is 8, 4 (kind 3) or 2 (kind 5), as
     * handleAction shows.
     */
    private int[] pieceTypes = { 1, 4, 7, 5, 6, 3, 2 };
    public static final int MODE_TUTORIAL = 0;
    public static final int MODE_CLASSIC = 1;
    public static final int MODE_TIMED = 2;
    private int frame;
    public final int STATUS_IDLE = 0;
    public final int STATUS_HELD = 1;
    public final int STATUS_PLACED = 2;
    public static final int PANEL_WIDTH = 152;
    public static final int PANEL_HEIGHT = 132;
    /**
     * Y of the lower panel edge; the board area is clipped to height panelY - 24, and the
     * transition animations move this edge 8 px per frame.
     */
    private int panelY;
    public int[][] slotCells;
    public int[] palette = { 16594432, 16599836, 16604209, 16609096, 16612956, 16617587 };
    private int bestScore;
    /**
     * One flag per mode, indexed mode - 1, so mode must be 1..4. While the flag is set, the mode
     * description is shown and the clock does not run; keys 5 and 10 clear it for good.
     */
    private boolean[] showingDescription = { true, true, true, true };

    public PuzzleScreen(TangramCanvas canvas) {
        game = canvas;
        previousState = -1;
        currentState = -1;
        // The first updateState call therefore runs startStage.
        nextState = 41;
        offscreenImage = Image.createImage(128, 128);
        bufferGraphics = offscreenImage.getGraphics();
        pieces = new TangramLevel[pieceCount];
        for (int i = 0; i < pieceCount; i++) {
            // All seven pieces start at cell (8, 6) and at the status the level later resets them
            // to.
            pieces[i] = new TangramLevel(pieceTypes[i], START_COL, START_ROW);
        }
        levelLoader = new MapData(this);
    }

    public void releaseBuffer() {
        // Only the reference is dropped; bufferGraphics still points at the image's graphics.
        offscreenImage = null;
    }

    /**
     * Runs once per change, because nothing happens while nextState equals currentState. States
     * with no case here, such as 46, switch without an entry action.
     */
    public void updateState() {
        if (nextState == currentState) {
            return;
        }
        switch (nextState) {
            case 41:
                startStage();
                break;
            case 45:
                enterPauseMenu();
                break;
            case 47:
                resetMenuSelection();
                break;
            case 48:
                restartStage();
                break;
            case 49:
                enterFailState();
                break;
            case 52:
                enterWinState();
                break;
        }
        // startStage sets currentState to 0 first, so after a stage start previousState ends up 0,
        // not the state play came from; paintExitDialog and handleDialogKey test previousState for
        // 45.
        previousState = currentState;
        currentState = nextState;
    }

    public void tickUpdate() {
        // frame drives the shake, the flicker and the animations; it goes back to 0 after passing
        // 65534, which keeps frame % 8 and frame % 2 in range.
        frame++;
        if (frame > 65534) {
            frame = 0;
        }
        switch (currentState) {
            case 41:
                if (timerPaused) {
                    return;
                }
                updateTimer();
                break;
            case 45:
                animateMenuSelect();
                break;
            case 48:
                animateLoss();
                break;
            case 49:
                animateWinEnter();
                break;
            case 52:
                animateWinExit();
                break;
        }
    }

    public void paint(Graphics graphics) {
        // Every play-related state draws the board first; the fail overlay, pause menu and dialog
        // are layered on top of it.
        switch (currentState) {
            case 41:
            case 45:
            case 47:
            case 48:
            case 49:
            case 52:
                paintBoard(graphics);
                if (failed) {
                    paintFailed(graphics);
                }
                if (currentState == 45) {
                    paintMenu(graphics);
                    return;
                }
                if (currentState == 47) {
                    paintExitDialog(graphics);
                    return;
                }
                break;
            case 46:
            case 50:
            case 51:
            default:
                return;
        }
    }

    public void keyPressed(int key) {
        // Keys are handled only in play (41), the pause menu (45) and the dialog (47); other
        // states ignore input.
        switch (currentState) {
            case 41:
                handleAction(key);
                return;
            case 42:
            case 43:
            case 44:
            case 46:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            default:
                return;
            case 45:
                handleMenuKey(key);
                return;
            case 47:
                handleDialogKey(key);
                return;
        }
    }

    public void keyReleased(int key) {
        switch (currentState) {
            // Releasing any key in play stops the held piece by setting its direction to 0.
            case 41:
                dropPiece();
                break;
        }
    }

    public void startStage() {
        // Entry action for state 41: it resets the clock and the piece counters, and sets the
        // panel edge to its resting y of 93.
        game.setHint(3);
        previousState = 0;
        currentState = 0;
        frame = 0;
        panelY = 93;
        resetPlayState();
        // When the canvas has startQueued set, the score from the previous stage is kept.
        if (!game.startQueued) {
            score = 0;
        }
        // On the first round of a mode, the description text is set up in the canvas's paging
        // fields and painted by paintTutorial.
        if (showingDescription[mode - 1]) {
            game.bandHeight = 90;
            game.page = 0;
            game.nextPage = 6;
            game.slideStep = 0;
            game.slideSteps = 5;
            game.slideDirection = 2;
            game.introText.setSize(108, 80);
            game.introText.setText(TextStrings.modeDescriptions[mode - 1]);
        }
    }

    private void resetPlayState() {
        selectedPiece = 0;
        pieceStatus = STATUS_IDLE;
        placedCount = 0;
        timerPaused = false;
        if (mode == 2) {
            // Mode 2 counts down from the world's entry in timeTable and shows the first high
            // score as the best score.
            targetTime = GameConstants.timeTable[world - 1];
            time = targetTime;
            bestScore = game.highScores[0];
        } else {
            time = 0;
        }
        // Restarting the reference time means the first second is counted from the reset, not from
        // the last tick.
        lastTickTime = System.currentTimeMillis();
    }

    public void loadLevel(int level) {
        // Picks one of five backgrounds, numbered 9 to 13, at random for each new level.
        game.backgrounds[8] = TangramCanvas.loader.loadImage(new StringBuffer().append("gameBG/back").append(Math.abs(TangramCanvas.random.nextInt()) % 5 + 9).toString());
        for (int i = 0; i < pieceCount; i++) {
            pieces[i].setStatus(STATUS_IDLE);
        }
        placedBoard = new byte[BOARD_ROWS][BOARD_COLS];
        // Mode 4 is free building: there is no target map, both grids start empty, and the map
        // loader's count is cleared.
        if (mode == 4) {
            board = new byte[BOARD_ROWS][BOARD_COLS];
            levelLoader.count = 0;
            return;
        }
        this.level = level;
        board = levelLoader.loadMap((world - 1) * levelsPerWorld + this.level);
        for (int i = 0; i < BOARD_ROWS; i++) {
            // placedBoard starts equal to the target, so placing a piece adds shape values on top
            // of the target values.
            System.arraycopy(board[i], 0, placedBoard[i], 0, BOARD_COLS);
        }
    }

    private void playEffectAt(int index) {
        // Converts the piece's centre cell to pixels with three pixels per cell and the board
        // origin at (23, 24); for example centre cell x 10 gives pixel x 53.
        game.effects[index].startAnimation(GameConstants.effectIds[index], 1,
                (pieces[selectedPiece].centerX + pieces[selectedPiece].x) * 3 + 23,
                (pieces[selectedPiece].centerY + pieces[selectedPiece].y) * 3 + 24);
    }

    private void advanceLevel() {
        // Mode 1 jumps to a random world and level, each 1..10. Mode 2 steps up one world, capped
        // at 10, with a random level. Other modes keep the same world and level.
        if (mode == 1) {
            world = Math.abs(TangramCanvas.random.nextInt()) % 10 + 1;
            level = Math.abs(TangramCanvas.random.nextInt()) % 10 + 1;
        } else if (mode == 2) {
            if (world < 10) {
                world++;
            }
            level = Math.abs(TangramCanvas.random.nextInt()) % 10 + 1;
        }
        resetPlayState();
        loadLevel(level);
    }

    private void restartLevel() {
        resetPlayState();
        // A restart keeps the world but loads a random level from 1 to 10.
        loadLevel(Math.abs(TangramCanvas.random.nextInt()) % 10 + 1);
    }

    private void updateTimer() {
        // The clock is frozen while the mode description is shown.
        if (showingDescription[mode - 1]) {
            return;
        }
        if (failed) {
            // After a timeout, three seconds pass before the end-of-round dialog opens with
            // returnState 48, which leads to a restart.
            if (System.currentTimeMillis() - lastTickTime > 3000) {
                failed = false;
                returnState = 48;
                nextState = 47;
            }
            return;
        }
        // One step is taken once more than 1000 ms have passed, and the reference is then reset to
        // now.
        if (System.currentTimeMillis() - lastTickTime > 1000) {
            if (mode != 2) {
                if (time < 5999) {
                    time++;
                }
            } else if (time > 0) {
                time--;
            } else {
                TangramCanvas.soundPlayer.stop();
                failed = true;
            }
            lastTickTime = System.currentTimeMillis();
        }
        if (piecePlaced) {
            // placedBoard is updated before the piece is marked placed, and the pick-up effect
            // index 1 plays at the piece's centre.
            placePiece();
            pieces[selectedPiece].setStatus(STATUS_PLACED);
            pieceStatus = STATUS_IDLE;
            placedCount++;
            piecePlaced = false;
            playEffectAt(1);
            // Mode 4 has no completion check; pieces can be placed and lifted freely.
            if (mode == 4) {
                return;
            }
            if (placedCount == pieceCount) {
                if (mode == 2) {
                    // The time bonus is the remaining seconds times 5 * world; for example 40 s
                    // left in world 3 adds 600.
                    score += time * (5 * world);
                    // Clearing world 10 in mode 2 ends the run: the canvas moves to state 10 if
                    // the score entered the high-score table, otherwise to state 7.
                    if (world == 10) {
                        if (game.insertHighScore()) {
                            TangramCanvas.nextState = 10;
                        } else {
                            TangramCanvas.nextState = 7;
                        }
                    } else {
                        returnState = 52;
                        nextState = 47;
                    }
                } else {
                    returnState = 52;
                    nextState = 47;
                }
                if (game.volume > 0) {
                    TangramCanvas.soundPlayer.play(0, 1);
                }
            }
        }
    }

    public void paintBoard(Graphics graphics) {
        // Layer order: background, board frame, target cells, HUD, tray, placed pieces, held
        // piece, effects, selection marker, then description text.
        graphics.drawImage(game.backgrounds[8], 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(game.backgrounds[7], 6, 18, Graphics.TOP | Graphics.LEFT);
        // Clipping to the area above panelY lets the sliding panel cover the board during
        // transitions.
        graphics.setClip(23, 24, 125, panelY - 24);
        paintFilledCells(graphics);
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(13421772);
        paintHud(graphics);
        for (int i = 0; i < pieceCount; i++) {
            // Each slot is clipped to its own width so neighbouring slot images do not overlap.
            graphics.setClip(slotPositions[i][0], slotPositions[i][1], slotWidths[i], 33);
            if (pieces[i].status == STATUS_IDLE) {
                // The selected piece shakes only while nothing is held, which shows that the
                // cursor is browsing the tray.
                if (pieceStatus == STATUS_IDLE && i == selectedPiece) {
                    graphics.setClip(slotPositions[i][0] + shakeOffsets[frame % 8][0],
                            slotPositions[i][1] + shakeOffsets[frame % 8][1], slotWidths[i], 33);
                    graphics.drawImage(game.backgrounds[i],
                            slotPositions[i][0] + shakeOffsets[frame % 8][0],
                            slotPositions[i][1] + shakeOffsets[frame % 8][1], Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawImage(game.backgrounds[i], slotPositions[i][0], slotPositions[i][1], Graphics.TOP | Graphics.LEFT);
                }
            } else {
                // A piece that has left the tray is drawn one slot width to the left, so the slot
                // clip shows the part of the image that lies one slot width further right.
                graphics.drawImage(game.backgrounds[i], slotPositions[i][0] - slotWidths[i], slotPositions[i][1], Graphics.TOP | Graphics.LEFT);
            }
        }
        graphics.setClip(23, 24, 125, panelY - 24);
        int active = -1;
        for (int j = 0; j < pieceCount; j++) {
            if (pieces[j].status == STATUS_PLACED) {
                // Images are indexed by kind and orientation, both 1-based; placed pieces sit at
                // three pixels per cell from the board origin.
                graphics.drawImage(game.tangramImages[pieces[j].kind - 1][pieces[j].orientation - 1],
                        23 + pieces[j].x * 3, 24 + pieces[j].y * 3, Graphics.TOP | Graphics.LEFT);
            } else if (pieces[j].status == STATUS_HELD) {
                active = j;
            }
        }
        // The held piece is drawn last, slightly lifted
        if (active != -1) {
            // move is called from paint, so the held piece advances in its current direction once
            // per repaint.
            pieces[active].move();
            graphics.drawImage(game.tangramImages[pieces[active].kind - 1][pieces[active].orientation - 1],
                    23 + pieces[active].x * 3 + 1, 24 + pieces[active].y * 3 - 1, Graphics.TOP | Graphics.LEFT);
        }
        paintSprites(graphics);
        paintCursor(graphics);
        paintTutorial(graphics);
    }

    private void paintSprites(Graphics graphics) {
        // Only the first five effect slots are updated and drawn, and an effect in state 0 is
        // skipped.
        for (int i = 0; i < 5; i++) {
            if (game.effects[i].state != 0) {
                game.effects[i].update();
                game.effects[i].draw(graphics, 0, 0);
            }
        }
    }

    private void paintFilledCells(Graphics graphics) {
        // Walks the grid as one flat index; i = 53 gives row 2, column 3, drawn at pixel (32, 30).
        for (int i = 0; i < BOARD_ROWS * BOARD_COLS; i++) {
            int row = i / BOARD_COLS;
            int col = i % BOARD_COLS;
            // Values 1..5 map to background images 9..13; zero and anything at 6 or above are not
            // drawn.
            if (board[row][col] > 0 && board[row][col] < 6) {
                graphics.drawImage(game.backgrounds[board[row][col] - 1 + 9], 23 + col * 3, 24 + row * 3, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private void movePieceInBounds() {
        // Moving to the centre cell before selectShape and back afterwards turns the piece about
        // its centre instead of its top-left corner.
        pieces[selectedPiece].x += pieces[selectedPiece].centerX;
        pieces[selectedPiece].y += pieces[selectedPiece].centerY;
        pieces[selectedPiece].selectShape();
        pieces[selectedPiece].x -= pieces[selectedPiece].centerX;
        pieces[selectedPiece].y -= pieces[selectedPiece].centerY;
        // Then the piece is clamped inside the 25 by 22 grid; for example x 20 with width 8 ends
        // at 28, so x becomes 17.
        if (pieces[selectedPiece].x + pieces[selectedPiece].width > BOARD_COLS) {
            pieces[selectedPiece].x -= (pieces[selectedPiece].x + pieces[selectedPiece].width) - BOARD_COLS;
        } else if (pieces[selectedPiece].x < 0) {
            pieces[selectedPiece].x = 0;
        }
        if (pieces[selectedPiece].y + pieces[selectedPiece].height > BOARD_ROWS) {
            pieces[selectedPiece].y -= (pieces[selectedPiece].y + pieces[selectedPiece].height) - BOARD_ROWS;
        } else if (pieces[selectedPiece].y < 0) {
            pieces[selectedPiece].y = 0;
        }
    }

    private void handleAction(int action) {
        // After a fail or a finished puzzle, input is ignored except in free-build mode 4.
        if ((failed || placedCount == pieceCount) && mode != 4) {
            return;
        }
        // While the description shows, up and down keys scroll it and keys 5 or 10 dismiss it;
        // other keys fall through to normal play.
        if (showingDescription[mode - 1]) {
            switch (action) {
                case 2:
                case 8:
                case 12:
                case 18:
                    game.scrollText(action);
                    return;
                case 5:
                case 10:
                    showingDescription[mode - 1] = false;
                    return;
                default:
                    break;
            }
        }
        switch (action) {
            case 2:
            case 12:
                // Up moves the held piece; with nothing held it does nothing.
                if (pieceStatus == STATUS_HELD) {
                    pieces[selectedPiece].setDirection(2);
                    return;
                }
                return;
            case 3:
            case 7:
            case 9:
            default:
                return;
            case 4:
            case 14:
                if (pieceStatus == STATUS_IDLE) {
                    selectedPiece--;
                    // Moving left wraps the tray cursor; from 0 it goes to -1 and then to (-1 + 7)
                    // % 7 = 6.
                    selectedPiece = (selectedPiece + pieceCount) % pieceCount;
                    return;
                } else {
                    pieces[selectedPiece].setDirection(4);
                    return;
                }
            case 5:
            case 15:
                if (pieceStatus == STATUS_IDLE) {
                    // A tray piece is picked up at the start cell. A placed piece is lifted where
                    // it lies: its cells are subtracted from placedBoard, the count drops and
                    // effect 0 plays.
                    if (pieces[selectedPiece].status == STATUS_IDLE) {
                        pieces[selectedPiece].setPosition(START_COL, START_ROW);
                    } else if (pieces[selectedPiece].status == STATUS_PLACED) {
                        removePiece(selectedPiece);
                        placedCount--;
                        playEffectAt(0);
                    }
                    pieces[selectedPiece].setStatus(STATUS_HELD);
                    pieceStatus = STATUS_HELD;
                    return;
                }
                // With a piece already held, the select key only records whether the spot is
                // valid; updateTimer commits it on the next tick.
                if (mode != 4) {
                    piecePlaced = canPlacePiece();
                    return;
                } else {
                    piecePlaced = canPlaceLocally();
                    return;
                }
            case 6:
            case 16:
                break;
            case 8:
            case 18:
                if (pieceStatus == STATUS_HELD) {
                    pieces[selectedPiece].setDirection(8);
                }
                return;
            case 10:
                // Key 10 opens the pause menu with the frame counter reset for its animation.
                frame = 0;
                nextState = 45;
                game.musicMode = 2;
                return;
            case 11:
                if (pieces[selectedPiece].status == STATUS_HELD) {
                    // Rotating one way wraps below 1 to the kind's orientation count; for kind 3
                    // at orientation 1 this gives 0 and then 4.
                    pieces[selectedPiece].orientation--;
                    switch (pieces[selectedPiece].kind) {
                        case 1:
                        case 2:
                        case 4:
                        case 6:
                        case 7:
                            if (pieces[selectedPiece].orientation < 1) {
                                pieces[selectedPiece].orientation = 8;
                                break;
                            }
                            break;
                        case 3:
                            if (pieces[selectedPiece].orientation < 1) {
                                pieces[selectedPiece].orientation = 4;
                                break;
                            }
                            break;
                        case 5:
                            if (pieces[selectedPiece].orientation < 1) {
                                pieces[selectedPiece].orientation = 2;
                                break;
                            }
                            break;
                    }
                    // After every rotation the piece is re-centred and clamped, and effect 2
                    // plays.
                    movePieceInBounds();
                    playEffectAt(2);
                    return;
                }
                return;
            case 13:
                if (pieces[selectedPiece].status == STATUS_HELD) {
                    switch (pieces[selectedPiece].kind) {
                        case 1:
                        case 2:
                        case 4:
                        case 6:
                        case 7:
                            // Rotating the other way wraps with a modulo; orientation 8 gives 8 %
                            // 8 + 1 = 1.
                            pieces[selectedPiece].orientation = (pieces[selectedPiece].orientation % 8) + 1;
                            break;
                        case 3:
                            pieces[selectedPiece].orientation = (pieces[selectedPiece].orientation % 4) + 1;
                            break;
                        case 5:
                            pieces[selectedPiece].orientation = (pieces[selectedPiece].orientation % 2) + 1;
                            break;
                    }
                    movePieceInBounds();
                    playEffectAt(2);
                    return;
                }
                return;
            case 20:
                if (pieces[selectedPiece].status == STATUS_HELD) {
                    // Key 20 sends the held piece back to the tray as a fresh piece; it was
                    // already subtracted from placedBoard when lifted, so nothing else needs
                    // undoing.
                    pieces[selectedPiece] = new TangramLevel(pieceTypes[selectedPiece], START_COL, START_ROW);
                    pieceStatus = STATUS_IDLE;
                    return;
                }
                return;
            case 21:
                // Key 21 lifts every placed piece out of placedBoard and rebuilds all seven
                // pieces, so the puzzle is cleared.
                for (int j = 0; j < pieceCount; j++) {
                    pieceStatus = STATUS_IDLE;
                    if (pieces[j].status == STATUS_PLACED) {
                        removePiece(j);
                        playEffectAt(0);
                    }
                    pieces[j] = new TangramLevel(pieceTypes[j], START_COL, START_ROW);
                }
                placedCount = 0;
                return;
        }
        // Only right (keys 6 and 16) reaches here: it advances the tray cursor with wraparound, or
        // moves the held piece right.
        if (pieceStatus == STATUS_IDLE) {
            selectedPiece++;
            selectedPiece = (selectedPiece + pieceCount) % pieceCount;
        } else {
            pieces[selectedPiece].setDirection(6);
        }
    }

    public void dropPiece() {
        pieces[selectedPiece].setDirection(0);
    }

    private void pauseTimer() {
        timerPaused = true;
    }

    private void animateMenuSelect() {
        // Cycles 0, 1, 2, 0 once per tick.
        if (menuAnimOffset != 2) {
            menuAnimOffset++;
        } else {
            menuAnimOffset = 0;
        }
    }

    private void enterPauseMenu() {
        // The clock is paused before the menu opens; resumeGame undoes this.
        pauseTimer();
        if (game.volume > 0) {
            TangramCanvas.soundPlayer.rewind();
        }
        game.clearInputFlags();
        game.setHint(1);
        game.setHint(2);
        menuAnimOffset = 0;
        // The menu cursor is 1-based.
        game.cursor = 1;
        // Odd modes (1 and 3) get the resumeOptions list and even modes get pauseMenuItems;
        // handleMenuKey maps cursor positions to matching actions for each list.
        if (mode % 2 == 1) {
            menuItemCount = TextStrings.resumeOptions.length;
            menuItems = TextStrings.resumeOptions;
        } else {
            menuItemCount = TextStrings.pauseMenuItems.length;
            menuItems = TextStrings.pauseMenuItems;
        }
        frame = 0;
        game.bandHeight = 100;
    }

    private void paintMenu(Graphics graphics) {
        int top = 25;
        paintPanel(graphics, top, 90);
        graphics.drawImage(game.uiImages[0], 16, top + 5, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < menuItemCount; i++) {
            // Rows are 14 px apart; the selected row's box grows by menuAnimOffset pixels on each
            // side.
            graphics.setClip(19, top + 12 + i * 14, 100, 18);
            int highlight;
            if (game.cursor == i + 1) {
                highlight = 0;
                game.drawBox(graphics, 22 - menuAnimOffset, (top + 16 + i * 14) - menuAnimOffset,
                        90 + menuAnimOffset * 2, 7 + menuAnimOffset * 2, 4504318, 16777215);
            } else {
                highlight = 1;
                game.drawBox(graphics, 22, top + 16 + i * 14, 90, 7, 0, 10329760);
            }
            // Text is centred at 5 px per character; an 8-character item starts at (128 - 40) / 2
            // - 3 = 41.
            game.drawText(graphics, menuItems[i], ((128 - menuItems[i].length() * 5) >> 1) - 3, top + 17 + i * 14, highlight);
        }
    }

    private void paintPanel(Graphics graphics, int top, int height) {
        // Draws a full-width band from top to top + height, with 4 px and 3 px edge strips, dark
        // lines inside them and a filled middle.
        graphics.setClip(0, top, 128, height);
        graphics.setColor(4213338);
        graphics.fillRect(0, top, 128, 4);
        graphics.fillRect(0, (top + height) - 4, 128, 3);
        graphics.setColor(0);
        graphics.drawLine(0, top + 4, 128, top + 4);
        graphics.drawLine(0, (top + height) - 5, 128, (top + height) - 5);
        graphics.setColor(16691712);
        graphics.fillRect(0, top + 5, 128, height - 9);
    }

    private void resumeGame() {
        // Setting all three states to 41 directly skips updateState, so startStage does not run
        // again and the round continues as it was.
        game.clearInputFlags();
        game.setHint(3);
        timerPaused = false;
        previousState = 41;
        currentState = 41;
        nextState = 41;
        // Resetting the reference time keeps the time spent paused from being counted.
        lastTickTime = System.currentTimeMillis();
        if (game.volume > 0) {
            TangramCanvas.soundPlayer.play(1, -1);
        }
    }

    private void handleMenuKey(int key) {
        switch (key) {
            case 2:
            case 12:
                // Up and down wrap the 1-based cursor through menuItemCount entries.
                if (game.cursor > 1) {
                    game.cursor--;
                    return;
                } else {
                    game.cursor = (byte) menuItemCount;
                    return;
                }
            case 3:
                resumeGame();
                return;
            case 4:
            case 6:
            case 7:
            case 9:
            case 11:
            case 13:
            case 14:
            case 16:
            case 17:
            default:
                return;
            case 5:
            case 10:
                // The odd-mode list has five actions and the even-mode list four. "Leave to
                // canvas" entries set currentState to -1 first, so the screen re-enters from
                // scratch next time.
                if (mode % 2 == 1) {
                    switch (game.cursor) {
                        case 1:
                            resumeGame();
                            return;
                        case 2:
                            if (mode == 1) {
                                // In mode 1 this skips the puzzle: state 49 slides the panel,
                                // jumps to returnState 52, and enterWinState then loads a new
                                // random puzzle.
                                returnState = 52;
                                nextState = 49;
                                return;
                            } else if (mode == 3) {
                                TangramCanvas.nextState = 6;
                                return;
                            } else {
                                // Opening the dialog from the menu leaves previousState at 45,
                                // which makes it the exit prompt.
                                nextState = 47;
                                return;
                            }
                        case 3:
                            nextState = 47;
                            return;
                        case 4:
                            currentState = -1;
                            TangramCanvas.nextState = 2;
                            return;
                        case 5:
                            currentState = -1;
                            TangramCanvas.nextState = 4;
                            return;
                        default:
                            return;
                    }
                } else {
                    switch (game.cursor) {
                        case 1:
                            resumeGame();
                            return;
                        case 2:
                            nextState = 47;
                            return;
                        case 3:
                            currentState = -1;
                            TangramCanvas.nextState = 2;
                            return;
                        case 4:
                            currentState = -1;
                            TangramCanvas.nextState = 4;
                            return;
                        default:
                            return;
                    }
                }
            case 8:
            case 18:
                if (game.cursor < menuItemCount) {
                    game.cursor++;
                    return;
                } else {
                    game.cursor = 1;
                    return;
                }
        }
    }

    private void resetMenuSelection() {
        // Entry action for dialog state 47: the cursor starts on the first option.
        game.cursor = 1;
    }

    private void paintExitDialog(Graphics graphics) {
        graphics.setClip(0, 0, 128, 128);
        int centerX = 64;
        int centerY = 57;
        // Opened from the pause menu, the dialog is the exit prompt with yes and no. Opened at the
        // end of a round, it offers continue or quit.
        if (previousState == 45) {
            graphics.drawImage(game.dialogImages[0], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
            game.drawText(graphics, TextStrings.exitPrompt, centerX - (6 * TextStrings.exitPrompt.length()) / 2, centerY - 8, 1);
            // cursor % 2 and (cursor - 1) % 2 give the two labels opposite style values, which
            // swap as the cursor moves between 1 and 2.
            game.drawText(graphics, TextStrings.yesLabel, centerX - 45, centerY + 4, game.cursor % 2);
            game.drawText(graphics, TextStrings.noLabel, centerX + 25, centerY + 4, (game.cursor - 1) % 2);
            return;
        }
        graphics.drawImage(game.dialogImages[0], centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
        game.drawText(graphics, TextStrings.continueLabel, centerX - 45, centerY, game.cursor % 2);
        game.drawText(graphics, TextStrings.quitLabel, centerX + 25, centerY, (game.cursor - 1) % 2);
    }

    private void paintTutorial(Graphics graphics) {
        // Drawn last so the description band covers the board while it is shown.
        if (showingDescription[mode - 1]) {
            game.drawBand(graphics, 16030512);
            game.introText.drawText(graphics, 6, 25, 3750201, -1, game.page, game.nextPage, game.slideStep, game.slideSteps, game.slideDirection, false, false);
            game.drawScrollArrows(graphics);
        }
    }

    private void handleDialogKey(int key) {
        switch (key) {
            case 3:
                // Back returns to the menu only from the exit prompt.
                if (previousState == 45) {
                    nextState = previousState;
                    return;
                }
                return;
            case 4:
            case 14:
                game.cursor = 1;
                return;
            case 5:
            case 10:
                if (previousState == 45) {
                    // Confirming the exit saves the best world in mode 2 and sends the canvas to
                    // state -4; choosing no returns to the pause menu.
                    if (game.cursor == 1) {
                        if (mode == 2) {
                            game.saveBest(world);
                        }
                        TangramCanvas.transitioning = false;
                        TangramCanvas.nextState = -4;
                        return;
                    }
                    nextState = previousState;
                    return;
                }
                // At the end of a completed round, mode 3 records stage progress and sets
                // worldSelected when that did not clear a world; mode 2 saves world + 1.
                if (returnState == 52) {
                    if (mode == 3) {
                        if (!checkStageClear()) {
                            game.worldSelected = true;
                        } else {
                            game.worldSelected = false;
                        }
                    } else if (mode == 2) {
                        game.saveBest(world + 1);
                    }
                }
                // Continue goes through transition state 49 to returnState; quit leaves to canvas
                // state -4.
                if (game.cursor == 1) {
                    nextState = 49;
                    return;
                }
                TangramCanvas.transitioning = false;
                TangramCanvas.nextState = -4;
                return;
            case 6:
            case 16:
                game.cursor = 2;
                return;
            default:
                return;
        }
    }

    private void restartStage() {
        // Entry action for state 48: a new random level in the same world, with the panel still
        // raised.
        frame = 0;
        restartLevel();
    }

    private void animateLoss() {
        // Frame is incremented before this runs, so the first call sees 1 and rewinds the sound
        // once.
        if (frame == 1) {
            TangramCanvas.soundPlayer.rewind();
        }
        if (frame < 10) {
            // Nine steps of 8 px lower the panel by 72 px, undoing the rise in animateWinEnter; 93
            // goes to 21 and back to 93. Effect 3 follows the panel edge.
            panelY += 8;
            game.effects[3].setPosition(64, panelY + 5);
            return;
        }
        if (game.volume > 0) {
            TangramCanvas.soundPlayer.play(1, -1);
        }
        // Returns to play directly, without updateState, so startStage does not reset the clock or
        // the score.
        currentState = 41;
        nextState = 41;
    }

    private void paintFailed(Graphics graphics) {
        graphics.setClip(0, 0, 128, 128);
        graphics.drawImage(game.dialogImages[1], 64, 44, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(14540253);
        graphics.drawString(TextStrings.failedText, 64, 48, Graphics.HCENTER | Graphics.TOP);
    }

    private void enterFailState() {
        game.clearInputFlags();
        game.setHint(3);
        frame = 0;
        // Entry action for state 49: it starts effect 3 at the panel edge, which animateWinEnter
        // then moves upward.
        game.effects[3].startAnimation(GameConstants.effectIds[3], 1, 64, panelY + 5);
    }

    private void animateWinEnter() {
        // The panel rises 8 px per frame for frames 1..9, waits through frames 10 and 11, and at
        // frame 12 moves to returnState; mode 3 hands the canvas state 6 instead.
        if (frame < 10) {
            panelY -= 8;
            game.effects[3].setPosition(64, panelY + 3);
        } else if (frame == 12) {
            if (mode == 3) {
                TangramCanvas.nextState = 6;
            } else {
                nextState = returnState;
            }
        }
    }

    private void enterWinState() {
        frame = 0;
        // The next puzzle is loaded before the panel slides down, so it appears as the panel
        // lowers.
        advanceLevel();
        game.effects[4].startAnimation(GameConstants.effectIds[4], 1, 64, panelY + 5);
    }

    private void animateWinExit() {
        // Same 72 px lowering as animateLoss, with effect 4; after it the music restarts looping
        // and play resumes.
        if (frame < 10) {
            panelY += 8;
            game.effects[4].setPosition(64, panelY + 5);
            return;
        }
        if (game.volume > 0) {
            TangramCanvas.soundPlayer.play(1, -1);
        }
        currentState = 41;
        nextState = 41;
    }

    // Checks the held piece against the target shape and the pieces already placed
    private boolean canPlacePiece() {
        // Checks every cell of the piece's bounding box; it indexes the grids directly, so it
        // relies on the piece lying within the grid, which movePieceInBounds keeps after a
        // rotation.
        for (int i = 0; i < pieces[selectedPiece].height; i++) {
            for (int j = 0; j < pieces[selectedPiece].width; j++) {
                // A filled shape cell over an empty target cell fails.
                if (pieces[selectedPiece].shape[i][j] != 0 && board[pieces[selectedPiece].y + i][pieces[selectedPiece].x + j] == 0) {
                    System.out.println(new StringBuffer().append("check false111:").append(i).append(",").append(j).toString());
                    return false;
                } else if (board[pieces[selectedPiece].y + i][pieces[selectedPiece].x + j] <= 1 || pieces[selectedPiece].shape[i][j] == 0 || pieces[selectedPiece].shape[i][j] + board[pieces[selectedPiece].y + i][pieces[selectedPiece].x + j] == 6) {
                    // A filled shape cell over a placedBoard cell already at 6 fails; for example
                    // target 2 plus a piece of value 4 reaches 6, and a second piece there is
                    // rejected.
                    if (pieces[selectedPiece].shape[i][j] != 0 && placedBoard[pieces[selectedPiece].y + i][pieces[selectedPiece].x + j] == 6) {
                        System.out.println(new StringBuffer().append("check false333:").append(i).append(",").append(j).append(",").append(pieces[selectedPiece].shape[i][j]).toString());
                        return false;
                    } else if (board[pieces[selectedPiece].y + i][pieces[selectedPiece].x + j] != placedBoard[pieces[selectedPiece].y + i][pieces[selectedPiece].x + j] && pieces[selectedPiece].shape[i][j] != 0 && pieces[selectedPiece].shape[i][j] + placedBoard[pieces[selectedPiece].y + i][pieces[selectedPiece].x + j] != 6) {
                        System.out.println("check false 444:");
                        return false;
                    }
                } else {
                    System.out.println(new StringBuffer().append("check false222:").append(i).append(",").append(j).toString());
                    return false;
                }
            }
        }
        return true;
    }

    // Free mode: only checks overlap with the pieces already placed
    private boolean canPlaceLocally() {
        // Here placedBoard starts all zeros and holds only the pieces placed so far.
        for (int i = 0; i < pieces[selectedPiece].height; i++) {
            for (int j = 0; j < pieces[selectedPiece].width; j++) {
                // A filled shape cell fails over a cell whose sum is already 5, and over any other
                // non-zero cell unless the two values add up to 5; for example 2 plus 3 fits.
                if (pieces[selectedPiece].shape[i][j] != 0 && placedBoard[pieces[selectedPiece].y + i][pieces[selectedPiece].x + j] == 5) {
                    System.out.println(new StringBuffer().append("check false:").append(i).append(",").append(j).append(",").append(pieces[selectedPiece].shape[i][j]).toString());
                    return false;
                } else if (placedBoard[pieces[selectedPiece].y + i][pieces[selectedPiece].x + j] != 0 && pieces[selectedPiece].shape[i][j] != 0 && pieces[selectedPiece].shape[i][j] + placedBoard[pieces[selectedPiece].y + i][pieces[selectedPiece].x + j] != 5) {
                    return false;
                }
            }
        }
        return true;
    }

    private void removePiece(int index) {
        System.out.println("put up!!");
        // Subtracts the whole bounding box, zeros included, at the piece's stored position and
        // shape, which is the exact inverse of placePiece for a piece that has not moved since it
        // was placed.
        for (int j = 0; j < pieces[index].height; j++) {
            for (int k = 0; k < pieces[index].width; k++) {
                placedBoard[pieces[index].y + j][pieces[index].x + k] = (byte) (placedBoard[pieces[index].y + j][pieces[index].x + k] - pieces[index].shape[j][k]);
            }
        }
    }

    private void placePiece() {
        // Adds every cell of the bounding box at the piece's current position; empty shape cells
        // add 0.
        for (int i = 0; i < pieces[selectedPiece].height; i++) {
            for (int j = 0; j < pieces[selectedPiece].width; j++) {
                placedBoard[pieces[selectedPiece].y + i][pieces[selectedPiece].x + j] = (byte) (placedBoard[pieces[selectedPiece].y + i][pieces[selectedPiece].x + j] + pieces[selectedPiece].shape[i][j]);
            }
        }
    }

    private void paintCursor(Graphics graphics) {
        // Clips the marker image to 7 by 9 pixels above the selected slot.
        graphics.setClip(slotXs[selectedPiece], 96, 7, 9);
        graphics.drawImage(game.uiImages[1], slotXs[selectedPiece], 96, Graphics.TOP | Graphics.LEFT);
    }

    public void setWorld(byte world) {
        this.world = world;
    }

    private boolean checkStageClear() {
        // Only when the world's solved flag is 1 and this level's bonus flag is not yet set: it
        // marks the level, counts it in totalScore, and saves.
        if (game.solvedFlags[world - 1] != 1 || game.bonusFlags[level - 1] == 1) {
            return false;
        }
        game.bonusFlags[level - 1] = 1;
        game.totalScore++;
        // Every tenth count completes the world: for example totalScore 20 sets this world's flag
        // to 2, sets the next world's flag to 1 when there is one, and clears all ten level flags.
        if (game.totalScore % 10 != 0) {
            game.saveProgress();
            return false;
        }
        game.solvedFlags[world - 1] = 2;
        if (world < 10) {
            game.solvedFlags[world] = 1;
        }
        game.bonusFlags = new byte[10];
        game.saveProgress();
        return true;
    }

    private void paintHud(Graphics graphics) {
        graphics.drawImage(game.uiImages[5], 100, 1, Graphics.TOP | Graphics.LEFT);
        // In mode 2 under 30 seconds, the timer box changes size by a pixel on alternate frames.
        if (mode == 2 && time < 30) {
            game.drawBox(graphics, (-(frame % 2)) + 97, (-(frame % 2)) + 11, 28 + (frame % 2) * 2, 7 + (frame % 2) * 2, 8158591, 16711680);
        } else {
            game.drawBox(graphics, 97, 11, 28, 7, 8158591, 0);
        }
        graphics.drawImage(game.uiImages[2], 5, panelY, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(game.uiImages[3], 112, panelY, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(11927538);
        // nextInt() % 2 is -1, 0 or 1, so the panel edge lines shift by up to a pixel each
        // repaint.
        int wobble = TangramCanvas.random.nextInt() % 2;
        graphics.drawLine(14, (panelY - 1) + wobble, 112, (panelY - 1) + wobble);
        graphics.drawLine(14, (panelY - 1) + wobble % 3, 112, (panelY - 1) + wobble % 3);
        paintTimer(graphics);
        graphics.setClip(0, 0, 128, 128);
        if (mode != 4) {
            if (mode == 2) {
                graphics.drawImage(game.uiImages[4], 2, 2, Graphics.TOP | Graphics.LEFT);
                game.drawBox(graphics, 6, 11, 30, 7, 16159378, 0);
            } else {
                graphics.drawImage(game.hintImages[3], 8, 2, Graphics.TOP | Graphics.LEFT);
                game.drawBox(graphics, 6, 11, 30, 7, 8158591, 0);
            }
            if (mode != 1 && mode != 4) {
                // The image for the middle box is uiImages[6] in mode 2 and uiImages[7] in mode 3.
                graphics.drawImage(game.uiImages[6 + (mode / 3)], 65, 1, Graphics.HCENTER | Graphics.TOP);
                game.drawBox(graphics, 48, 11, 35, 7, 8158591, 0);
            }
            game.drawBox(graphics, 44, 119, 40, 7, 10478662, 0);
            graphics.drawImage(game.hintImages[3], 46, 120, Graphics.TOP | Graphics.LEFT);
            // Mode 2 shows the best score at the left and the running score at the right; other
            // modes show world-level at the left, and mode 3 shows totalScore at the right.
            if (mode == 2) {
                paintDigits(graphics, game.numberSheet, 34, 12, bestScore, 5, 5, 0);
            } else {
                paintStageNumbers(graphics);
            }
            paintCount(graphics);
        }
        if (mode == 3) {
            graphics.setClip(49, 11, 35, 7);
            graphics.drawImage(game.hintImages[4], 72, 12, Graphics.TOP | Graphics.LEFT);
            paintDigits(graphics, game.numberSheet, 69, 12, game.totalScore, 5, 5, 1);
        } else if (mode == 2) {
            paintNumber(graphics, score, 78, 12);
        }
    }

    private void paintTimer(Graphics graphics) {
        // Draws mm:ss right-aligned, with two pixels at x 111 as the separator; time 125 draws 02
        // ending at 111 and 05 ending at 124.
        graphics.setColor(16777215);
        graphics.fillRect(111, 12, 1, 1);
        graphics.fillRect(111, 15, 1, 1);
        paintDigits(graphics, game.numberSheet, 124, 12, time % 60, 5, 5, 1);
        // paintDigits skips leading zeros, so a 0 is drawn separately for single-digit seconds and
        // minutes; the 5999 cap keeps minutes at two digits.
        if (time % 60 < 10) {
            paintDigits(graphics, game.numberSheet, 119, 12, 0, 5, 5, 1);
        }
        if (time / 60 < 10) {
            paintDigits(graphics, game.numberSheet, 106, 12, 0, 5, 5, 1);
        }
        paintDigits(graphics, game.numberSheet, 111, 12, time / 60, 5, 5, 1);
    }

    private void paintStageNumbers(Graphics graphics) {
        // World ends at x 18 and level at x 36, with a short line between them as a dash.
        graphics.setClip(10, 11, 30, 7);
        graphics.setColor(16777215);
        graphics.drawLine(19, 14, 23, 14);
        paintDigits(graphics, game.numberSheet, 18, 12, world, 5, 5, 1);
        paintDigits(graphics, game.numberSheet, 36, 12, level, 5, 5, 1);
    }

    private void paintCount(Graphics graphics) {
        // The world number is drawn right-aligned at the bottom box.
        paintDigits(graphics, game.numberSheet, 84, 120, world, 5, 5, 0);
    }

    private void paintNumber(Graphics graphics, int value, int x, int y) {
        paintDigits(graphics, game.numberSheet, x, y, value, 5, 5, 1);
    }

    // Draws the number right-aligned at x, one digit per clip from a digit strip
    public void paintDigits(Graphics graphics, Image image, int x, int y, int value, int digitWidth, int digitHeight, int raised) {
        // Zero is drawn on its own because the loop below does not run for 0; negative values draw
        // nothing.
        int divisor = 1;
        if (value == 0) {
            graphics.setClip(x - digitWidth, y, digitWidth, digitHeight);
            // raised 1 draws the strip one digit height higher, so the second row of the strip
            // shows through the clip.
            graphics.drawImage(image, x - digitWidth, y - (raised * digitHeight), Graphics.TOP | Graphics.LEFT);
            return;
        }
        int digit = 0;
        // Digits are drawn from least to most significant, each one digitWidth further left: 305
        // at x 124 puts 5 in 119..124, 0 in 114..119 and 3 in 109..114.
        while (value / divisor > 0) {
            graphics.setClip(x - ((digit + 1) * digitWidth), y, digitWidth, digitHeight);
            // Shifting the strip left by digit * digitWidth brings that digit's cell under the
            // clip; for 5 the strip starts at 119 - 25 = 94.
            graphics.drawImage(image, (x - ((digit + 1) * digitWidth)) - (((value / divisor) % 10) * digitWidth), y - (raised * digitHeight), Graphics.TOP | Graphics.LEFT);
            divisor *= 10;
            digit++;
        }
    }
}
