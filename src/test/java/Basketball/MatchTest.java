/*
 * Drives one started game by key presses through a friendly match, a whole cup and the match
 * menu's formation and quit items, then reads the canvas's fields to check the outcome. Each test
 * begins at the main menu's first item, and the @After step returns there so that a test stopping
 * midway leaves the next one a known start. The helpers open the match menu and play from it. A
 * match counts as finished once the game's thread is inside runPauseLoop, the result board.
 */
package Basketball;

import static Basketball.Phone.BACK;
import static Basketball.Phone.DOWN;
import static Basketball.Phone.FIRE;
import static Basketball.Phone.UP;
import static Basketball.Phone.expect;
import static Basketball.Phone.expectScreen;
import static Basketball.Phone.gameIsIn;
import static Basketball.Phone.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// The match menu, each test from the main menu of one started game.
public class MatchTest {
    /**
     * One game for the whole class, started once before the first test.
     */
    static GameCanvas game;

    @BeforeClass
    public static void startGame() {
        game = Phone.start(0);
    }

    @After
    public void backToMainMenu() {
        Phone.backToMainMenu();
    }

    static void openFriendlyMatchMenu() {
        press(FIRE);
        expectScreen("selectflag");
        // The first fire picks the home team and the second the away team, each as offered.
        press(FIRE);
        press(FIRE);
        expectScreen("matchoption");
        press(FIRE);
        expectScreen("matchmenu");
        // The match menu shows before the players are loaded; waiting until the thread leaves
        // menuSelect lets the next key reach the menu.
        expect("the players to load", () -> !gameIsIn("menuSelect"));
    }

    static void playFromTheMatchMenu() {
        // Item 1 is play, the item the menu opens on.
        assertEquals(1, game.matchMenuIdx);
        press(FIRE);
        expect("the result board", () -> gameIsIn("runPauseLoop"));
    }

    @Test
    public void friendlyEndsOnTheResultBoardThenTheMainMenu() {
        openFriendlyMatchMenu();
        playFromTheMatchMenu();
        // The away team's name is the language text at that team's index.
        assertEquals(game.texts[game.matchTeams[1]], game.teamNames[1]);
        assertTrue(game.scores[0] > 0 && game.scores[1] > 0);
        press(FIRE);
        expectScreen("mainmenu");
        assertFalse(gameIsIn("runPauseLoop"));
    }

    @Test
    public void cupPlayedRoundByRoundFillsTheBracketWithTheWinners() {
        press(DOWN);
        press(FIRE);
        expectScreen("cup_selectflag");
        press(FIRE, 3);
        expectScreen("eurocup");
        // Where each round's winners start in the bracket: the 16 drawn teams at 0, then 8 at 16,
        // 4 at 24, 2 at 28 and the champion at 30; for example, the second round's winners go from
        // 24 on.
        int[] roundStart = {0, 16, 24, 28, 30};
        // A fire on the bracket starts the player's next match or ends the cup on a winner or
        // loser screen, which leaves the loop.
        for (int round = 1; game.screenName == "eurocup"; round++) {
            press(FIRE);
            expect("the next match or the cup's end", () -> game.screenName != "eurocup");
            if (game.screenName != "matchoption") {
                break;
            }
            press(FIRE);
            expectScreen("matchmenu");
            int pairs = game.cupTeamCount / 2;
            // Copied before the match, because closing the round overwrites pairTeams with the
            // next round's pairs.
            int[][] teams = {game.pairTeams[0].clone(), game.pairTeams[1].clone()};
            playFromTheMatchMenu();
            int[] scores = game.scores.clone();
            press(FIRE);
            expectScreen("eurocup");
            assertEquals(round + 1, game.cupRound);
            for (int i = 0; i < pairs; i++) {
                assertNotEquals("a cup match has a winner", game.pairScores[0][i], game.pairScores[1][i]);
                // Pair i's winner is the team on the side with the higher score.
                int winner = teams[game.pairScores[0][i] > game.pairScores[1][i] ? 0 : 1][i];
                assertEquals(winner, game.remainingTeams[i]);
                assertEquals(winner, game.bracket[roundStart[round] + i]);
                // Only the player's own pair is played on screen, so its stored score must equal
                // the result board's.
                if (teams[0][i] == game.matchTeams[0]) {
                    assertEquals(scores[0], game.pairScores[0][i]);
                    assertEquals(scores[1], game.pairScores[1][i]);
                }
            }
        }
        // A won cup puts the player's team at bracket 30, the final slot.
        if (game.screenName == "winnercup") {
            assertEquals(game.myTeamIdx, game.bracket[30]);
        }
        else {
            assertEquals("losercup", game.screenName);
            assertTrue(game.isEliminated(game.myTeamIdx));
        }
        press(FIRE);
        expectScreen("mainmenu");
    }

    @Test
    public void formationFromTheMatchMenuSwapsTwoPlayers() {
        openFriendlyMatchMenu();
        String first = game.playerNames[0][0];
        String second = game.playerNames[0][1];
        press(DOWN);
        press(FIRE);
        expectScreen("formation");
        // Fire opens the edit, fire picks the first player, down and fire pick the second: the two
        // swap and the edit ends.
        press(FIRE);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertFalse(game.inFormationEdit);
        assertEquals(second, game.playerNames[0][0]);
        assertEquals(first, game.playerNames[0][1]);
        press(BACK);
        expectScreen("matchmenu");
    }

    @Test
    public void quitReturnsToTheMainMenu() {
        openFriendlyMatchMenu();
        // Up from item 1 wraps to quit, item 3.
        press(UP);
        assertEquals(3, game.matchMenuIdx);
        press(FIRE);
        expectScreen("mainmenu");
    }
}
