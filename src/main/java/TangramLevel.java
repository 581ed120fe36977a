/**
 * A movable shape on the board, selected by kind and orientation.
 */
public final class TangramLevel {

    /**
     * kind picks the group of layout tables in selectShape: kinds 1 and 2 share one group, kinds
     * 3, 4 and 5 each have their own, and kinds 6 and 7 share another; any other value matches no
     * case.
     */
    public int kind;
    /**
     * orientation picks a table within the kind's group and is 1-based: 1 to 8 for kinds 1, 2, 4,
     * 6 and 7, 1 to 4 for kind 3, and 1 to 2 for kind 5. Changing it has no effect until
     * selectShape runs again.
     */
    public int orientation;
    /**
     * x and y give the piece's top-left cell on the board; move keeps them from dropping below 0
     * and keeps x + width and y + height from growing past the board's column and row counts.
     */
    public int x;
    public int y;
    /**
     * width and height are copied from the current shape by selectShape (column count of row 0,
     * and row count), and move reads them for its right and bottom limits.
     */
    public int width;
    public int height;
    /**
     * Written only through setDirection and read only by move; it holds 0 until set, which move
     * treats as no movement.
     */
    private int direction;
    public int status;
    /**
     * Refers to one of the shared static tables below, not a copy, so writing into its cells would
     * change that layout for every piece that uses it.
     */
    public byte[][] shape;
    /**
     * centerX is a column index and centerY a row index into shape, set together with each table,
     * and in every case they fall inside it; layoutHook, for example, has 6 rows by 12 columns and
     * gets column 6, row 3.
     */
    public int centerX;
    public int centerY;
    /**
     * Every layout is a rectangle of cell values from 0 to 5 whose rows all have the same length,
     * which selectShape relies on because it takes width from row 0 alone. The arrays are final
     * only as references, so their cells can still be written. This table is 4 by 4 and serves
     * kinds 6 and 7 at orientation 1.
     */
    public static final byte[][] layoutParallelogram = {{0, 0, 0, 1}, {0, 0, 1, 5},
        {0, 1, 5, 5}, {1, 5, 5, 5}};
    /**
     * 3 rows by 6 columns; kinds 6 and 7, orientation 2.
     */
    public static final byte[][] layoutTrapezoid = {{3, 5, 5, 5, 5, 4},
        {0, 3, 5, 5, 4, 0}, {0, 0, 3, 4, 0, 0}};
    /**
     * 4 by 4; kinds 6 and 7, orientation 3.
     */
    public static final byte[][] layoutSquareSlant = {{2, 0, 0, 0}, {5, 2, 0, 0},
        {5, 5, 2, 0}, {5, 5, 5, 2}};
    /**
     * 6 rows by 3 columns; kinds 6 and 7, orientation 4.
     */
    public static final byte[][] layoutTriangleWide = {{0, 0, 1}, {0, 1, 5},
        {1, 5, 5}, {3, 5, 5}, {0, 3, 5}, {0, 0, 3}};
    /**
     * 4 by 4; kinds 6 and 7, orientation 5.
     */
    public static final byte[][] layoutTriangleLeft = {{5, 5, 5, 4},
        {5, 5, 4, 0}, {5, 4, 0, 0}, {4, 0, 0, 0}};
    /**
     * 3 rows by 6 columns; kinds 6 and 7, orientation 6.
     */
    public static final byte[][] layoutBigTriangle = {{0, 0, 1, 2, 0, 0},
        {0, 1, 5, 5, 2, 0}, {1, 5, 5, 5, 5, 2}};
    /**
     * 4 by 4; kinds 6 and 7, orientation 7.
     */
    public static final byte[][] layoutMediumTriangle = {{3, 5, 5, 5},
        {0, 3, 5, 5}, {0, 0, 3, 5}, {0, 0, 0, 3}};
    /**
     * 6 rows by 3 columns; kinds 6 and 7, orientation 8.
     */
    public static final byte[][] layoutSmallTriangle = {{2, 0, 0}, {5, 2, 0},
        {5, 5, 2}, {5, 5, 4}, {5, 4, 0}, {4, 0, 0}};
    /**
     * 6 by 6; kind 4 at orientation 1, the table every new kind-4 piece starts with.
     */
    public static final byte[][] layoutStrip = {{0, 0, 0, 0, 0, 1},
        {0, 0, 0, 0, 1, 5}, {0, 0, 0, 1, 5, 5}, {0, 0, 1, 5, 5, 5},
        {0, 1, 5, 5, 5, 5}, {1, 5, 5, 5, 5, 5}};
    /**
     * 4 rows by 8 columns; kind 4, orientation 2.
     */
    public static final byte[][] layoutLongBar = {{3, 5, 5, 5, 5, 5, 5, 4},
        {0, 3, 5, 5, 5, 5, 4, 0}, {0, 0, 3, 5, 5, 4, 0, 0},
        {0, 0, 0, 3, 4, 0, 0, 0}};
    /**
     * 6 by 6; kind 4, orientation 3.
     */
    public static final byte[][] layoutStairs = {{2, 0, 0, 0, 0, 0},
        {5, 2, 0, 0, 0, 0}, {5, 5, 2, 0, 0, 0}, {5, 5, 5, 2, 0, 0},
        {5, 5, 5, 5, 2, 0}, {5, 5, 5, 5, 5, 2}};
    /**
     * 8 rows by 4 columns; kind 4, orientation 4.
     */
    public static final byte[][] layoutHouse = {{0, 0, 0, 1}, {0, 0, 1, 5},
        {0, 1, 5, 5}, {1, 5, 5, 5}, {3, 5, 5, 5}, {0, 3, 5, 5}, {0, 0, 3, 5},
        {0, 0, 0, 3}};
    /**
     * 6 by 6; kind 4, orientation 5.
     */
    public static final byte[][] layoutZigzag = {{5, 5, 5, 5, 5, 4},
        {5, 5, 5, 5, 4, 0}, {5, 5, 5, 4, 0, 0}, {5, 5, 4, 0, 0, 0},
        {5, 4, 0, 0, 0, 0}, {4, 0, 0, 0, 0, 0}};
    /**
     * 4 rows by 8 columns; kind 4, orientation 6.
     */
    public static final byte[][] layoutArrow = {{0, 0, 0, 1, 2, 0, 0, 0},
        {0, 0, 1, 5, 5, 2, 0, 0}, {0, 1, 5, 5, 5, 5, 2, 0}, {1, 5, 5, 5, 5, 5, 5, 2}};
    /**
     * 6 by 6; kind 4, orientation 7.
     */
    public static final byte[][] layoutWedge = {{3, 5, 5, 5, 5, 5},
        {0, 3, 5, 5, 5, 5}, {0, 0, 3, 5, 5, 5}, {0, 0, 0, 3, 5, 5},
        {0, 0, 0, 0, 3, 5}, {0, 0, 0, 0, 0, 3}};
    /**
     * 8 rows by 4 columns; kind 4, orientation 8.
     */
    public static final byte[][] layoutNotch = {{2, 0, 0, 0}, {5, 2, 0, 0},
        {5, 5, 2, 0}, {5, 5, 5, 2}, {5, 5, 5, 4}, {5, 5, 4, 0}, {5, 4, 0, 0},
        {4, 0, 0, 0}};
    /**
     * 8 by 8; kinds 1 and 2 at orientation 1, the starting table for both kinds.
     */
    public static final byte[][] layoutBar8 = {{0, 0, 0, 0, 0, 0, 0, 1},
        {0, 0, 0, 0, 0, 0, 1, 5}, {0, 0, 0, 0, 0, 1, 5, 5},
        {0, 0, 0, 0, 1, 5, 5, 5}, {0, 0, 0, 1, 5, 5, 5, 5},
        {0, 0, 1, 5, 5, 5, 5, 5}, {0, 1, 5, 5, 5, 5, 5, 5},
        {1, 5, 5, 5, 5, 5, 5, 5}};
    /**
     * 6 rows by 12 columns; kinds 1 and 2, orientation 2.
     */
    public static final byte[][] layoutLongRun = {{3, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            5, 4}, {0, 3, 5, 5, 5, 5, 5, 5, 5, 5, 4, 0},
        {0, 0, 3, 5, 5, 5, 5, 5, 5, 4, 0, 0}, {0, 0, 0, 3, 5, 5, 5, 5, 4, 0, 0, 0},
        {0, 0, 0, 0, 3, 5, 5, 4, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 3, 4, 0, 0, 0, 0, 0}};
    /**
     * 8 by 8; kinds 1 and 2, orientation 3.
     */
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
    /**
     * 12 rows by 6 columns; kinds 1 and 2, orientation 4.
     */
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
    /**
     * 8 by 8; kinds 1 and 2, orientation 5.
     */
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
    /**
     * 6 rows by 12 columns, the widest table; kinds 1 and 2, orientation 6.
     */
    public static final byte[][] layoutHook = {
        {0, 0, 0, 0, 0, 1, 2, 0, 0, 0, 0, 0},
        {0, 0, 0, 0, 1, 5, 5, 2, 0, 0, 0, 0},
        {0, 0, 0, 1, 5, 5, 5, 5, 2, 0, 0, 0},
        {0, 0, 1, 5, 5, 5, 5, 5, 5, 2, 0, 0},
        {0, 1, 5, 5, 5, 5, 5, 5, 5, 5, 2, 0},
        {1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 2}
    };
    /**
     * 8 by 8; kinds 1 and 2, orientation 7.
     */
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
    /**
     * 12 rows by 6 columns; kinds 1 and 2, orientation 8.
     */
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
    /**
     * 4 rows by 8 columns; kind 3 at orientation 1, its starting table.
     */
    public static final byte[][] layoutKite = {
        {0, 0, 0, 1, 5, 5, 5, 4},
        {0, 0, 1, 5, 5, 5, 4, 0},
        {0, 1, 5, 5, 5, 4, 0, 0},
        {1, 5, 5, 5, 4, 0, 0, 0}
    };
    /**
     * 3 rows by 9 columns; kind 3, orientation 2.
     */
    public static final byte[][] layoutCross = {
        {3, 5, 5, 5, 5, 5, 2, 0, 0},
        {0, 3, 5, 5, 5, 5, 5, 2, 0},
        {0, 0, 3, 5, 5, 5, 5, 5, 2}
    };
    /**
     * 8 rows by 4 columns; kind 3, orientation 3.
     */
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
    /**
     * 9 rows by 3 columns; kind 3, orientation 4.
     */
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
    /**
     * 4 by 4 with every cell 5; kind 5 at orientation 1.
     */
    public static final byte[][] layoutBlock = {
        {5, 5, 5, 5},
        {5, 5, 5, 5},
        {5, 5, 5, 5},
        {5, 5, 5, 5}
    };
    /**
     * 6 by 6; kind 5, orientation 2.
     */
    public static final byte[][] layoutBase = {
        {0, 0, 1, 2, 0, 0},
        {0, 1, 5, 5, 2, 0},
        {1, 5, 5, 5, 5, 2},
        {3, 5, 5, 5, 5, 4},
        {0, 3, 5, 5, 4, 0},
        {0, 0, 3, 4, 0, 0}
    };

