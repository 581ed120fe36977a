/**
 * Holds the game's fixed English display text: lists of menu entries, mode names, long help, mode
 * and credits passages, and single prompts and labels. The multi-line passages are built by string
 * concatenation with the two characters "/n" written into the text as a separator. This is not the
 * Java newline escape, so the strings contain no real newline characters.
 */
public final class TextStrings {

    /**
     * Seven entries, from "start game" at index 0 to "exit" at index 6.
     */
    public static final String[] menuItems = {
        "start game",
        "continue",
        "score board",
        "option",
        "help",
        "about",
        "exit"
    };
    /**
     * Five entries, three of which begin with a space that is part of the string.
     */
    public static final String[] resumeOptions = {
        "resume mission",
        "reelect level",
        " main menu",
        " option",
        " help"
    };
    /**
     * Four entries, with no leading spaces.
     */
    public static final String[] pauseMenuItems = {
        "resume mission",
        "main menu",
        "option",
        "help"
    };
    /**
     * Four names in the order arcade, time challenge, random, creation. modeDescriptions lists the
     * same modes in the order random, time challenge, arcade, creativity, so one index does not
     * select the same mode in both arrays.
     */
    public static final String[] modeNames = {
        "arcade mode",
        "time challenge",
        "random",
        "creation mode"
    };
    /**
     * All 26 lowercase letters in order; index 0 is "a" and index 25 is "z".
     */
    public static final String[] alphabet = {
        "a", "b", "c", "d", "e",
        "f", "g", "h", "i", "j",
        "k", "l", "m", "n", "o",
        "p", "q", "r", "s", "t",
        "u", "v", "w", "x", "y", "z"
    };
    public static final String pressLeftHint = "Press left arrow key";
    public static final String pressAnyKeyText = "press any key";
    public static final String loadingText = "loading";
    public static final String exitPrompt = "exit game{";
    public static final String yesLabel = "yes";
    public static final String noLabel = "no";
    public static final String continueLabel = "continue";
    public static final String quitLabel = "quit";
    public static final String inputNamePrompt = "input your name";
    public static final String thankYouText = "Thank you!";
    public static final String volumeLabel = "volume";
    public static final String scoreBoardLabel = "score board";
    public static final String failedText = "you failed";
    public static final String soundPrompt = "do you want sound{";
    public static final String progressLabel = "progress";
    public static final String congratulationsText = "congratulations";
    /**
     * The key list names keypad digits, and its movement digits 2, 4, 6 and 8 are the values of
     * GameConstants.moveUp, moveLeft, moveRight and moveDown.
     */
    public static final String introText =
            "Game introduction:/n/n"
            + "Tangram is a jigsaw puzzle in ancient history of china./n "
            + "Tangram contains square, parallelogram and triangle./n"
            + "Small amount but can be combined to be many kinds of graphs, such as 0 to 9 that 10 numbers or Chinese Phonetic Alphabet as well as Geometry shape, animal and construction./n"
            + "Such simple Tangram but can be combined to get thousands of graphs./n/n/n"
            + "Operation Introduction:/n"
            + "Select Tangram/n"
            + " Left/4, Right/6/n"
            + "confirm/5/n"
            + "Movement Arrow key:/n"
            + "2,4,6,8/n"
            + "Left circumrotate/1,/n"
            + " Right circumrotate/3,/n"
            + " Put down/5/n"
            + "Previous action/*,/n"
            + " Restart/#/n"
            + "Enter left arrow key/n"
            + "Return right arrow key";
    /**
     * Four passages, each a heading followed by "/n" and then its text.
     */
    public static final String[] modeDescriptions = {
        "Random mode:/n"
        + "Player is allowed to choose one from all 200 grapes.",
        "Time challenge mode:/n"
        + "There are ten levels which random choose a sub-level for which limited time allowed to complete in this mode./n"
        + "Time will count down once game starts, and if time over then game will be restarted. /n"
        + "Exit the playing game will be asked to continue last game or not./n"
        + "After all levels are completed, player name will be recorded to the rank.",
        "Arcade mode:/n"
        + "There are ten levels which contains ten sub-levels each in this mode./n"
        + "Player is allowed to random choose sub-level, only all sub-levels have been completed then can go to next level to continue the challenge.",
        "Creativity mode:/n"
        + "No limitation in this mode, player is allowed to put the tangram randomly to create own designed graphs."
    };
    /**
     * Built the same way as introText, from segments separated by "/n".
     */
    public static final String creditsText =
            "Tangram/n"
            + "Version 1.0/n/n"
            + "Copyright:/n"
            + "EXAMPLE STUDIO/n/n"
            + "Information and Support:/n"
            + "EXAMPLE STUDIO/n"
            + "www.studio.example/n"
            + "support@studio.example/n"
            + "(c)  2007 EXAMPLE STUDIO";
}
