/** Finds where the seven pieces cover a board, trying each place with the game's own PuzzleScreen.canPlacePiece. */
public class Solver {
    /**
     * Piece type for each of the seven piece indexes.
     */
    private static final int[] TYPES = {1, 4, 7, 5, 6, 3, 2};
    /**
     * Orientation count per piece type, indexed by type - 1: type 3 has four, type 5 has two, and
     * every other type has eight.
     */
    private static final int[] MODES = {8, 8, 4, 8, 2, 8, 8};

    /**
     * A PuzzleScreen of its own over the live puzzle's game, whose board, placedBoard and pieces
     * are replaced by this search's own through reflection.
     */
    private final PuzzleScreen screen = new PuzzleScreen(TangramCanvas.puzzle.game);
    private final byte[][] board;
    /**
     * Copy of the 22 by 25 board that placePiece and removePiece write into, and a cell counts as
     * covered once it holds 6.
     */
    private final byte[][] placed = new byte[22][25];
    private final TangramLevel[] pieces = new TangramLevel[7];
    private final int[][] moves = new int[7][];

    private Solver(byte[][] board) {
        this.board = board;
        for (int i = 0; i < 22; i++) System.arraycopy(board[i], 0, placed[i], 0, 25);
        for (int i = 0; i < 7; i++) pieces[i] = new TangramLevel(TYPES[i], 8, 6);
        Phone.set(screen, "board", board);
        Phone.set(screen, "placedBoard", placed);
        Phone.set(screen, "pieces", pieces);
    }

    /** The moves {piece, mode, x, y} in the order they are put down, or null when the pieces can't cover the board. */
    public static int[][] solve(byte[][] board) {
        Solver solver = new Solver(board);
        return solver.search(0) ? solver.moves : null;
    }

    /**
     * Depth-first search in which depth is the number of pieces already put down and also the next
     * slot in moves.
     */
    private boolean search(int depth) {
        int row = -1, col = -1;
        // Scans row by row for the first figure cell not yet covered; any cover must put some
        // piece on it, so only places over that cell are tried.
        for (int i = 0; i < 22 * 25 && row < 0; i++) {
            if (board[i / 25][i % 25] != 0 && placed[i / 25][i % 25] != 6) {
                row = i / 25;
                col = i % 25;
            }
        }
        // With every cell covered, the search succeeds only when all seven pieces are down.
        if (row < 0) return depth == 7;
        for (int p = 0; p < 7; p++) {
            if (pieces[p].status == 2) continue;
            TangramLevel piece = pieces[p];
            for (int mode = 1; mode <= MODES[TYPES[p] - 1]; mode++) {
                piece.orientation = mode;
                piece.selectShape();
                // Tries every offset that keeps the piece on the grid with the target cell inside
                // its box; a piece 3 high with row 5 tries y = 3, 4, 5.
                for (int y = Math.max(0, row - piece.height + 1); y <= row && y + piece.height <= 22; y++) {
                    for (int x = Math.max(0, col - piece.width + 1); x <= col && x + piece.width <= 25; x++) {
                        // Skips offsets where the shape is empty at the target cell, since the
                        // piece would not cover it there.
                        if (piece.shape[row - y][col - x] == 0) continue;
                        piece.setPosition(x, y);
                        Phone.set(screen, "selectedPiece", Integer.valueOf(p));
                        // selectedPiece points at this piece, so the game's own rule decides
                        // whether the place is allowed.
                        if (!((Boolean) Phone.call(screen, "canPlacePiece", new Class[0], new Object[0])).booleanValue()) continue;
                        Phone.call(screen, "placePiece", new Class[0], new Object[0]);
                        piece.status = 2;
                        moves[depth] = new int[] {p, mode, x, y};
                        // Returning at once leaves moves holding the winning path.
                        if (search(depth + 1)) return true;
                        // Undoes the place so that sibling tries see the board as it was before
                        // it.
                        piece.status = 0;
                        Phone.call(screen, "removePiece", new Class[] {int.class}, new Object[] {Integer.valueOf(p)});
                    }
                }
            }
        }
        return false;
    }
}
