/*
 * In arcade, the pause menu's second item returns to the level select in state 6.
 */
import org.junit.Test;

public class ReselectTest {
    @Test
    public void reselectLevelInArcadeReturnsToTheLevelSelect() {
        Phone phone = Phone.mainMenu();
        phone.playArcade();
        phone.key(Phone.LEFT_SOFT);
        phone.waitPuzzle(45);
        phone.key(Phone.DOWN);
        phone.key(Phone.FIRE);
        phone.waitState(6);
    }
}
