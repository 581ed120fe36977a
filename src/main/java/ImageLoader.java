import javax.microedition.lcdui.Image;

public final class ImageLoader
{
    // Loads the PNG resource "/<name>.png"; null when there is none
    public Image loadImage(String name)
    {
        try
        {
            return Image.createImage("/" + name + ".png");
        }
        catch(Exception exception)
        {
            return null;
        }
    }
}
