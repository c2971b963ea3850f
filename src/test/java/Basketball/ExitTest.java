/*
 * Starts the game in English, moves up from the first main-menu item to the last and picks it with
 * fire. It then checks that the game's loop ends, the exit flag is set and the canvas leaves the
 * display.
 */
package Basketball;

import static Basketball.Phone.FIRE;
import static Basketball.Phone.UP;
import static Basketball.Phone.expect;
import static Basketball.Phone.gameIsIn;
import static Basketball.Phone.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Its own JVM: exit ends the one MIDlet there is.
public class ExitTest {
    @Test
    public void exitEndsTheMIDlet() {
        GameCanvas game = Phone.start(0);
        assertEquals("English#16", game.texts[0]);
        assertTrue(gameIsIn("run"));
        press(UP);
        press(FIRE);
        // Waits until no thread is inside run, since the loop ends on the game's own thread.
        expect("the game's thread to end", () -> !gameIsIn("run"));
        assertTrue(game.exitRequested);
        expect("the phone to leave the game", () -> !(Phone.current() instanceof GameCanvas));
    }
}
