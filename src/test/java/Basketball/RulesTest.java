package Basketball;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The rules the menu jobs rest on, called on a canvas of the test's own once the phone is up.
public class RulesTest {
    GameCanvas rules = new GameCanvas();

    @BeforeClass
    public static void startPhone() {
        Phone.start(0);
    }

    @Test
    public void resourcePackFindsItsEntriesByFileNameAlone() {
        rules.readResourceIndex("/dat/res");
        assertArrayEquals(new String[] {"mf.png"}, rules.resourceNames);
        assertEquals(40, rules.resourceOffsets[0]);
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
        splash.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0xFF78461E, pixel[0]);
    }

    @Test
    public void splitFieldCountsFromOneAndKeepsTheLastCharacter() {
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
        rules.wrapText("/dat/l1", -1, -1, lines, 0, 320);
        assertEquals(102, rules.textLineCount);
        assertEquals("Exit", lines[20]);
        assertEquals("minutes", lines[101]);
        String[] help = new String[100];
        rules.wrapText("/dat/h1", -1, -1, help, 0, 100);
        assertTrue(rules.textLineCount > 12);
        for (int i = 0; i < rules.textLineCount; i++) {
            assertTrue(help[i], rules.textWidth(help[i].trim()) <= 100);
        }
    }

    @Test
    public void nextOpponentSkipsPlacedTeamsAndWraps() {
        rules.cupGrid[0][0] = 4;
        rules.cupGrid[1][0] = 5;
        rules.selectedTeam = 3;
        assertEquals(6, rules.nextOpponent(true));
        rules.selectedTeam = 16;
        assertEquals(1, rules.nextOpponent(true));
        rules.selectedTeam = 6;
        assertEquals(3, rules.nextOpponent(false));
        rules.buildCupGrid(0);
        assertEquals("every team placed: it stays", 6, rules.nextOpponent(true));
    }

    @Test
    public void cupGridIsInOrderOrADrawnLine() {
        rules.buildCupGrid(0);
        assertEquals(1, rules.cupGrid[0][0]);
        assertEquals(5, rules.cupGrid[0][1]);
        assertEquals(16, rules.cupGrid[3][3]);
        rules.buildCupGrid(9);
        boolean[] seen = new boolean[17];
        for (int i = 0; i < 16; i++) {
            seen[rules.cupGrid[i % 4][i / 4]] = true;
        }
        for (int team = 1; team <= 16; team++) {
            assertTrue("team " + team + " in the last draw", seen[team]);
        }
    }
}
