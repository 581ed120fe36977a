/**
 * A movable shape on the board, selected by stage and mode.
 */
public final class TangramLevel {

    public int stage;
    public int mode;
    public int x;
    public int y;
    public int width;
    public int height;
    private int direction;
    public int rotation;
    public byte[][] shape;
    public int pieceCount;
    public int pieceSize;
    public static final byte[][] layoutParallelogram = {{0, 0, 0, 1}, {0, 0, 1, 5},
        {0, 1, 5, 5}, {1, 5, 5, 5}};
    public static final byte[][] layoutTrapezoid = {{3, 5, 5, 5, 5, 4},
        {0, 3, 5, 5, 4, 0}, {0, 0, 3, 4, 0, 0}};
    public static final byte[][] layoutSquareSlant = {{2, 0, 0, 0}, {5, 2, 0, 0},
        {5, 5, 2, 0}, {5, 5, 5, 2}};
    public static final byte[][] layoutTriangleWide = {{0, 0, 1}, {0, 1, 5},
        {1, 5, 5}, {3, 5, 5}, {0, 3, 5}, {0, 0, 3}};
    public static final byte[][] layoutTriangleLeft = {{5, 5, 5, 4},
        {5, 5, 4, 0}, {5, 4, 0, 0}, {4, 0, 0, 0}};
    public static final byte[][] layoutBigTriangle = {{0, 0, 1, 2, 0, 0},
        {0, 1, 5, 5, 2, 0}, {1, 5, 5, 5, 5, 2}};
    public static final byte[][] layoutMediumTriangle = {{3, 5, 5, 5},
        {0, 3, 5, 5}, {0, 0, 3, 5}, {0, 0, 0, 3}};
    public static final byte[][] layoutSmallTriangle = {{2, 0, 0}, {5, 2, 0},
        {5, 5, 2}, {5, 5, 4}, {5, 4, 0}, {4, 0, 0}};
    public static final byte[][] layoutStrip = {{0, 0, 0, 0, 0, 1},
        {0, 0, 0, 0, 1, 5}, {0, 0, 0, 1, 5, 5}, {0, 0, 1, 5, 5, 5},
        {0, 1, 5, 5, 5, 5}, {1, 5, 5, 5, 5, 5}};
    public static final byte[][] layoutLongBar = {{3, 5, 5, 5, 5, 5, 5, 4},
        {0, 3, 5, 5, 5, 5, 4, 0}, {0, 0, 3, 5, 5, 4, 0, 0},
        {0, 0, 0, 3, 4, 0, 0, 0}};
    public static final byte[][] layoutStairs = {{2, 0, 0, 0, 0, 0},
        {5, 2, 0, 0, 0, 0}, {5, 5, 2, 0, 0, 0}, {5, 5, 5, 2, 0, 0},
        {5, 5, 5, 5, 2, 0}, {5, 5, 5, 5, 5, 2}};
    public static final byte[][] layoutHouse = {{0, 0, 0, 1}, {0, 0, 1, 5},
        {0, 1, 5, 5}, {1, 5, 5, 5}, {3, 5, 5, 5}, {0, 3, 5, 5}, {0, 0, 3, 5},
        {0, 0, 0, 3}};
    public static final byte[][] layoutZigzag = {{5, 5, 5, 5, 5, 4},
        {5, 5, 5, 5, 4, 0}, {5, 5, 5, 4, 0, 0}, {5, 5, 4, 0, 0, 0},
        {5, 4, 0, 0, 0, 0}, {4, 0, 0, 0, 0, 0}};
    public static final byte[][] layoutArrow = {{0, 0, 0, 1, 2, 0, 0, 0},
        {0, 0, 1, 5, 5, 2, 0, 0}, {0, 1, 5, 5, 5, 5, 2, 0}, {1, 5, 5, 5, 5, 5, 5, 2}};
    public static final byte[][] layoutWedge = {{3, 5, 5, 5, 5, 5},
        {0, 3, 5, 5, 5, 5}, {0, 0, 3, 5, 5, 5}, {0, 0, 0, 3, 5, 5},
        {0, 0, 0, 0, 3, 5}, {0, 0, 0, 0, 0, 3}};
    public static final byte[][] layoutNotch = {{2, 0, 0, 0}, {5, 2, 0, 0},
        {5, 5, 2, 0}, {5, 5, 5, 2}, {5, 5, 5, 4}, {5, 5, 4, 0}, {5, 4, 0, 0},
        {4, 0, 0, 0}};
    public static final byte[][] layoutBar8 = {{0, 0, 0, 0, 0, 0, 0, 1},
        {0, 0, 0, 0, 0, 0, 1, 5}, {0, 0, 0, 0, 0, 1, 5, 5},
        {0, 0, 0, 0, 1, 5, 5, 5}, {0, 0, 0, 1, 5, 5, 5, 5},
        {0, 0, 1, 5, 5, 5, 5, 5}, {0, 1, 5, 5, 5, 5, 5, 5},
        {1, 5, 5, 5, 5, 5, 5, 5}};
    public static final byte[][] layoutLongRun = {{3, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 4}, {0, 3, 5, 5, 5, 5, 5, 5, 5, 5, 4, 0},
        {0, 0, 3, 5, 5, 5, 5, 5, 5, 4, 0, 0}, {0, 0, 0, 3, 5, 5, 5, 5, 4, 0, 0, 0},
        {0, 0, 0, 0, 3, 5, 5, 4, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 3, 4, 0, 0, 0, 0, 0}};
    public static final byte[][] layoutSquareRow = {
        {2, 0, 0, 0, 0, 0, 0, 0},
        {5, 2, 0, 0, 0, 0, 0, 0},
        {5, 5, 2, 0, 0, 0, 0, 0},
        {5, 5, 5, 2, 0, 0, 0, 0},
        {5, 5, 5, 5, 2, 0, 0, 0},
        {5, 5, 5, 5, 5, 2, 0, 0},
        {5, 5, 5, 5, 5, 5, 2, 0},
        {5, 5, 5, 5, 5, 5, 5, 2}
    };
    public static final byte[][] layoutDiagonal = {
        {0, 0, 0, 0, 0, 1},
        {0, 0, 0, 0, 1, 5},
        {0, 0, 0, 1, 5, 5},
        {0, 0, 1, 5, 5, 5},
        {0, 1, 5, 5, 5, 5},
        {1, 5, 5, 5, 5, 5},
        {3, 5, 5, 5, 5, 5},
        {0, 3, 5, 5, 5, 5},
        {0, 0, 3, 5, 5, 5},
        {0, 0, 0, 3, 5, 5},
        {0, 0, 0, 0, 3, 5},
        {0, 0, 0, 0, 0, 3}
    };
    public static final byte[][] layoutCorner = {
        {5, 5, 5, 5, 5, 5, 5, 4},
        {5, 5, 5, 5, 5, 5, 4, 0},
        {5, 5, 5, 5, 5, 4, 0, 0},
        {5, 5, 5, 5, 4, 0, 0, 0},
        {5, 5, 5, 4, 0, 0, 0, 0},
        {5, 5, 4, 0, 0, 0, 0, 0},
        {5, 4, 0, 0, 0, 0, 0, 0},
        {4, 0, 0, 0, 0, 0, 0, 0}
    };
    public static final byte[][] layoutHook = {
        {0, 0, 0, 0, 0, 1, 2, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 1, 5, 5, 2, 0, 0, 0, 0},
        {0, 0, 0, 1, 5, 5, 5, 5, 2, 0, 0, 0},
        {0, 0, 1, 5, 5, 5, 5, 5, 5, 2, 0, 0},
        {0, 1, 5, 5, 5, 5, 5, 5, 5, 5, 2, 0},
        {1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 2}
    };
    public static final byte[][] layoutSpike = {
        {3, 5, 5, 5, 5, 5, 5, 5},
        {0, 3, 5, 5, 5, 5, 5, 5},
        {0, 0, 3, 5, 5, 5, 5, 5},
        {0, 0, 0, 3, 5, 5, 5, 5},
        {0, 0, 0, 0, 3, 5, 5, 5},
        {0, 0, 0, 0, 0, 3, 5, 5},
        {0, 0, 0, 0, 0, 0, 3, 5},
        {0, 0, 0, 0, 0, 0, 0, 3}
    };
    public static final byte[][] layoutChevron = {
        {2, 0, 0, 0, 0, 0},
        {5, 2, 0, 0, 0, 0},
        {5, 5, 2, 0, 0, 0},
        {5, 5, 5, 2, 0, 0},
        {5, 5, 5, 5, 2, 0},
        {5, 5, 5, 5, 5, 2},
        {5, 5, 5, 5, 5, 4},
        {5, 5, 5, 5, 4, 0},
        {5, 5, 5, 4, 0, 0},
        {5, 5, 4, 0, 0, 0},
        {5, 4, 0, 0, 0, 0},
        {4, 0, 0, 0, 0, 0}
    };
    public static final byte[][] layoutKite = {
        {0, 0, 0, 1, 5, 5, 5, 4},
        {0, 0, 1, 5, 5, 5, 4, 0},
        {0, 1, 5, 5, 5, 4, 0, 0},
        {1, 5, 5, 5, 4, 0, 0, 0}
    };
    public static final byte[][] layoutCross = {
        {3, 5, 5, 5, 5, 5, 2, 0, 0},
        {0, 3, 5, 5, 5, 5, 5, 2, 0},
        {0, 0, 3, 5, 5, 5, 5, 5, 2}
    };
    public static final byte[][] layoutPair = {
        {2, 0, 0, 0},
        {5, 2, 0, 0},
        {5, 5, 2, 0},
        {5, 5, 5, 2},
        {3, 5, 5, 5},
        {0, 3, 5, 5},
        {0, 0, 3, 5},
        {0, 0, 0, 3}
    };
    public static final byte[][] layoutFan = {
        {0, 0, 1},
        {0, 1, 5},
        {1, 5, 5},
        {5, 5, 5},
        {5, 5, 5},
        {5, 5, 5},
        {5, 5, 4},
        {5, 4, 0},
        {4, 0, 0}
    };
    public static final byte[][] layoutBlock = {
        {5, 5, 5, 5},
        {5, 5, 5, 5},
        {5, 5, 5, 5},
        {5, 5, 5, 5}
    };
    public static final byte[][] layoutBase = {
        {0, 0, 1, 2, 0, 0},
        {0, 1, 5, 5, 2, 0},
        {1, 5, 5, 5, 5, 2},
        {3, 5, 5, 5, 5, 4},
        {0, 3, 5, 5, 4, 0},
        {0, 0, 3, 4, 0, 0}
    };

