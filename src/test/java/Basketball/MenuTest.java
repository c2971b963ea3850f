/*
 * Drives the menus of one game started in Italian by key presses and checks the fields the canvas
 * keeps: the menu position, the teams picked for a friendly, match length and periods, the three
 * kinds of cup draw, redefined keys and the help and about lists. Some tests also read what the
 * game writes to the Lang and Keys record stores, or the draw file /dat/grp. The @After step
 * brings each test back to the first item of the main menu.
 */
package Basketball;

import static Basketball.Phone.BACK;
import static Basketball.Phone.DOWN;
import static Basketball.Phone.FIRE;
import static Basketball.Phone.LEFT;
import static Basketball.Phone.RIGHT;
import static Basketball.Phone.UP;
import static Basketball.Phone.expect;
import static Basketball.Phone.expectScreen;
import static Basketball.Phone.gameIsIn;
import static Basketball.Phone.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// The menus, each test from the main menu of one started game, in Italian (chosen on the globe at start).
public class MenuTest {
    /**
     * One game shared by all tests, started once.
     */
    static GameCanvas game;

    @BeforeClass
    public static void startInItalian() {
        game = Phone.start(1);
    }

    @After
    public void backToMainMenu() {
        Phone.backToMainMenu();
    }

    /**
     * Reads one record of an existing store as text; with create false, openRecordStore throws if
     * the store is missing.
     */
    static String record(String store, int id) throws Exception {
        RecordStore records = RecordStore.openRecordStore(store, false);
        String value = new String(records.getRecord(id));
        records.closeRecordStore();
        return value;
    }

    @Test
    public void languageChoiceIsKeptAndOfferedFirstAtTheNextStart() throws Exception {
        // Text 0 holds the language's name and its number after '#'; text 17 is the friendly's
        // label in that language.
        assertEquals("Italiano#2", game.texts[0]);
        assertEquals("Amichevole", game.texts[17]);
        assertEquals("2", record("Lang", 1));
        // A new canvas, never shown, reads the kept choice back; 2 is Italian's number.
        GameCanvas next = new GameCanvas();
        next.loadLanguage();
        assertEquals(2, next.currentLanguage);
    }

