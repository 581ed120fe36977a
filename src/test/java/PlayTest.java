/*
 * In arcade level 1, a piece put at the top-left corner stays held and star returns it to the
 * tray. The solver's first move then places a piece, and hash clears it so placedBoard again
 * equals the board.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayTest {
    /**
     * Number of pieces the puzzle counts as put down, read by reflection.
     */
    private static int placed() {
        return ((Integer) Phone.get(TangramCanvas.puzzle, "placedCount")).intValue();
    }

    @Test
    public void offFigureIsRefusedStarReturnsAndHashClears() {
        Phone phone = Phone.mainMenu();
        phone.playArcade();
        // The top-left corner is off level 1's figure, so this put leaves the piece held at status
        // 1.
        phone.put(0, 1, 0, 0);
        phone.frame();
        assertEquals(1, phone.piece(0).status);
        phone.key('*');
        assertEquals(0, phone.piece(0).status);
        byte[][] board = (byte[][]) Phone.get(TangramCanvas.puzzle, "board");
        int[] move = Solver.solve(board)[0];
        phone.put(move[0], move[1], move[2], move[3]);
        phone.frame();
        assertEquals(2, phone.piece(move[0]).status);
        assertEquals(1, placed());
        phone.key('#');
        assertEquals(0, placed());
        assertEquals(0, phone.piece(move[0]).status);
        // After the clear, no covered cells remain in placedBoard.
        assertArrayEquals(board, (byte[][]) Phone.get(TangramCanvas.puzzle, "placedBoard"));
    }
}
