package Basketball;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the real MIDlet in MicroEmulator's Headless launcher and presses its keys as the phone does.
final class Phone {
    /**
     * Key codes as the canvas receives them. BACK is 35, the code of '#'.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int BACK = 35;

    static GameCanvas game;

    // Starts the game, turns the language globe left the given times, picks with fire and waits for the main menu.
    static GameCanvas start(int languageSteps) {
        // The system class loader gives the MIDlet the same GameCanvas class the tests cast to and
        // read from.
        Headless.main(new String[] {"--usesystemclassloader", "Basketball.BasketballMIDlet"});
        expect("the canvas on show", () -> current() instanceof GameCanvas);
        game = (GameCanvas) current();
        expect("the language globe", () -> game.languageCount > 0);
        for (int i = 0; i < languageSteps; i++) {
            press(LEFT);
        }
        press(FIRE);
        // A set tacticFinal2 is taken as the end of start-up.
        expect("the end of start-up", () -> game.tacticFinal2 != null);
        return game;
    }

    // Each test of a menu begins from the main menu with its first item chosen.
    static void backToMainMenu() {
        // At most four backs; a screen any deeper fails in expectScreen.
        for (int i = 0; i < 4 && game.screenName != "mainmenu"; i++) {
            press(BACK);
        }
        expectScreen("mainmenu");
        while (game.menuSel != 1) {
            press(UP);
        }
    }

    static Object current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    // Holds the key until the game has taken it (at most a second), then lets it go.
    static void press(int code) {
        game.keyPressed(code);
        long end = System.currentTimeMillis() + 1000;
        // Once the game has taken the key it no longer counts as held. A code the game never takes
        // is let go after a second, so the test does not hang.
        while (game.isKeyHeld(code) && System.currentTimeMillis() < end) {
            pause(10);
        }
        game.keyReleased(code);
        // Gives the loop time to see the release before the next press.
        pause(30);
    }

    static void press(int code, int times) {
        for (int i = 0; i < times; i++) {
            press(code);
        }
    }

    static void expect(String what, BooleanSupplier condition) {
        // Any condition not met within 20 seconds fails the test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail(new StringBuffer().append("waited in vain for ").append(what).toString());
            }
            pause(20);
        }
    }

    static void expectScreen(String name) {
        // An identity test, which holds because screenName is only ever given literals.
        expect(name, () -> game.screenName == name);
    }

    // Whether the game's thread is inside the given GameCanvas method (its loops of their own).
    static boolean gameIsIn(String method) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // Searches every thread, since the game's loop runs on a thread of its own.
                if (frame.getMethodName().equals(method) && frame.getClassName().startsWith("Basketball.")) {
                    return true;
                }
            }
        }
        return false;
    }

    static void pause(int millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