    /**
     * Builds a piece of the given kind at the given top-left cell. Because orientation starts at
     * 1, the piece takes the first table of its group; kind 4 at (0, 0), for example, gets
     * layoutStrip with width 6, height 6 and center (3, 3). If kind is outside 1 to 7, selectShape
     * finds no table, and reading shape[0] on the still-null shape throws NullPointerException.
     */
    public TangramLevel(int kind, int initialX, int initialY) {
        this.kind = kind;
        this.orientation = 1;
        setStatus(0);
        setPosition(initialX, initialY);
        // This call must come last, since width, height and the center stay 0 until it runs.
        selectShape();
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPosition(int newX, int newY) {
        this.x = newX;
        this.y = newY;
    }

    /**
     * Only stores the direction for later move calls; it does not move the piece itself.
     */
    public void setDirection(int newDirection) {
        this.direction = newDirection;
    }

    /**
     * Shifts the piece one cell in the stored direction and does nothing when that step would
     * leave the board. With width 6 and x = PuzzleScreen.BOARD_COLS - 6, for example, x + width
     * already equals BOARD_COLS, so a right move leaves x unchanged. Only the bounding rectangle
     * is checked, not the cell values or any other piece.
     */
    public void move() {
        switch (direction) {
            case GameConstants.moveUp:
                // The test runs before the decrement, so y stops at 0 rather than going negative.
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
                // The strict less-than leaves x + width at most BOARD_COLS after the step, so the
                // piece's last column stays on the board.
                if (this.x + this.width < PuzzleScreen.BOARD_COLS) {
                    this.x++;
                }
                break;
            case GameConstants.moveDown:
                if (this.y + this.height < PuzzleScreen.BOARD_ROWS) {
                    this.y++;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Points shape at a static table chosen first by kind and then by orientation, and sets
     * centerX and centerY to match; call it after changing kind or orientation so that width,
     * height and center agree. When no inner case matches, such as orientation 5 for kind 3, shape
     * and the center keep their previous values and width and height are recomputed from that old
     * shape.
     */
    public void selectShape() {
        switch (this.kind) {
            // Kinds 1 and 2 fall through to the same eight tables, so two pieces of these kinds
            // with equal orientation share one array.
            case 1:
            case 2:
                switch (this.orientation) {
                    case 1:
                        this.shape = layoutBar8;
                        this.centerX = 5;
                        this.centerY = 5;
                        break;
                    case 2:
                        this.shape = layoutLongRun;
                        this.centerX = 6;
                        this.centerY = 2;
                        break;
                    case 3:
                        this.shape = layoutSquareRow;
                        this.centerX = 3;
                        this.centerY = 5;
                        break;
                    case 4:
                        this.shape = layoutDiagonal;
                        this.centerX = 3;
                        this.centerY = 6;
                        break;
                    case 5:
                        this.shape = layoutCorner;
                        this.centerX = 2;
                        this.centerY = 3;
                        break;
                    case 6:
                        this.shape = layoutHook;
                        this.centerX = 6;
                        this.centerY = 3;
                        break;
                    case 7:
                        this.shape = layoutSpike;
                        this.centerX = 5;
                        this.centerY = 3;
                        break;
                    case 8:
                        this.shape = layoutChevron;
                        this.centerX = 2;
                        this.centerY = 6;
                        break;
                }
                break;
            case 3:
                switch (this.orientation) {
                    case 1:
                        this.shape = layoutKite;
                        this.centerX = 4;
                        this.centerY = 2;
                        break;
                    case 2:
                        this.shape = layoutCross;
                        this.centerX = 4;
                        this.centerY = 1;
                        break;
                    case 3:
                        this.shape = layoutPair;
                        this.centerX = 2;
                        this.centerY = 4;
                        break;
                    case 4:
                        this.shape = layoutFan;
                        this.centerX = 2;
                        this.centerY = 4;
                        break;
                }
                break;
            case 4:
                switch (this.orientation) {
                    case 1:
                        this.shape = layoutStrip;
                        this.centerX = 3;
                        this.centerY = 3;
                        break;
                    case 2:
                        this.shape = layoutLongBar;
                        this.centerX = 4;
                        this.centerY = 1;
                        break;
                    case 3:
                        this.shape = layoutStairs;
                        this.centerX = 2;
                        this.centerY = 3;
                        break;
                    case 4:
                        this.shape = layoutHouse;
                        this.centerX = 2;
                        this.centerY = 4;
                        break;
                    case 5:
                        this.shape = layoutZigzag;
                        this.centerX = 2;
                        this.centerY = 2;
                        break;
                    case 6:
                        this.shape = layoutArrow;
                        this.centerX = 4;
                        this.centerY = 2;
                        break;
                    case 7:
                        this.shape = layoutWedge;
                        this.centerX = 3;
                        this.centerY = 2;
                        break;
                    case 8:
                        this.shape = layoutNotch;
                        this.centerX = 1;
                        this.centerY = 4;
                        break;
                }
                break;
            // Kind 5 has only two orientations; any higher value leaves the previous table in
            // place.
            case 5:
                switch (this.orientation) {
                    case 1:
                        this.shape = layoutBlock;
                        this.centerX = 2;
                        this.centerY = 2;
                        break;
                    case 2:
                        this.shape = layoutBase;
                        this.centerX = 3;
                        this.centerY = 3;
                        break;
                }
                break;

            // Kinds 6 and 7 likewise share one set of eight tables.
            case 6:
            case 7:
                switch (this.orientation) {
                    case 1:
                        this.shape = layoutParallelogram;
                        this.centerX = 2;
                        this.centerY = 2;
                        break;
                    case 2:
                        this.shape = layoutTrapezoid;
                        this.centerX = 3;
                        this.centerY = 1;
                        break;
                    case 3:
                        this.shape = layoutSquareSlant;
                        this.centerX = 1;
                        this.centerY = 2;
                        break;
                    case 4:
                        this.shape = layoutTriangleWide;
                        this.centerX = 1;
                        this.centerY = 3;
                        break;
                    case 5:
                        this.shape = layoutTriangleLeft;
                        this.centerX = 1;
                        this.centerY = 1;
                        break;
                    case 6:
                        this.shape = layoutBigTriangle;
                        this.centerX = 3;
                        this.centerY = 1;
                        break;
                    case 7:
                        this.shape = layoutMediumTriangle;
                        this.centerX = 2;
                        this.centerY = 1;
                        break;
                    case 8:
                        this.shape = layoutSmallTriangle;
                        this.centerX = 1;
                        this.centerY = 3;
                        break;
                }
                break;
            default:
                break;
        }
        // Width comes from row 0 alone, which is correct only because every row of each table has
        // the same length; layoutFan, for example, gives width 3 and height 9.
        this.width = this.shape[0].length;
        this.height = this.shape.length;
    }
}
