/*
 * Calls the canvas's rule methods directly on a fresh GameCanvas in each test, after one real
 * start has brought the phone and its resources up. The tests cover the resource pack's index and
 * lookup, the palette patched into the splash, field splitting, reading and wrapping text, the cup
 * grid and its draws, stepping the bracket to the next round, the cup winner and the simulated cup
 * match. None of them press keys or need the shown game's state.
 */
package Basketball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the menus rest on, called on a canvas of the test's own once the phone is up.
public class RulesTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a canvas of its own that is
     * never shown.
     */
    GameCanvas rules = new GameCanvas();

    @BeforeClass
    public static void startPhone() {
        Phone.start(0);
    }

    @Test
    public void resourcePackFindsItsEntriesByFileNameAlone() {
        // The pack's index lists one entry, whose data starts at offset 40.
        rules.readResourceIndex("/dat/res");
        assertArrayEquals(new String[] {"mf.png"}, rules.resourceNames);
        assertEquals(40, rules.resourceOffsets[0]);
        // Lookup goes by the file name alone, so "/pics/mf.png" finds "mf.png", whose second byte
        // is the 'P' of the PNG signature; a name not in the pack gives null.
        byte[] logo = rules.readResourceBytes("/pics/mf.png");
        assertEquals(rules.resourceSizes[0], logo.length);
        assertEquals('P', logo[1]);
        assertNull(rules.readResourceBytes("title.png"));
        rules.setupScreen(176, 176);
        rules.loadImage(5, "mf");
        assertEquals("a picture missing from /pics comes from the pack", 120, rules.getImageWidth(5));
    }

    @Test
    public void paletteFromBackIsPatchedIntoTheSplash() {
        rules.loadPalette("/dat/back");
        assertEquals(120, rules.palette[0]);
        assertEquals((byte) 158, rules.palette[4]);
        Image splash = rules.loadPatchedImage("/pics/splash.png", rules.palette);
        assertNotNull(splash);
        int[] pixel = new int[1];
        // getRGB gives the top-left pixel as ARGB, with full alpha.
        splash.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0xFF78461E, pixel[0]);
    }

    @Test
    public void splitFieldCountsFromOneAndKeepsTheLastCharacter() {
        // Fields count from 1: in "a,bc,d", field 2 is "bc", field 3 is the final "d" with no
        // separator after it, a field past the last is "", and -1 returns the whole string.
        assertEquals("bc", rules.splitField("a,bc,d", 2, ','));
        assertEquals("d", rules.splitField("a,bc,d", 3, ','));
        assertEquals("", rules.splitField("a,bc,d", 4, ','));
        assertEquals("a,bc,d", rules.splitField("a,bc,d", -1, ','));
        assertEquals("16", rules.splitField("English#16", 2, '#'));
    }

    @Test
    public void wrapTextReadsCrLfLinesWholeAndWrapsLongOnes() {
        rules.setupScreen(176, 176);
        String[] lines = new String[110];
        assertEquals("16", rules.wrapText("/dat/l1", 0, 2, lines, 0, 320));
        // With -1 for both the whole file is read into lines: 102 of them for /dat/l1 at width
        // 320.
        rules.wrapText("/dat/l1", -1, -1, lines, 0, 320);
        assertEquals(102, rules.textLineCount);
        assertEquals("Exit", lines[20]);
        assertEquals("minutes", lines[101]);
        String[] help = new String[100];
        // Help wrapped at width 100: every line, trimmed, fits in that width.
        rules.wrapText("/dat/h1", -1, -1, help, 0, 100);
        assertTrue(rules.textLineCount > 12);
        for (int i = 0; i < rules.textLineCount; i++) {
            assertTrue(help[i], rules.textWidth(help[i].trim()) <= 100);
        }
    }

    @Test
    public void linesReadRightWhenTheStreamGivesLessThanAskedFor() {
        rules.openResource("/dat/l1");
        rules.resourceStream = new FilterInputStream(rules.resourceStream) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 100));
            }
        };
        String[] lines = new String[102];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = rules.readLine();
        }
        rules.closeResource();
        assertEquals("Exit", lines[20]);
        assertEquals("minutes", lines[101]);
    }

    @Test
    public void nextUnplacedTeamWrapsAround() {
        // With 4 and 5 placed, forward from 3 skips both and gives 6, forward from 16 wraps to 1,
        // and back from 6 skips 5 and 4 and gives 3.
        rules.cupGrid[0][0] = 4;
        rules.cupGrid[1][0] = 5;
        rules.selectedTeam = 3;
        assertEquals(6, rules.nextUnplacedTeam(true));
        rules.selectedTeam = 16;
        assertEquals(1, rules.nextUnplacedTeam(true));
        rules.selectedTeam = 6;
        assertEquals(3, rules.nextUnplacedTeam(false));
        // Draw 0 fills every cell, so no team is left to offer and the selection stays at 6.
        rules.buildCupGrid(0);
        assertEquals("every team placed: it stays", 6, rules.nextUnplacedTeam(true));
    }

    @Test
    public void cupGridIsInOrderOrADrawnLine() {
        // Draw 0 is the ordered grid, [column][row]: cupGrid[0][1] is 5, the first cell of the
        // second row.
        rules.buildCupGrid(0);
        assertEquals(1, rules.cupGrid[0][0]);
        assertEquals(5, rules.cupGrid[0][1]);
        assertEquals(16, rules.cupGrid[3][3]);
        // Sixteen cells each holding one of the teams 1 to 16, all of them seen, means each team
        // is there exactly once.
        rules.buildCupGrid(9);
        boolean[] seen = new boolean[17];
        for (int i = 0; i < 16; i++) {
            seen[rules.cupGrid[i % 4][i / 4]] = true;
        }
        for (int team = 1; team <= 16; team++) {
            assertTrue("team " + team + " in the last draw", seen[team]);
        }
    }

    @Test
    public void nextRoundTakesEachPairsHigherScore() {
        // Pairs are (1,2), (3,4) and so on; in even pairs side 0 wins 80 to 70, in odd pairs side
        // 1 wins 70 to 60.
        for (int i = 0; i < 8; i++) {
            rules.pairTeams[0][i] = 2 * i + 1;
            rules.pairTeams[1][i] = 2 * i + 2;
            rules.pairScores[0][i] = i % 2 == 0 ? 80 : 60;
            rules.pairScores[1][i] = 70;
        }
        rules.cupRound = 2;
        rules.setCupRound(2);
        assertEquals(8, rules.cupTeamCount);
        // The winners 1, 4, 5, 8 and so on fill bracket 16 to 23, and are paired in order, so pair
        // 1 becomes (5,8).
        assertArrayEquals(new int[] {1, 4, 5, 8, 9, 12, 13, 16}, Arrays.copyOfRange(rules.bracket, 16, 24));
        assertEquals(5, rules.pairTeams[0][1]);
        assertEquals(8, rules.pairTeams[1][1]);
    }

    @Test
    public void onlyTheLastTeamLeftWinsTheCup() {
        // A team wins the cup only when one team is left and it is the one in remainingTeams[0].
        rules.remainingTeams[0] = 7;
        rules.cupTeamCount = 2;
        assertFalse(rules.isCupWinner(7));
        rules.cupTeamCount = 1;
        assertTrue(rules.isCupWinner(7));
        assertFalse(rules.isCupWinner(8));
    }

    @Test
    public void aCupMatchAlwaysHasAWinner() {
        // Defaults are set before simulating; 300 runs with the cup flag set check that a cup
        // match never ends level.
        rules.initDefaults();
        int[] scores = new int[2];
        for (int i = 0; i < 300; i++) {
            assertTrue(rules.simulateMatch(1, 2, scores, true));
            assertTrue(scores[0] != scores[1]);
        }
    }
}
