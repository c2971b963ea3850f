/*
 * Starts the game once, puts its canvas on the display and runs it on a thread of its own. After
 * one-time set-up, each pass of the loop hands the held keys to the canvas's menu steps, draws the
 * screen the canvas names, flushes the frame and waits before the next. The canvas's screenName is
 * the state both methods read, and shownScreen remembers the last one drawn. When the canvas sets
 * exitRequested, the loop ends and the MIDlet tells the platform it is done.
 */
package Basketball;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class BasketballMIDlet extends MIDlet implements Runnable {
    /**
     * Null until the first startApp, so it also marks the game as already started.
     */
    GameCanvas canvas = null;
    String shownScreen = null;

    protected final void startApp() {
        // The platform calls startApp again after a pause; a canvas already set means the game and
        // its thread are running, so nothing new starts.
        if (canvas != null) {
            return;
        }
        canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(canvas);
        // The game loop runs on its own thread so that startApp returns to the platform at once.
        new Thread(this).start();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }

    public final void run() {
        // Set-up runs once, before the first frame is started.
        canvas.initGame();
        canvas.initDefaults();
        canvas.initAnimations();
        canvas.startFrame();
        while (!canvas.exitRequested) {
            readKeys();
            drawScreen();
            canvas.flushFrame();
            canvas.waitFrame(100);
        }
        notifyDestroyed();
    }

    final void readKeys() {
        // On the options screen its own key step runs first, and the general moves below still
        // follow in the same frame.
        if (canvas.screenName == "options") {
            canvas.handleKeyOptions();
        }
        // Each held key maps to one menu move, and several keys held together all act in one frame
        // in this order.
        if (canvas.isUpHeld()) {
            canvas.menuUp();
        }
        if (canvas.isDownHeld()) {
            canvas.menuDown();
        }
        if (canvas.isLeftHeld()) {
            canvas.menuLeft();
        }
        if (canvas.isRightHeld()) {
            canvas.menuRight();
        }
        if (canvas.isActionHeld()) {
            canvas.menuSelect();
        }
        if (canvas.isCancelHeld()) {
            canvas.menuBack();
        }
        // A flagged return is handled after this frame's key moves.
        if (canvas.backRequested) {
            canvas.handleMenuReturn();
        }
    }

    final void drawScreen() {
        String screen = canvas.screenName;
        // drawStatusBar(title, true) slides its title bar in while textHeightRaw grows to 16: anew on each screen.
        if (screen != shownScreen) {
            shownScreen = screen;
            canvas.textHeightRaw = 0;
        }
        // Counts frames on the current screen: 1 on a new screen's first frame, 16 on its
        // sixteenth.
        canvas.textHeightRaw++;
        // A screen name not listed here draws nothing this frame.
        if (screen == "mainmenu") {
            canvas.drawMenuFrame();
        }
        else if (screen == "selectflag") {
            canvas.drawSelectFlagScreen();
        }
        else if (screen == "cup_selectflag") {
            canvas.drawCupSelectFlagScreen();
        }
        else if (screen == "eurocup") {
            canvas.drawCupBracketScreen();
        }
        else if (screen == "options") {
            canvas.drawOptionsScreen();
        }
        else if (screen == "matchoption") {
            canvas.drawMatchSetup();
        }
        else if (screen == "matchmenu") {
            canvas.drawMatchMenu();
        }
        else if (screen == "formation") {
            canvas.drawRosterScreen();
        }
        else if (screen == "losercup") {
            // Both end screens of a cup show the player's own team.
            canvas.drawTeamBanner(canvas.myTeamIdx);
        }
        else if (screen == "winnercup") {
            canvas.drawTeamBannerTwoLines(canvas.myTeamIdx);
        }
    }
}
