/*
 * Reads a level resource, named by path plus ".sce", into a byte grid the size of the PuzzleScreen
 * board. As a side effect it fills the shared MapData with a lock flag, a point count and scaled
 * point coordinates. loadMap returns null when the resource is missing or reading fails.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class MapLoader
{
  private MapData   mapData;
  public  int[][]   points;

  public MapLoader(MapData mapData)
  {
      this.mapData = mapData;
  }
  
  public byte[][] loadMap(String path)
  {
      try
      {
          InputStream inputStream = getClass().getResourceAsStream(path + ".sce");
          DataInputStream dataInputStream = new DataInputStream(inputStream);
          byte[][] map = new byte[PuzzleScreen.BOARD_ROWS][PuzzleScreen.BOARD_COLS];
          
          // The stream and grid are built before this check; a missing resource sets locked to
          // false and returns null.
          if(inputStream == null)
          {
              System.out.println(path + ".sce not exist!");
              mapData.locked = false;
              return null;
          }
          mapData.locked = true;
          // Two header ints are read and discarded before the row-major grid bytes.
          dataInputStream.readInt();
          dataInputStream.readInt();
          for(int y = 0; y < PuzzleScreen.BOARD_ROWS; y++)
          {
              for(int x = 0; x < PuzzleScreen.BOARD_COLS; x++)
              {
                  map[y][x] = dataInputStream.readByte();
              }
          }
          mapData.count = dataInputStream.readShort();
          System.out.println("point Num:" + mapData.count);
          mapData.points = new int[mapData.count][2];
          for(int i = 0; i < mapData.count; i++) 
          {
              // Stored values are integer-divided by 16, scaled by 3 and offset, e.g. a stored x
              // of 160 gives 160 / 16 * 3 + 23 = 53.
              mapData.points[i][0] = dataInputStream.readShort() / 16 * 3 + 23;
              mapData.points[i][1] = dataInputStream.readShort() / 16 * 3 + 24;
          }
          inputStream.close();
          return map;
      }
      catch(Exception exception)
      {
          exception.printStackTrace();
      }
      return null;
  }
}
