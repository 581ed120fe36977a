/**
 * Holds map state for one PuzzleScreen and creates its MapLoader during construction; loadMap
 * turns an index into a resource path, so 3 becomes "map/3", and returns the loader's byte grid.
 */
public final class MapData {

    PuzzleScreen game;
    public MapLoader mapLoader;
    boolean initialized = true;
    public boolean locked;
    public int[] offsets;
    public int count;

    public int[][] points;

    public MapData(PuzzleScreen game) {
        this.game = game;
        if (mapLoader == null) {
            mapLoader = new MapLoader(this);
        }
    }

    public byte[][] loadMap(int mapIndex) {
        return mapLoader.loadMap("map/" + mapIndex);
    }
}