    @Test
    public void aSecondStartAppAfterAPauseStartsNothingNew() throws Exception {
        // Calls go through MicroEmulator's bridge, as the phone makes them on a pause and resume.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(game, Phone.current());
        int loops = 0;
        // Counts frames of BasketballMIDlet.run over every thread, so exactly one means the second
        // startApp started no second loop.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("Basketball.BasketballMIDlet") && frame.getMethodName().equals("run")) {
                    loops++;
                }
            }
        }
        assertEquals(1, loops);
    }

    @Test
    public void mainMenuMovesAndWraps() {
        // Six items: up from 1 wraps to 6, down from 6 wraps to 1.
        press(UP);
        assertEquals(6, game.menuSel);
        press(DOWN);
        assertEquals(1, game.menuSel);
        press(DOWN, 2);
        assertEquals(3, game.menuSel);
    }

    @Test
    public void friendlyTeamChoiceTakesHomeThenAwayNeverTheSameAndBackUndoes() {
        press(FIRE);
        expectScreen("selectflag");
        // The home pick moves from team 1: right to 2, then down to 6.
        press(RIGHT);
        press(DOWN);
        assertEquals(6, game.matchTeams[0]);
        press(FIRE);
        // Side 1 means the away team is being picked, starting at team 1; down takes it to 5.
        assertEquals(1, game.sideIdx);
        assertEquals(1, game.matchTeams[1]);
        press(DOWN);
        assertEquals(5, game.matchTeams[1]);
        press(RIGHT);
        assertEquals("the home team is stepped over", 7, game.matchTeams[1]);
        // Back undoes only the away pick, keeping home at 6; a second back leaves the screen.
        press(BACK);
        assertEquals(0, game.sideIdx);
        assertEquals(6, game.matchTeams[0]);
        press(BACK);
        expectScreen("mainmenu");
    }

    @Test
    public void matchOptionsSetLengthAndPeriodsThenOpenTheMatchMenu() {
        press(FIRE);
        expectScreen("selectflag");
        press(FIRE);
        press(FIRE);
        expectScreen("matchoption");
        // The default length comes first in the list and 12 last: left from 2 wraps to 12, right
        // returns.
        assertEquals(2, game.matchLengths[game.lengthIdx]);
        press(LEFT);
        assertEquals(12, game.matchLengths[game.lengthIdx]);
        press(RIGHT);
        assertEquals(2, game.matchLengths[game.lengthIdx]);
        // Down moves to periods; two lefts reach 1 and the next wraps to 6.
        press(DOWN);
        press(LEFT, 2);
        assertEquals(1, game.gamePeriods);
        press(LEFT);
        assertEquals(6, game.gamePeriods);
        press(FIRE);
        expectScreen("matchmenu");
        expect("the players to load", () -> !gameIsIn("menuSelect"));
        // Both squads are loaded: the first home player and the twelfth away player have names.
        assertTrue(game.playerNames[0][0].length() > 0 && game.playerNames[1][11].length() > 0);
    }

    @Test
    public void cupStandardDrawLeadsToTheBracket() {
        openCup();
        press(FIRE);
        // The first draw mode builds the grid in order at once.
        assertTrue(game.inGridSelect);
        for (int i = 0; i < 16; i++) {
            // cupGrid is indexed [column][row], so team i+1 sits at column i%4, row i/4; for
            // example, cupGrid[1][0] is 2.
            assertEquals(i + 1, game.cupGrid[i % 4][i / 4]);
        }
        // Right moves the choice to team 2, the player's team once both fires are done.
        press(RIGHT);
        press(FIRE);
        press(FIRE);
        expectScreen("eurocup");
        assertEquals(2, game.myTeamIdx);
        for (int i = 0; i < 16; i++) {
            assertEquals(i + 1, game.bracket[i]);
        }
    }

    @Test
    public void cupRandomDrawTakesALineOfTheDrawFile() throws Exception {
        openCup();
        // Left from the first mode wraps to mode 3, the random draw.
        press(LEFT);
        assertEquals(3, game.mode);
        press(FIRE);
        List<String> lines = new ArrayList<String>();
        // Each line of /dat/grp is one draw: sixteen team numbers with commas between, in the
        // grid's order.
        BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/dat/grp")));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            lines.add(line);
        }
        StringBuffer drawn = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            drawn.append(i > 0 ? "," : "").append(game.cupGrid[i % 4][i / 4]);
        }
        assertTrue(drawn.toString(), lines.contains(drawn.toString()));
        press(FIRE);
        press(FIRE);
        expectScreen("eurocup");
        // After a random draw the player's team is the one in the first cell.
        assertEquals(game.cupGrid[0][0], game.myTeamIdx);
    }

    @Test
    public void cupCustomDrawPlacesEachTeamWhereThePlayerPutsIt() {
        openCup();
        // Right selects the custom mode, and right again in the edit offers team 2 first.
        press(RIGHT);
        press(FIRE);
        assertTrue(game.inCupEdit);
        press(RIGHT);
        assertEquals(2, game.selectedTeam);
        // Each fire places the offered team in the cursor's cell and the next unplaced team is
        // offered, so team 1, passed over at the start, fills the last cell; at a new row, right
        // then down reaches its first cell.
        for (int cell = 0; cell < 16; cell++) {
            int team = game.selectedTeam;
            press(FIRE);
            if (cell > 0) {
                press(RIGHT);
            }
            if (cell % 4 == 0 && cell > 0) {
                press(DOWN);
            }
            press(FIRE);
            assertEquals(team, game.cupGrid[cell % 4][cell / 4]);
        }
        assertEquals(1, game.cupGrid[3][3]);
        assertTrue(game.inGridSelect);
        press(FIRE);
        press(FIRE);
        expectScreen("eurocup");
        assertEquals(2, game.bracket[0]);
    }

    void openCup() {
        press(DOWN);
        press(FIRE);
        expectScreen("cup_selectflag");
        assertTrue(game.isCupSelect);
    }

    @Test
    public void optionsRedefineAKeyKeepItAndRefuseOneInUse() throws Exception {
        // The third item opens the options; fire there waits for a new up key.
        press(DOWN, 2);
        press(FIRE);
        expectScreen("options");
        press(FIRE);
        assertTrue(game.waitingKey);
        game.keyPressed(100);
        game.keyReleased(100);
        assertTrue("a code past the held keys is passed over", game.waitingKey);
        // Digit key 50 becomes up, with its name kept for display.
        press(50);
        assertEquals(50, game.keyUpCode);
        assertEquals(game.getKeyName(50), game.upKeyName);
        press(DOWN);
        press(FIRE);
        // 50 is up's key already, so offering it for down ends the wait and leaves down's code
        // unchanged.
        int down = game.keyDownCode;
        press(50);
        assertFalse(game.waitingKey);
        assertEquals("a key in use is refused", down, game.keyDownCode);
        press(BACK);
        expectScreen("mainmenu");
        // Leaving the options writes record 1 of Keys, read back here as text.
        assertEquals("306", record("Keys", 1));
    }

    @Test
    public void helpAndAboutOpenAndClose() {
        // The fourth item is help, closed by back; the fifth is about, closed by fire; both return
        // to the main menu.
        press(DOWN, 3);
        press(FIRE);
        expectScrollList();
        press(BACK);
        expect("the help to close", () -> !gameIsIn("showScrollList"));
        press(DOWN);
        press(FIRE);
        expectScrollList();
        press(FIRE);
        expect("the about to close", () -> !gameIsIn("showScrollList"));
        assertEquals("mainmenu", game.screenName);
    }

    // The list's own loop, past the curtain that clears the keys before it.
    static void expectScrollList() {
        expect("the scrolling list", () -> gameIsIn("showScrollList") && !gameIsIn("drawScanlines"));
    }
}
