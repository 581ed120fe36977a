/*
 * Loads levels 1 to 10 of worlds 1 to 10 through MapData, then checks that each map exists and
 * that Solver finds a cover of it by the seven pieces.
 */
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class MapsTest {
    @Test
    public void everyLevelOfEveryWorldHasAFigureTheSevenPiecesCover() {
        Phone.mainMenu();
        MapData maps = new MapData(TangramCanvas.puzzle);
        for (int world = 1; world <= 10; world++) {
            for (int level = 1; level <= 10; level++) {
                // Worlds lie 20 map indexes apart: world 3, level 4 is (3 - 1) * 20 + 4 = 44.
                int index = (world - 1) * 20 + level;
                byte[][] board = maps.loadMap(index);
                assertNotNull("map " + index, board);
                assertNotNull("map " + index + " covered", Solver.solve(board));
            }
        }
    }
}
