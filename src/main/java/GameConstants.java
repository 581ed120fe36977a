/**
 * Game constants and configuration values
 */
public final class GameConstants {
    /**
     * Board cell states are all negative, from -2 down to -7, so none of them equals any of the
     * tile codes declared below, which start at -1.
     */
    public static final byte stateUndefined = -2;

    public static final byte stateBlocked = -3;
    public static final byte stateEdge = -4;
    public static final byte stateOutside = -5;
    public static final byte stateFixed = -6;
    public static final byte stateLocked = -7;

    /**
     * Tile codes run -1, 0 and then 2 to 11; no tile constant here uses the value 1.
     */
    public static final byte tileEmpty = -1;
    public static final byte tileNone = 0;

    public static final byte tileSquare = 2;
    public static final byte tileTriangle = 3;

    public static final byte tileParallelogram = 4;
    public static final byte tileHalf = 5;
    public static final byte tileSide = 6;
    public static final byte tileCorner = 7;
    public static final byte tileEdgeA = 8;
    public static final byte tileEdgeB = 9;
    public static final byte tileEdgeC = 10;
    public static final byte tileEdgeD = 11;
    /**
     * Key codes lie in the range 40 to 52, which none of the tile, state or move values in this
     * class reach.
     */
    public static final byte keyLeft = 40;
    public static final byte keyRight = 41;
    public static final byte keyUp = 42;
    public static final byte keyDown = 43;
    public static final byte keyFire = 44;
    public static final byte keyConfirm = 45;
    public static final byte keyBack = 46;
    public static final byte keyMenu = 47;
    public static final byte keyRestart = 48;
    public static final byte keyHelp = 49;
    /**
     * keyEnd holds 52, the same value as keyQuit, so a comparison against either one also matches
     * the other, and a switch cannot list both as case labels.
     */
    public static final byte keyEnd = 52;

    public static final byte keyPrev = 50;
    public static final byte keyNext = 51;
    public static final byte keyQuit = 52;
    /**
     * Move directions use the even keypad digits 2, 4, 6 and 8, as listed for movement in
     * TextStrings.introText; TangramLevel.move switches on exactly these four values and ignores
     * any other, including rotateCw (10).
     */
    public static final byte moveUp = 2;
    public static final byte moveLeft = 4;
    public static final byte moveRight = 6;
    public static final byte moveDown = 8;
    public static final byte rotateCw = 10;
    /**
     * Each tileKind constant equals its own numeric suffix; the range from 3 to 21 has no constant
     * for 4 or for 6 to 10.
     */
    public static final byte tileKind3 = 3;
    public static final byte tileKind5 = 5;
    public static final byte tileKind11 = 11;
    public static final byte tileKind12 = 12;
    public static final byte tileKind13 = 13;
    public static final byte tileKind14 = 14;
    public static final byte tileKind15 = 15;
    public static final byte tileKind16 = 16;
    public static final byte tileKind17 = 17;
    public static final byte tileKind18 = 18;
    public static final byte tileKind19 = 19;
    public static final byte tileKind20 = 20;
    public static final byte tileKind21 = 21;
    /**
     * defaultTileKind is 5, the same value as tileKind5 and tileHalf.
     */
    public static final byte defaultTileKind = 5;
    /**
     * flagActive and flagDirty are the single-bit values 1 and 2, so both can be held in one int
     * by combining them with bitwise OR and tested separately with bitwise AND.
     */
    public static final byte flagActive = 1;
    public static final byte flagDirty = 2;
    /**
     * Stage values start at stageNone (0), with easy, medium and hard at 1 to 3 in rising order.
     */
    public static final int stageEasy = 1;
    public static final int stageMedium = 2;
    public static final int stageHard = 3;
    public static final int stageNone = 0;

    /**
     * Game modes are numbered consecutively from 0 to 2.
     */
    public static final byte modeFree = 0;
    public static final byte modeTimed = 1;
    public static final byte modeArcade = 2;
    /**
     * Resource names carry no file extension, and several of them contain a slash, as in
     * "menu/menu"; MapData builds its map names in the same way.
     */
    public static final String prepareScreen = "prepare";
    public static final String soundPrepareScreen = "soundprepare";
    public static final String titleScreen = "Title";
    public static final String endScreen = "end";
    public static final String menuScreen = "menu/menu";
    public static final String levelScreen = "level/level";
    public static final String gameBackground = "gameBG/back";
    public static final String nameBackground = "nameBG";
    public static final String dialogScreen = "dialog/dialog";
    public static final String loadingScreen = "loading";
    /**
     * tangramImagePath ends with a slash, so a name can be appended to it directly.
     */
    public static final String tangramImagePath = "tangram/";
    public static final String symbolImagePath = "fuhao/fuhao";
    public static final String gameUiImagePath = "gameUI/ui";
    public static final String soundPath = "sound/sound";
    public static final String loadingPath = "loading";
    public static final String scorePath = "score/score";
    public static final String numberPath = "number";
    public static final String characterPath = "charactor";
    public static final String effectPath = "effect";
    /**
     * effectIds has five entries, the same count as maxSlots.
     */
    public static final short[] effectIds = {1, 2, 3, 4, 5};
    public static final String[] emptyNames = {""};
    public static final int maxSlots = 5;
    public static final byte frameRate = 60;
    public static final String tangramName = "tangram";
    public static final int partCountOne = 1;
    public static final int partCountTwo = 2;
    public static final int partCountThree = 3;
    public static final int partCountFour = 4;
    public static final int rowLength = 36;
    public static final int columnCount = 2;
    public static final int screenHeight = 110;
    public static final int screenWidth = 2;
    public static final byte shiftAmount = 5;
    public static final short gapSmall = 0;
    public static final short gapMedium = 1;
    public static final short gapLarge = 2;
    /**
     * levelAny is 0, below the numbered levels one to four.
     */
    public static final byte levelAny = 0;
    public static final byte levelOne = 1;
    public static final byte levelTwo = 2;
    public static final byte levelThree = 3;
    public static final byte levelFour = 4;
    public static final int scoreStep = 3;
    public static final int timeLimitShort = 23;
    public static final int timeLimitLong = 24;
    public static final int timeLimitMax = 75;
    public static final int penaltyTime = 7;
    /** time limit per level **/
    public static final int[] timeTable = {420, 360, 300, 240, 180, 135, 105, 75, 60, 45};
}
