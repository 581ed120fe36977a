/**
 * Translates raw key codes into the integer action codes the game uses through one static switch
 * and keeps no state of its own. Codes 20 and -20 also read TangramCanvas.currentState, so their
 * result depends on the screen state at call time. toFlag folds any int into FLAG_ON or FLAG_OFF.
 */
public final class KeyMap
{ 
    public static final int SCREEN_SIZE = 128;
    public static final int MAX_SIZE    = 128;
        
    //flag states
    public static final int FLAG_OFF    = 0;
    public static final int FLAG_ON     = 1;

    public static int mapKey(int keyCode)
    {
        int state = -100;
        //maps device key codes to game actions; unknown keys give -100
        switch(keyCode)
        {
            case -20:
            case 20:
                // Both 20 and -20 land here: while currentState is -5 they give 5, like key -5,
                // otherwise 10, like -6 and 21.
                if (TangramCanvas.currentState == -5) 
                {
                    state = 5; 
                    break; 
                } 
                else 
                {
                    state = 10;
                    break;
                }
            case -1: 
                state = 2; 
                break;
            case -2: 
                state = 8;
                break;
            case -3: 
                state = 4;
                break;
            case 22: 
            case -7: 
                state = 3;
                break;
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                // Digit keys '1' to '9' (49 to 57) map to consecutive codes 11 to 19, e.g. 53
                // gives 11 + 4 = 15.
                state = 11 + (keyCode - 49);
                break;
            case -6: 
            case 21: 
                state = 10; 
                break;
            case -4: 
                state = 6; 
                break;
            case -5: 
                state = 5; 
                break;
            case 42: 
              state = 20; 
              break;
            case 35: 
              state = 21; 
              break;
                
        }
        return state;
    }

    public static int toFlag(int flag)
    {
        // Only exactly FLAG_ON survives; any other value, such as 2 or -1, becomes FLAG_OFF.
        if (flag == FLAG_ON) return FLAG_ON;
        else return FLAG_OFF;
    }
}