    public TangramLevel(int stage, int initialX, int initialY) {
        this.stage = stage;
        this.mode = 1;
        setRotation(0);
        setPosition(initialX, initialY);
        selectShape();
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setPosition(int newX, int newY) {
        this.x = newX;
        this.y = newY;
    }

    public void setDirection(int newDirection) {
        this.direction = newDirection;
    }

    public void move() {
        switch (direction) {
            case GameConstants.moveUp:
                if (this.y > 0) {
                    this.y--;
                }
                break;
            case GameConstants.moveLeft:
                if (this.x > 0) {
                    this.x--;
                }
                break;
            case GameConstants.moveRight:
                if (this.x + this.width < 25) {
                    this.x++;
                }
                break;
            case GameConstants.moveDown:
                if (this.y + this.height < 22) {
                    this.y++;
                }
                break;
            default:
                break;
        }
    }

    public void selectShape() {
        switch (this.stage) {
            case 1:
            case 2:
                switch (this.mode) {
                    case 1:
                        this.shape = layoutBar8;
                        this.pieceCount = 5;
                        this.pieceSize = 5;
                        break;
                    case 2:
                        this.shape = layoutLongRun;
                        this.pieceCount = 6;
                        this.pieceSize = 2;
                        break;
                    case 3:
                        this.shape = layoutSquareRow;
                        this.pieceCount = 3;
                        this.pieceSize = 5;
                        break;
                    case 4:
                        this.shape = layoutDiagonal;
                        this.pieceCount = 3;
                        this.pieceSize = 6;
                        break;
                    case 5:
                        this.shape = layoutCorner;
                        this.pieceCount = 2;
                        this.pieceSize = 3;
                        break;
                    case 6:
                        this.shape = layoutHook;
                        this.pieceCount = 6;
                        this.pieceSize = 3;
                        break;
                    case 7:
                        this.shape = layoutSpike;
                        this.pieceCount = 5;
                        this.pieceSize = 3;
                        break;
                    case 8:
                        this.shape = layoutChevron;
                        this.pieceCount = 2;
                        this.pieceSize = 6;
                        break;
                }
                break;
            case 3:
                switch (this.mode) {
                    case 1:
                        this.shape = layoutKite;
                        this.pieceCount = 4;
                        this.pieceSize = 2;
                        break;
                    case 2:
                        this.shape = layoutCross;
                        this.pieceCount = 4;
                        this.pieceSize = 1;
                        break;
                    case 3:
                        this.shape = layoutPair;
                        this.pieceCount = 2;
                        this.pieceSize = 4;
                        break;
                    case 4:
                        this.shape = layoutFan;
                        this.pieceCount = 2;
                        this.pieceSize = 4;
                        break;
                }
                break;
            case 4:
                switch (this.mode) {
                    case 1:
                        this.shape = layoutStrip;
                        this.pieceCount = 3;
                        this.pieceSize = 3;
                        break;
                    case 2:
                        this.shape = layoutLongBar;
                        this.pieceCount = 4;
                        this.pieceSize = 1;
                        break;
                    case 3:
                        this.shape = layoutStairs;
                        this.pieceCount = 2;
                        this.pieceSize = 3;
                        break;
                    case 4:
                        this.shape = layoutHouse;
                        this.pieceCount = 2;
                        this.pieceSize = 4;
                        break;
                    case 5:
                        this.shape = layoutZigzag;
                        this.pieceCount = 2;
                        this.pieceSize = 2;
                        break;
                    case 6:
                        this.shape = layoutArrow;
                        this.pieceCount = 4;
                        this.pieceSize = 2;
                        break;
                    case 7:
                        this.shape = layoutWedge;
                        this.pieceCount = 3;
                        this.pieceSize = 2;
                        break;
                    case 8:
                        this.shape = layoutNotch;
                        this.pieceCount = 1;
                        this.pieceSize = 4;
                        break;
                }
                break;
            case 5:
                switch (this.mode) {
                    case 1:
                        this.shape = layoutBlock;
                        this.pieceCount = 2;
                        this.pieceSize = 2;
                        break;
                    case 2:
                        this.shape = layoutBase;
                        this.pieceCount = 3;
                        this.pieceSize = 3;
                        break;
                }
                break;

            case 6:
            case 7:
                switch (this.mode) {
                    case 1:
                        this.shape = layoutParallelogram;
                        this.pieceCount = 2;
                        this.pieceSize = 2;
                        break;
                    case 2:
                        this.shape = layoutTrapezoid;
                        this.pieceCount = 3;
                        this.pieceSize = 1;
                        break;
                    case 3:
                        this.shape = layoutSquareSlant;
                        this.pieceCount = 1;
                        this.pieceSize = 2;
                        break;
                    case 4:
                        this.shape = layoutTriangleWide;
                        this.pieceCount = 1;
                        this.pieceSize = 3;
                        break;
                    case 5:
                        this.shape = layoutTriangleLeft;
                        this.pieceCount = 1;
                        this.pieceSize = 1;
                        break;
                    case 6:
                        this.shape = layoutBigTriangle;
                        this.pieceCount = 3;
                        this.pieceSize = 1;
                        break;
                    case 7:
                        this.shape = layoutMediumTriangle;
                        this.pieceCount = 2;
                        this.pieceSize = 1;
                        break;
                    case 8:
                        this.shape = layoutSmallTriangle;
                        this.pieceCount = 1;
                        this.pieceSize = 3;
                        break;
                }
                break;
            default:
                break;
        }
        this.width = this.shape[0].length;
        this.height = this.shape.length;
    }
}
