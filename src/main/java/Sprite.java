/*
 * Drives one on-screen effect for a PuzzleScreen: floating outlined text, movement toward one of
 * two fixed screen points, or a frame sequence from an AnimationBank. A start method sets state
 * and its counters. update advances one tick per call and sets state back to 0 when the effect
 * ends. draw renders text or animation frames, shifted by the given offsets. The moving states
 * update the position but draw nothing.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Sprite 
{
    /**
     * Serves both as the text's upward step in pixels per tick and as the multiplier for its
     * lifetime: 3 * 2 gives 6 ticks, a 12 pixel rise in all.
     */
    private final byte maxTicks = 2;
    // 0 idle, 1 and 2 moving, 3 floating text, 4 animation
    public byte            state;
    PuzzleScreen           canvas;
    private byte           totalFrames;
    private String         text;
    private int            posX;
    private int            posY;
    private int            textColor;
    private byte           frameLeft;
    private AnimationBank  sprites;
    private int            animType;
    private int            animIndex;
    private short          frameCounter;
    private int            frameCount;
    private short          currentFrame;
    private int            startX;
    private int            startY;

	public Sprite(AnimationBank animationBank, PuzzleScreen gameCanvas)
    {
        canvas = gameCanvas;
        state = 0;
        sprites  = animationBank;
    }
    
    public void showText(String message, int x, int y, int color, boolean visible)
    {
        // Overwriting state replaces whatever effect was running.
        state = 3;
        text = message;
        posX = x;
        posY = y;
        textColor = color;
        totalFrames = 3 * maxTicks;
        frameLeft   = totalFrames;
    }
    
    public void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    }
    
    public void startAnimation(short animId, int first, int x, int y)
    {
        state = 4;
        // The id resolves to a bank type and first to a sequence in it; that sequence's length
        // decides when update ends the animation.
        animType = sprites.indexOfId(animId);
        System.out.println(animType + "animation typeIndex reset:" + first);
        animIndex = sprites.indexOfSequence(animType, first);
        frameCount = sprites.getSequenceLength(animType, animIndex);
        frameCounter = 0;
        currentFrame = 0;
        posX = x;
        posY = y;
    }
    
    public void startMove(short what, int toX, int toY)
    {
        // Values of what other than 1 or 2 leave state unchanged, but the counters and positions
        // are still reset.
        if(what == 1)
          state = 1;
        else
        if(what == 2)
          state = 2;
        frameCounter = 0;
        currentFrame = 0;
        posX = toX;
        posY = toY;
        startX = toX;
        startY = toY;
        totalFrames = 5;
        frameLeft   = totalFrames;
    }

    public void update()
    {
        if(state == 3)
        {
            if(frameLeft == 0)
              state = 0;
            else
            {
                posY -= maxTicks;
                frameLeft--;
            }
        } else
        if(state == 4)
        {
            frameCounter++;
            currentFrame = sprites.findPartIndex(animType, animIndex, frameCounter);
            // The animation ends once findPartIndex reaches the last frame index, frameCount - 1.
            if(currentFrame >= (frameCount - 1))
              state = 0;
        } else
        {
            // Over five frames the position moves a quarter of the way per tick and reaches the
            // target on the fourth tick; the fifth tick only ends the move. For example, startX 38
            // heading to 118 gives 58, 78, 98, 118.
            frameLeft--;
            if(frameLeft == 0)
              state = 0;
                else
                if(state == 2)
                {
                    // State 2 heads for the point 44,18 and state 1 heads for 118,18.
                    posX = startX + (((totalFrames - frameLeft) * (44 - startX)) >> 2);
                    posY = startY + (((totalFrames - frameLeft) * (18 - startY)) >> 2);
                } else
                if(state == 1)
                {
                    posX = startX + (((totalFrames - frameLeft) * (118 - startX)) >> 2);
                    posY = startY + (((totalFrames - frameLeft) * (18 - startY)) >> 2);
                }
        }
    }
    
    public void draw(Graphics graphics, int offsetX, int offsetY)
    {
        if(state == 3)
        {
            graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE));
            graphics.setClip(0, 0, 128, 128);
            WrappedText.drawOutlinedString(graphics, text, posX - offsetX, posY - offsetY, 
                                           Graphics.HCENTER | Graphics.BOTTOM, 0xffffff, textColor);
        } else
        if(state == 4)
        {
            // A sprite placed exactly at 0,0 is drawn without the offsets, pinned to the screen
            // rather than the scrolled view.
            if((posX == 0) && (posY == 0))
              sprites.drawAnimation(graphics, posX, posY, animType, animIndex, currentFrame);
            else
              sprites.drawAnimation(graphics, posX - offsetX, posY - offsetY, animType, animIndex, currentFrame);
        }
    }
}
