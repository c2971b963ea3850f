/*
 * Runs the front end of a basketball game on a MIDP device from a single Canvas subclass. It draws
 * every screen into an off-screen image, paces frames, tracks held keys, and loads texts, palettes
 * and PNG images from plain resources or from one packed resource file. It also keeps language and
 * key settings in record stores. The current screen is chosen by the screenName string: the menu*
 * methods change state for that screen, the draw* methods render it into the back buffer, and
 * flushFrame pushes the buffer to the display through paint. A cup mode seeds a 4x4 grid of 16
 * teams into a 31-slot bracket and moves through rounds with setMatchPlan and setCupRound, while
 * each match result comes from simulateMatch's random draws. initGame has to run before anything
 * else, because it builds the back buffer, the trig tables and the packed-file index that later
 * loads depend on.
 */
package Basketball;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class GameCanvas extends Canvas {
    /**
     * Holds up to 32 RGB triples at three bytes each. loadPalette fills it, and loadPatchedImage
     * writes it into a PNG's PLTE chunk when patchPalette is set.
     */
    public byte[] palette = new byte[96];
    /**
     * When true, loadImage goes through loadPatchedImageInto so the image takes the palette above.
     * loadScreenAssets and initGame set it only around a single load and clear it right after.
     */
    boolean patchPalette = false;
    /**
     * Only keyReleased reads this flag. keyPressed records presses whatever its value.
     */
    boolean keyEnabled = true;
    /**
     * Default bindings taken from the platform's game-action mapping. The isUpHeld-style helpers
     * and the menus test these fields, not the keyUpCode group further down.
     */
    int upKey = getKeyCode(UP);
    int downKey = getKeyCode(DOWN);
    int leftKey = getKeyCode(LEFT);
    int rightKey = getKeyCode(RIGHT);
    int fireKey = getKeyCode(FIRE);
    /**
     * A code of 0 never reads as held, because isKeyHeld returns false for 0. With this default,
     * only fireKey works as the action key.
     */
    int altKey = 0;
    int cancelKey = KEY_POUND;
    /**
     * Graphics anchor combinations. setupScreen assigns them before any drawing uses them.
     */
    int anchorLeftCenter;
    int anchorCenter;
    int anchorRightCenter;
    int anchorLeftTop;
    int anchorCenterTop;
    int anchorLeftBottom;
    int anchorCenterBottom;
    int anchorRightBottom;
    Font font = null;
    /**
     * Setting this to 0 makes drawBox draw square corners whatever arc sizes it is given.
     */
    int roundCorners = 1;
    /**
     * setFontStyle refreshes both values. drawShadowText subtracts the half height from its y, so
     * callers pass the vertical centre of the text.
     */
    int fontHeight = 8;
    int fontHalfHeight = 4;
    /**
     * While true, every loadImage call also advances the loading bar.
     */
    boolean showLoadingText = false;
    /**
     * Set by hideNotify. flushFrame uses it to restart frame timing after the canvas comes back.
     */
    boolean needsResume = false;
    int cursorX = 130;
    int cursorY = 130;
    String upKeyName = "";
    String downKeyName = "";
    String leftKeyName = "";
    String rightKeyName = "";
    String fireKeyName = "";
    /**
     * Step counter for drawProgressBar. progressMax must not be zero when the bar is drawn,
     * because the bar width divides by it.
     */
    int progressMax = 0;
    int progress = 0;
    /**
     * Saved clip rectangles for clipPush and clipPop. The arrays have one slot more than
     * clipStackMax, and the depth is clamped to 0..clipStackMax.
     */
    int clipDepth = 0;
    int clipStackMax = 5;
    int[] clipStackX = new int[clipStackMax + 1];
    int[] clipStackY = new int[clipStackMax + 1];
    int[] clipStackW = new int[clipStackMax + 1];
    int[] clipStackH = new int[clipStackMax + 1];
    /**
     * Eased map offset that drawParallaxSprite keeps from one call to the next.
     */
    int smoothX = 0;
    int smoothY = 0;
    /**
     * Fill and outline colours for drawBox, as 0xRRGGBB values built with packColor.
     */
    int fillColor;
    int borderColor;
    /**
     * Buffered reader state for readByte. readPos counts bytes handed out, bufferFilled counts
     * bytes read from the stream so far, and bufferOffset turns readPos into an index in
     * readBuffer.
     */
    byte[] readBuffer = null;
    int readBufferSize = 1024;
    InputStream resourceStream;
    /**
     * Set by readLine when readByte reports the end of the stream. wrapText stops reading on it.
     */
    boolean streamEnded = false;
    int readPos = 0;
    int streamLength = 0;
    int bufferFilled = 0;
    int bufferOffset = 0;
    /**
     * Strings of the current language, one per stored line of /dat/l<n>. Indices 1 to 16 are used
     * as team names and the others as labels.
     */
    String[] texts = new String[110];
    /**
     * Number of /dat/l<n> files that selectLanguage found.
     */
    int languageCount = 0;
    /**
     * 1-based language number. It is saved in the Lang record store.
     */
    int currentLanguage = 1;
    /**
     * Number of lines the last wrapText stored. showScrollList uses it to know when to stop
     * scrolling.
     */
    int textLineCount;
    /**
     * needsFullRedraw makes paint clear the whole canvas once. needsRepaint marks the back buffer
     * as newer than what is on screen.
     */
    boolean needsFullRedraw = true;
    boolean needsRepaint = true;
    int animFrame = 0;
    /**
     * Milliseconds the loop is ahead of its frame schedule (positive) or behind it (negative).
     * waitFrame keeps it up to date.
     */
    long frameDebt;
    long frameStart;
    /**
     * When false, every drawing helper returns at once. waitFrame uses this to skip rendering of
     * frames that are running late.
     */
    boolean drawEnabled;
    Random random = new Random();
    /**
     * Cosine and sine for whole degrees 0..360, with 128 standing for 1.0. initTrig builds both
     * tables.
     */
    int[] cosTable = new int[361];
    int[] sinTable = new int[361];
    Graphics graphics;
    Image backBuffer;
    /**
     * Where the back buffer is drawn on the canvas so that it sits centred.
     */
    int offsetX;
    int offsetY;
    int bufferWidth;
    int bufferHeight;
    int centerX;
    int centerY;
    int canvasWidth;
    int canvasHeight;
    /**
     * Held state by key code. keyHeld covers codes 0..99 and keyHeldNeg covers negative codes by
     * their magnitude; codes of magnitude 100 or more are ignored.
     */
    boolean[] keyHeld = new boolean[100];
    boolean[] keyHeldNeg = new boolean[100];
    /**
     * Image slots addressed by number. A null slot simply draws nothing.
     */
    Image[] images = new Image[512];
    /**
     * Output of projectPoint. camOrigin*, focal, focalY, zScale, zOffset and centerOff* are its
     * inputs, set first by setupScreen and later by setupCamera.
     */
    int projX;
    int projY;
    int camOriginX;
    int camOriginY;
    int camOriginZ;
    int relX;
    int relY;
    int relZ;
    int focal;
    int focalY;
    int zScale;
    int zOffset;
    int centerOffX;
    int centerOffY;
    /**
     * Name of the packed resource file and its directory, filled by readResourceIndex and searched
     * by readResourceBytes.
     */
    String resourceName;
    String[] resourceNames;
    int[] resourceSizes;
    int[] resourceOffsets;
    Class resourceClass = getClass();
    /**
     * Clip and rectangle work values used by drawIconAt.
     */
    int clipX;
    int clipY;
    int clipW;
    int clipH;
    /**
     * drawStatusBar caps this at 16 and stores the result in textHeight for its sliding variant.
     */
    int textHeightRaw = 0;
    int textHeight = 0;
    int spriteOffX;
    int spriteOffY;
    int spriteW;
    int spriteH;
    private static long[] crcTable = new long[256]; // CRC-32 lookup table
    /**
     * Set once the CRC table is built. updateCrc builds the table lazily on first use.
     */
    private boolean crcReady = false;
    RecordStore recordStore;
    boolean sfxOn = true;
    boolean musicOn = true;
    int colorSetIdx = 2;
    /**
     * Kit colours per side, 0 for home and 1 for away, set by setKitColors. drawMatchInfo paints
     * kitRightColor under the shirt image.
     */
    int[] kitTopColor = new int[2];
    int[] kitBottomColor = new int[2];
    int[] kitLeftColor = new int[2];
    int[] kitRightColor = new int[2];
    /**
     * Final score of the last match, home first.
     */
    int[] scores = new int[2];
    /**
     * Cycles from 1 to formationCount with left and right on the formation screen.
     */
    int formationSel;
    int formationCount;
    boolean resetOnExit;
    /**
     * startShot uses this when it computes the shot target.
     */
    int cameraDist;
    /**
     * User key bindings. loadKeys reads them, saveKeys stores them and handleKeyOptions edits
     * them.
     */
    int keyUpCode;
    int keyDownCode;
    int keyLeftCode;
    int keyRightCode;
    int keyFireCode;
    int keyAltCode;
    /**
     * Rows per team, both in /dat/team and in the roster arrays.
     */
    static int playersPerTeam = 12;
    /**
     * 0 while the first team is being chosen and 1 while the second is. It indexes matchTeams.
     */
    int sideIdx;
    int sideOffset;
    int menuSel;
    int lineSpacing;
    int menuCount;
    int selectedRating;
    int cupCol;
    int cupRow;
    int positionPColor;
    int positionDColor;
    int positionCColor;
    int positionAColor;
    /**
     * Cup seeding choice for confirmCupChoice: 1 is the ordered grid, 2 is placing teams by hand,
     * 3 is a row drawn from /dat/grp.
     */
    int mode;
    int selectedTeam;
    /**
     * Horizontal shift of the bracket drawing, from 0 down to -(324 - bufferWidth).
     */
    int scrollX;
    int myTeamIdx;
    int arrowInset;
    /**
     * Teams still in the cup: 16, 8, 4, 2 or 1.
     */
    int cupTeamCount;
    int optionIdx;
    int gamePeriods;
    /**
     * Cup round 1..5. In the cup, drawMatchSetup also takes the period count from it.
     */
    int cupRound;
    int lengthIdx;
    int subMenuIdx;
    int matchMenuIdx;
    int formationPhase;
    /**
     * First roster row shown, and the number of rows that fit (set by initLayout).
     */
    int teamScrollTop;
    int visibleRows;
    int ratingSumA;
    int ratingSumB;
    int ratingSumC;
    int cupScore;
    int cupScorePos;
    /**
     * Frames left for which drawMessage keeps showing messageText.
     */
    int messageTimer;
    int stepCount;
    /**
     * State tags that computeDelta compares against pStateTag.
     */
    int stateNormal;
    int stateSpecial;
    int pickX;
    int pickY;
    /**
     * Pixels the bracket moves per left or right press.
     */
    int stepSize;
    /**
     * Number of teams. The cup grid, the bracket and the flag sheets all assume 16 teams laid out
     * 4x4.
     */
    static int teamCount = 16;
    /**
     * Cup bracket slots. 0..15 are round one, 16..23 round two, 24..27 round three, 28..29 the
     * finalists and 30 the winner; each holds a team number or 0.
     */
    int[] bracket;
    /**
     * Fractions of the buffer height. drawBracket uses the first one as its row step.
     */
    int[] rowHeights;
    /**
     * Teams still in the cup. Only the first cupTeamCount entries are valid.
     */
    int[] remainingTeams;
    /**
     * The two team numbers of the current match, home first.
     */
    int[] matchTeams;
    /**
     * Cup seeding stored as [col][row]. Each cell holds a team number 1..16, or 0 when empty.
     */
    int[][] cupGrid;
    /**
     * Match lengths chosen by lengthIdx. initDefaults fills them with 2, 4, 6, 8, 10 and 12.
     */
    int[] matchLengths;
    /**
     * The two roster rows picked in formation edit: index 0 is the first pick and index 1 the
     * second.
     */
    int[] formationSlot;
    /**
     * Pairings of the current cup round as [0=home, 1=away][pair], with the matching scores in
     * pairScores.
     */
    int[][] pairTeams;
    int[][] pairScores;
    /**
     * Per side: [0] and [1] hold the 1-based roster rows of the last cup substitution, and [2]
     * counts substitutions.
     */
    int[][] matchStats;
    /**
     * Inverse of pRank, mapping a rank to an entity index. sortRank builds it.
     */
    int[] rankOrder;
    boolean[] useAltKit;
    /**
     * Set when back is pressed on the main menu.
     */
    boolean exitRequested;
    boolean waitingKey;
    /**
     * True for a single match, false during the cup.
     */
    boolean singleMode;
    /**
     * Cup setup sub-states. isCupSelect means the seeding is being chosen, inCupEdit means teams
     * are placed by hand (with inCupSwap while a cell is picked), and inGridSelect means the grid
     * is being reviewed. All of them false means the player is picking their own team.
     */
    boolean inCupEdit;
    boolean inCupSwap;
    boolean isCupSelect;
    boolean backRequested;
    /**
     * Whether the player's team is the home side. computeSideOffset turns it into a roster side.
     */
    boolean isHomeTeam;
    boolean inGridSelect;
    boolean isCupMode;
    boolean inFormationEdit;
    boolean lostCup;
    boolean wonCup;
    boolean doneFormation;
    boolean mainNeedsRefresh;
    /**
     * Marks that the match menu was left with the cancel key rather than its own back item.
     */
    boolean matchQuit;
    boolean usePrediction;
    /**
     * Name of the current screen. Every check compares it with ==, so it must only be assigned
     * string literals; Java interns literals, so equal literals share one object.
     */
    String screenName;
    String messageText;
    /**
     * Team strength per team, stored 0-based. loadTeamRatings fills it.
     */
    int[] teamRatings;
    int[] selectedTeams;
    String[] teamNames;
    /**
     * Rosters stored as [side][row], side 0 home and 1 away, filled from /dat/team by
     * loadPlayerRow.
     */
    String[][] playerNames;
    String[][] playerPositions;
    int[][] playerStatA;
    int[][] playerStatB;
    int[][] playerStatC;
    int[][] playerStatD;
    int[][] playerStatE;
    int[][] playerRating;
    int[][] yellowCards;
    int[][] redCards;
    int[][] suspended;
    boolean[][] injured;
    boolean[][] sentOff;
    /**
     * Per-entity arrays with 26 slots used during a match. Slot 0 is the one attachBall places
     * next to a holder; 1..11 belong to team 0 and 12..22 to team 1, the numbering spawnPlayer and
     * copyPlayerStats use.
     */
    PlayerGroup[] playerBodies;
    int[] pSpeed;
    int[] pPower;
    int[] pSkill;
    int[] pStamina;
    int[] pAgility;
    int[] pTeam;
    int[] pSlot;
    int[] pIndex;
    int[] pRole;
    int[] pAnim;
    int[] pDirX;
    int[] pDirection;
    int[] pFlashTimer;
    int[] pCooldown;
    int[] pTargetX;
    int[] pTargetY;
    int[] pVelX;
    int[] pVelY;
    int[] pAccX;
    int[] pAccY;
    int[] pPrevX;
    int[] pPrevY;
    int[] pGoalX;
    int[] pGoalY;
    int[] pX;
    int[] pFrame;
    int[] pY;
    int[] pBallGoalX;
    int[] pBallX;
    int[] pScreenX;
    int[] pScreenY;
    int[] pDesiredX;
    int[] pSpeedLimit;
    int[] pDesiredY;
    int[] pHeight;
    int[] pJump;
    int[] pFall;
    int[] pSize;
    int[] pDeltaX;
    int[] pDeltaY;
    int[] pHopX;
    int[] pHopY;
    int[] pWaitX;
    int[] pWaitY;
    int[] pStateTag;
    int[] pRank;
    int[] pShotCharge;
    int[] pHitTimer;
    int[] pMaxRun;
    int[] pSavedA;
    int[] pSavedB;
    int[] pSavedC;
    int[] pSavedD;
    int[] pSlotX;
    int[] pDiffX;
    int[] pDiffY;
    int[] pPathX;
    int[] pMoveY;
    int[] pMoveX;
    int[] pStateY;
    int[] pStateX;
    int[] pFootDist;
    String[] pSavedNameB;
    String[] pSavedName;
    boolean[] pActive;
    boolean[] pGoalsHome;
    boolean[] pWarned;
    boolean[] pTagged;
    boolean[] pOut;
    boolean[] pBlocked;
    boolean[] pReady;
    boolean[] pHasBall;
    boolean[] pScored;
    boolean[] pFouled;
    boolean[] pInGame;
    boolean[] pKnockedDown;
    boolean[] pFlagged;
    /**
     * Frame lists built by initAnimations.
     */
    PlayerGroup tacticBasic;
    PlayerGroup tacticPress;
    PlayerGroup tacticZone;
    PlayerGroup tacticSafe;
    PlayerGroup tacticWing;
    PlayerGroup tacticCounter;
    PlayerGroup tacticFast;
    PlayerGroup tacticHigh;
    PlayerGroup tacticPost;
    PlayerGroup tacticLong;
    PlayerGroup tacticMid;
    PlayerGroup tacticDrive;
    PlayerGroup tacticQuick;
    PlayerGroup tacticBlock;
    PlayerGroup tacticSplit;
    PlayerGroup tacticRoll;
    PlayerGroup tacticCross;
    PlayerGroup tacticPick;
    PlayerGroup tacticScreen;
    PlayerGroup tacticCut;
    PlayerGroup tacticLob;
    PlayerGroup tacticFlare;
    PlayerGroup tacticFeint;
    PlayerGroup tacticHandoff;
    PlayerGroup tacticDouble;
    PlayerGroup tacticTrap;
    PlayerGroup tacticWall;
    PlayerGroup tacticLane;
    PlayerGroup tacticPin;
    PlayerGroup tacticRelay;
    PlayerGroup tacticBounce;
    PlayerGroup tacticPop;
    PlayerGroup tacticReturn;
    PlayerGroup tacticSpin;
    PlayerGroup tacticStep;
    PlayerGroup tacticSkip;
    PlayerGroup tacticHook;
    PlayerGroup tacticFinal1;
    PlayerGroup tacticFinal2;

    /**
     * Sets the starting screen and menu state, and allocates the roster arrays as [side][row] and
     * the entity arrays with 26 slots. Drawing state is not ready until setupScreen runs.
     */
    GameCanvas() {
        formationSel = 1;
        formationCount = 7;
        resetOnExit = false;
        cameraDist = 3000;
        sideIdx = 0;
        sideOffset = 0;
        menuSel = 1;
        lineSpacing = 16;
        menuCount = 6;
        selectedRating = 0;
        cupCol = 0;
        cupRow = 0;
        positionPColor = 0;
        positionDColor = 0;
        positionCColor = 0;
        positionAColor = 0;
        mode = 1;
        selectedTeam = 1;
        scrollX = 0;
        myTeamIdx = 0;
        cupTeamCount = teamCount;
        optionIdx = 1;
        gamePeriods = 3;
        cupRound = 1;
        lengthIdx = 0;
        subMenuIdx = 3;
        matchMenuIdx = 1;
        formationPhase = 0;
        teamScrollTop = 0;
        visibleRows = 0;
        ratingSumA = 0;
        ratingSumB = 0;
        ratingSumC = 0;
        cupScore = 0;
        cupScorePos = 0;
        messageTimer = 0;
        stepCount = 0;
        stateNormal = 0;
        stateSpecial = 1;
        stepSize = 4;
        bracket = new int[31];
        rowHeights = new int[4];
        remainingTeams = new int[teamCount];
        matchTeams = new int[2];
        cupGrid = new int[4][4];
        matchLengths = new int[6];
        formationSlot = new int[2];
        pairTeams = new int[2][8];
        pairScores = new int[2][8];
        matchStats = new int[2][3];
        rankOrder = new int[26];
        useAltKit = new boolean[2];
        exitRequested = false;
        waitingKey = false;
        singleMode = true;
        inCupEdit = false;
        inCupSwap = false;
        isCupSelect = true;
        backRequested = false;
        isHomeTeam = true;
        inGridSelect = false;
        isCupMode = false;
        inFormationEdit = false;
        lostCup = false;
        wonCup = false;
        doneFormation = false;
        mainNeedsRefresh = true;
        matchQuit = false;
        usePrediction = true;
        screenName = "mainmenu";
        messageText = "";
        teamRatings = new int[teamCount];
        selectedTeams = new int[2];
        teamNames = new String[2];
        playerNames = new String[2][playersPerTeam];
        playerPositions = new String[2][playersPerTeam];
        playerStatA = new int[2][playersPerTeam];
        playerStatB = new int[2][playersPerTeam];
        playerStatC = new int[2][playersPerTeam];
        playerStatD = new int[2][playersPerTeam];
        playerStatE = new int[2][playersPerTeam];
        playerRating = new int[2][playersPerTeam];
        yellowCards = new int[2][playersPerTeam];
        redCards = new int[2][playersPerTeam];
        suspended = new int[2][playersPerTeam];
        injured = new boolean[2][playersPerTeam];
        sentOff = new boolean[2][playersPerTeam];
        playerBodies = new PlayerGroup[26];
        pSpeed = new int[26];
        pPower = new int[26];
        pSkill = new int[26];
        pStamina = new int[26];
        pAgility = new int[26];
        pTeam = new int[26];
        pSlot = new int[26];
        pIndex = new int[26];
        pRole = new int[26];
        pAnim = new int[26];
        pDirX = new int[26];
        pDirection = new int[26];
        pFlashTimer = new int[26];
        pCooldown = new int[26];
        pTargetX = new int[26];
        pTargetY = new int[26];
        pVelX = new int[26];
        pVelY = new int[26];
        pAccX = new int[26];
        pAccY = new int[26];
        pPrevX = new int[26];
        pPrevY = new int[26];
        pGoalX = new int[26];
        pGoalY = new int[26];
        pX = new int[26];
        pFrame = new int[26];
        pY = new int[26];
        pBallGoalX = new int[26];
        pBallX = new int[26];
        pScreenX = new int[26];
        pScreenY = new int[26];
        pDesiredX = new int[26];
        pSpeedLimit = new int[26];
        pDesiredY = new int[26];
        pHeight = new int[26];
        pJump = new int[26];
        pFall = new int[26];
        pSize = new int[26];
        pDeltaX = new int[26];
        pDeltaY = new int[26];
        pHopX = new int[26];
        pHopY = new int[26];
        pWaitX = new int[26];
        pWaitY = new int[26];
        pStateTag = new int[26];
        pRank = new int[26];
        pShotCharge = new int[26];
        pHitTimer = new int[26];
        pMaxRun = new int[26];
        pSavedA = new int[26];
        pSavedB = new int[26];
        pSavedC = new int[26];
        pSavedD = new int[26];
        pSlotX = new int[26];
        pDiffX = new int[26];
        pDiffY = new int[26];
        pPathX = new int[26];
        pMoveY = new int[26];
        pMoveX = new int[26];
        pStateY = new int[26];
        pStateX = new int[26];
        pFootDist = new int[26];
        pSavedNameB = new String[26];
        pSavedName = new String[26];
        pActive = new boolean[26];
        pGoalsHome = new boolean[26];
        pWarned = new boolean[26];
        pTagged = new boolean[26];
        pOut = new boolean[26];
        pBlocked = new boolean[26];
        pReady = new boolean[26];
        pHasBall = new boolean[26];
        pScored = new boolean[26];
        pFouled = new boolean[26];
        pInGame = new boolean[26];
        pKnockedDown = new boolean[26];
        pFlagged = new boolean[26];
    }

    final void setupScreen(int width, int height) {
        // The requested size is clamped to the canvas and the buffer is centred. For example, a
        // 240x320 canvas with a 176x208 request gives offsets of 32 and 56.
        bufferWidth = width;
        bufferHeight = height;
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        // A reported canvas height of 146 is replaced by 160 before the buffer is sized and
        // centred.
        if (canvasHeight == 146) {
            canvasHeight = 160;
        }
        if (canvasWidth <= bufferWidth) {
            bufferWidth = canvasWidth;
        }
        if (canvasHeight <= bufferHeight) {
            bufferHeight = canvasHeight;
        }
        offsetX = (canvasWidth - bufferWidth) >> 1;
        offsetY = (canvasHeight - bufferHeight) >> 1;
        // Clears the reference first so the old buffer is no longer held while the new one is
        // allocated.
        backBuffer = null;
        backBuffer = Image.createImage(bufferWidth, bufferHeight);
        graphics = backBuffer.getGraphics();
        // setFontStyle needs graphics, so it has to come after the buffer's Graphics object is
        // taken.
        setFontStyle(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        random.setSeed(System.currentTimeMillis());
        centerX = bufferWidth >> 1;
        centerY = bufferHeight >> 1;
        needsFullRedraw = true;
        needsRepaint = true;
        // Default projection. setupCamera later replaces several of these values for the match
        // view; centerOffX and centerOffY put the projected origin one pixel left of and five
        // pixels above the buffer centre.
        camOriginX = 0;
        camOriginY = 2000;
        camOriginZ = -1000;
        focal = 1000;
        focalY = 1000;
        zScale = 70;
        zOffset = 8500;
        centerOffX = -1 + centerX;
        centerOffY = -5 + centerY;
        anchorLeftTop = Graphics.LEFT | Graphics.TOP;
        anchorCenterTop = Graphics.HCENTER | Graphics.TOP;
        anchorLeftCenter = Graphics.LEFT | Graphics.VCENTER;
        anchorCenter = Graphics.HCENTER | Graphics.VCENTER;
        anchorRightCenter = Graphics.RIGHT | Graphics.VCENTER;
        anchorLeftBottom = Graphics.LEFT | Graphics.BOTTOM;
        anchorCenterBottom = Graphics.HCENTER | Graphics.BOTTOM;
        anchorRightBottom = Graphics.RIGHT | Graphics.BOTTOM;
    }

    final void drawStatusBar(String title, boolean slide) {
        if (!drawEnabled) {
            return;
        }
        // The sliding variant sizes the bar from textHeight (at most 16) and places the title 8
        // pixels above the bar's bottom line. The fixed variant always uses a 16-pixel bar.
        if (textHeightRaw > 16) {
            textHeight = 16;
        }
        else {
            textHeight = textHeightRaw;
        }
        if (slide) {
            graphics.setColor(0);
            // drawPrimitive op 2 fills a rectangle and op 0 draws a line to absolute end
            // coordinates, so the next call draws a rule along the bar's lower edge.
            drawPrimitive(2, 0, 0, bufferWidth, textHeight - 1);
            graphics.setColor(255, 255, 255);
            drawPrimitive(0, 0, textHeight - 1, bufferWidth, textHeight - 1);
            setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            drawShadowText(0, centerX, textHeight - 8, title, 0);
            return;
        }
        graphics.setColor(0);
        drawPrimitive(2, 0, 0, bufferWidth, 16);
        graphics.setColor(255, 255, 255);
        drawPrimitive(0, 0, 16, bufferWidth, 16);
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        drawShadowText(0, centerX, 8, title, 0);
    }

    final void drawProgressBar(String label, boolean withSplash) {
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        if (withSplash) {
            graphics.setColor(255, 158, 0);
            drawPrimitive(2, 0, 0, bufferWidth, bufferHeight);
            drawImageAt(2, centerX, centerY, anchorCenter);
        }
        // Each call moves the bar one step and clamps at progressMax, so it can be called once per
        // loaded asset.
        progress++;
        if (progress > progressMax) {
            progress = progressMax;
        }
        graphics.setColor(0);
        drawPrimitive(2, 0, (bufferHeight - fontHeight) - 3, bufferWidth - 1, fontHeight + 2);
        graphics.setColor(250, 10, 10);
        // The bar width is proportional to progress. For example, step 3 of 12 on a 176-pixel
        // buffer gives 176*3/12 - 1 = 43 pixels.
        drawPrimitive(2, 0, (bufferHeight - fontHeight) - 3, (bufferWidth * progress) / progressMax - 1, fontHeight + 2);
        graphics.setColor(255, 255, 255);
        drawPrimitive(1, 0, (bufferHeight - fontHeight) - 3, bufferWidth - 1, fontHeight + 2);
        drawShadowText(1, centerX, (bufferHeight - fontHalfHeight) - 2, label, 0);
        // Flushes at once so the bar becomes visible even while loading blocks the frame loop.
        flushFrame();
    }

    final void drawScanlines(int effect, int red, int green, int blue, String caption) {
        drawEnabled = true;
        startFrame();
        // Effect 1 covers the screen with a grid of lines in four passes, each shifted by one
        // pixel and 125 ms apart, then fills the whole buffer with the colour. Any other effect
        // only restarts frame timing.
        if (effect == 1) {
            graphics.setColor(red, green, blue);
            for (int pass = 0; pass <= 3; pass++) {
                // Drawing is forced on in each pass, because waitFrame may have switched it off.
                drawEnabled = true;
                for (int y = pass; y <= bufferHeight; y += 4) {
                    graphics.drawRect(0, y, bufferWidth, 1);
                }
                for (int x = pass; x <= bufferWidth; x += 4) {
                    graphics.drawRect(x, 0, 1, bufferHeight);
                }
                flushFrame();
                waitFrame(125);
            }
            drawEnabled = true;
            graphics.fillRect(0, 0, bufferWidth, bufferHeight);
            flushFrame();
            waitFrame(125);
        }
        // Restarts frame timing so the time spent here does not count against the next frame.
        startFrame();
    }

    final void setFontStyle(int face, int style, int size) {
        font = Font.getFont(face, style, size);
        graphics.setFont(font);
        // Caches the height and half height that drawShadowText uses for centring. graphics must
        // already exist.
        fontHeight = fontHeight();
        fontHalfHeight = fontHeight >> 1;
    }

    final void drawShadowText(int shadow, int x, int y, String text, int align) {
        if (!drawEnabled) {
            return;
        }
        // align 1 anchors left, 0 centres and -1 anchors right. Any other value leaves anchor 0,
        // which MIDP treats as TOP|LEFT.
        int anchor = 0;
        if (align == 1) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        if (align == 0) {
            anchor = Graphics.TOP | Graphics.HCENTER;
        }
        if (align == -1) {
            anchor = Graphics.TOP | Graphics.RIGHT;
        }
        // Shadow 1 adds one dark copy one pixel down and right. Any higher value adds four
        // diagonal copies, which gives an outline. The caller's colour is restored before the main
        // text is drawn.
        if (shadow == 1) {
            int color = graphics.getColor();
            graphics.setColor(50, 50, 50);
            graphics.drawString(text, x + 1, (y - fontHalfHeight) + 1, anchor);
            graphics.setColor(color);
        }
        if (shadow > 1) {
            int color = graphics.getColor();
            graphics.setColor(50, 50, 50);
            graphics.drawString(text, x + 1, (y - fontHalfHeight) + 1, anchor);
            graphics.drawString(text, x + 1, (y - fontHalfHeight) - 1, anchor);
            graphics.drawString(text, x - 1, (y - fontHalfHeight) + 1, anchor);
            graphics.drawString(text, x - 1, (y - fontHalfHeight) - 1, anchor);
            graphics.setColor(color);
        }
        graphics.drawString(text, x, y - fontHalfHeight, anchor);
    }

    final void loadPalette(String path) {
        openResource(path);
        // The first two lines are skipped. The third gives the colour count, and each following
        // line holds red, green and blue separated by single spaces.
        readLine();
        readLine();
        try {
            int count = Integer.parseInt(readLine());
            for (int i = 0; i < count; i++) {
                String line = readLine();
                int red = Integer.parseInt(splitField(line, 1, ' '));
                int green = Integer.parseInt(splitField(line, 2, ' '));
                int blue = Integer.parseInt(splitField(line, 3, ' '));
                // Each value is cast to a byte, so 200 is stored as -56 and only becomes 200 again
                // once masked with 0xFF.
                palette[(i * 3) + 0] = (byte) red;
                palette[(i * 3) + 1] = (byte) green;
                palette[(i * 3) + 2] = (byte) blue;
            }
        }
        catch (NumberFormatException e) {
        }
        // A malformed number ends reading early; colours read up to that point stay, and the rest
        // of the palette keeps its old bytes.
        closeResource();
    }

    final void loadImage(int slot, String name) {
        String path = new StringBuffer().append("/pics/").append(name).toString();
        // Frees the slot's previous image and collects garbage before loading, so the old and new
        // images are never held at the same time.
        if (images[slot] != null) {
            images[slot] = null;
            System.gc();
        }
        try {
            if (!patchPalette) {
                try {
                    // First tries a plain resource with a lower-case name. On IOException, the
                    // same name in its original case is looked up in the packed file by its last
                    // path segment.
                    images[slot] = Image.createImage(new StringBuffer().append(path.toLowerCase()).append(".png").toString());
                }
                catch (IOException e) {
                    byte[] data = readResourceBytes(new StringBuffer().append(path).append(".png").toString());
                    // Image data that fails to decode is ignored, and the slot stays null.
                    if (data != null) {
                        try {
                            images[slot] = Image.createImage(data, 0, data.length);
                        }
                        catch (Exception e2) {
                        }
                    }
                }
            }
            else {
                // Palette patching passes the lower-case path; loadPatchedImage falls back to the
                // packed file itself when that resource does not exist.
                loadPatchedImageInto(slot, new StringBuffer().append(path.toLowerCase()).append(".png").toString(), palette);
            }
        }
        catch (Exception e3) {
        }
        // While loadScreenAssets is loading, each image also advances the loading bar, labelled
        // with texts[36].
        if (showLoadingText) {
            drawProgressBar(texts[36], false);
        }
    }

    public final void readResourceIndex(String name) {
        // Each directory entry is 40 bytes: a 32-byte name padded with spaces, followed by a
        // big-endian int offset and an int size.
        byte[] entryName = new byte[32];
        resourceName = name;
        DataInputStream dataInputStream = new DataInputStream(resourceClass.getResourceAsStream(resourceName));
        try {
            // Reads the first entry's offset and divides it by 40. The data starts right after the
            // directory, so that offset equals the directory's length; for example, 400 means 10
            // entries.
            dataInputStream.skip(32L);
            int count = dataInputStream.readInt() / 40;
            dataInputStream.close();
            resourceNames = new String[count];
            resourceOffsets = new int[count];
            resourceSizes = new int[count];
            // The file is reopened because the first stream has already moved past the first name.
            dataInputStream = new DataInputStream(resourceClass.getResourceAsStream(resourceName));
            for (int i = 0; i < count; i++) {
                int offset = 0;
                int read;
                // Keeps reading until a single call returns exactly the number of bytes still
                // missing. Each shorter read reduces remaining and moves offset forward.
                for (int remaining = 32; (read = dataInputStream.read(entryName, offset, remaining)) != remaining; remaining -= read, offset += read) {
                }
                int nameLength = 32;
                // Scans backward from the end over trailing spaces, and the first non-space sets
                // pos to -1 to stop. For example, ball.png followed by 24 spaces gives a length of
                // 8, and a name with no padding keeps all 32 bytes.
                for (int pos = entryName.length - 1; pos >= 0; pos--) {
                    if (entryName[pos] == ' ') {
                        nameLength = pos;
                    }
                    else {
                        pos = -1;
                    }
                }
                resourceNames[i] = new String(entryName, 0, nameLength);
                resourceOffsets[i] = dataInputStream.readInt();
                resourceSizes[i] = dataInputStream.readInt();
            }
            dataInputStream.close();
        }
        catch (Exception e) {
            // On any error the stream is closed, and the arrays keep whatever entries were read
            // before it.
            try {
                dataInputStream.close();
            }
            catch (Exception e2) {
            }
        }
        System.gc();
    }

    final void sleep(int millis) {
        // Busy-waits instead of yielding, so the thread keeps the CPU for the whole delay.
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < millis) {
        }
    }

    public final byte[] readResourceBytes(String path) {
        int index = -1;
        int nameStart = 0;
        // Only the part after the last '/' is matched against the directory, so folder names in
        // the path make no difference.
        for (int pos = 0; pos < path.length(); pos++) {
            if (path.charAt(pos) == '/') {
                nameStart = pos + 1;
            }
        }
        String fileName = path.substring(nameStart);
        // If a name appears twice, the later entry wins. No match returns null.
        for (int k = 0; k < resourceNames.length; k++) {
            if (resourceNames[k].equals(fileName)) {
                index = k;
            }
        }
        if (index < 0) {
            return null;
        }
        // readResourceIndex must have run first. The packed file is reopened for every lookup and
        // skipped forward to the entry's offset.
        byte[] data = new byte[resourceSizes[index]];
        DataInputStream dataInputStream = new DataInputStream(resourceClass.getResourceAsStream(resourceName));
        int offset = 0;
        int remaining = data.length;
        try {
            dataInputStream.skip(resourceOffsets[index]);
            int read;
            // Uses the same short-read loop as readResourceIndex until all of the entry's bytes
            // are in data.
            for (; (read = dataInputStream.read(data, offset, remaining)) != remaining; remaining -= read, offset += read) {
            }
            dataInputStream.close();
        }
        catch (Exception e) {
            // On a read error the array is still returned, with the unread bytes left as zero.
            try {
                dataInputStream.close();
            }
            catch (Exception e2) {
            }
        }
        System.gc();
        return data;
    }

    final void clearKeyHeld(int code) {
        // Negative codes are kept in keyHeldNeg by magnitude, so -5 clears keyHeldNeg[5].
        if (code >= 0) {
            keyHeld[code] = false;
            return;
        }
        keyHeldNeg[-code] = false;
    }

    final void clearAllKeys() {
        // Called between screens so that a press which ended one screen does not act on the next.
        for (int i = 0; i < keyHeld.length; i++) {
            keyHeld[i] = false;
        }
        for (int i = 0; i < keyHeldNeg.length; i++) {
            keyHeldNeg[i] = false;
        }
    }

    final short getImageHeight(int slot) {
        // An empty slot reports 0, so layout arithmetic on a missing image works with zero sizes.
        if (images[slot] != null) {
            return (short) images[slot].getHeight();
        }
        return 0;
    }

    final short getImageWidth(int slot) {
        if (images[slot] != null) {
            return (short) images[slot].getWidth();
        }
        return 0;
    }

    final void drawIconAt(int slot, int frame, int x, int y, boolean z, int i5) {
        // The source image is a sheet of 16x22 cells, seven to a row. (x, y) is the bottom centre
        // of the cell on screen.
        clipX = x - 8;
        clipY = y - 22;
        clipW = 16;
        clipH = 22;
        // Skips cells that lie entirely outside the buffer and narrows the clip at the right edge.
        if (clipX < (-clipW)) {
            return;
        }
        if (clipX > bufferWidth - clipW) {
            if (clipX > bufferWidth) {
                return;
            }
            clipW = bufferWidth - clipX;
        }
        if (clipY < (-clipH)) {
            return;
        }
        if (clipY > bufferHeight) {
            return;
        }
        clipPush();
        graphics.setClip(clipX, clipY, clipW, clipH);
        // Each frame number selects a small rectangle, given relative to the cell, which is filled
        // with the current colour before the sheet is drawn over it.
        if (frame == 1) {
            spriteOffX = 8;
            spriteOffY = 6;
            spriteW = 3;
            spriteH = 10;
        }
        else if (frame == 2) {
            spriteOffX = 6;
            spriteOffY = 5;
            spriteW = 3;
            spriteH = 10;
        }
        else if (frame == 3) {
            spriteOffX = 6;
            spriteOffY = 3;
            spriteW = 4;
            spriteH = 10;
        }
        else if (frame == 4) {
            spriteOffX = 6;
            spriteOffY = 3;
            spriteW = 4;
            spriteH = 10;
        }
        else if (frame == 5) {
            spriteOffX = 7;
            spriteOffY = 3;
            spriteW = 4;
            spriteH = 10;
        }
        else if (frame == 6) {
            spriteOffX = 5;
            spriteOffY = 5;
            spriteW = 4;
            spriteH = 9;
        }
        else if (frame == 7) {
            spriteOffX = 6;
            spriteOffY = 5;
            spriteW = 4;
            spriteH = 8;
        }
        else if (frame == 8) {
            spriteOffX = 6;
            spriteOffY = 3;
            spriteW = 4;
            spriteH = 10;
        }
        else if (frame == 9) {
            spriteOffX = 6;
            spriteOffY = 3;
            spriteW = 4;
            spriteH = 9;
        }
        else if (frame == 10) {
            spriteOffX = 6;
            spriteOffY = 5;
            spriteW = 4;
            spriteH = 8;
        }
        else if (frame == 11) {
            spriteOffX = 7;
            spriteOffY = 5;
            spriteW = 4;
            spriteH = 9;
        }
        else if (frame == 12) {
            spriteOffX = 6;
            spriteOffY = 4;
            spriteW = 4;
            spriteH = 10;
        }
        else if (frame == 13) {
            spriteOffX = 6;
            spriteOffY = 3;
            spriteW = 4;
            spriteH = 11;
        }
        else if (frame == 14) {
            spriteOffX = 5;
            spriteOffY = 5;
            spriteW = 4;
            spriteH = 9;
        }
        // Converts the rectangle from cell-relative offsets to buffer coordinates.
        spriteOffX += x - (clipW >> 1);
        spriteOffY += y - clipH;
        drawPrimitive(2, spriteOffX, spriteOffY, spriteW, spriteH);
        // Shifts the sheet so the wanted cell falls inside the clip: column (frame-1)%7 and row
        // (frame-1)/7. For example, frame 9 moves the sheet 16 pixels further left and 22 further
        // up.
        drawImageAt(slot, x - (frame - 1) % 7 * clipW - (clipW >> 1), y - (frame - 1) / 7 * clipH - clipH, anchorLeftTop);
        // Restores the caller's clip.
        clipPop();
    }

    final void drawImageAt(int slot, int x, int y, int anchor) {
        if (!drawEnabled) {
            return;
        }
        // Exceptions are swallowed, including the NullPointerException from an empty slot, so a
        // missing image just does not appear.
        try {
            graphics.drawImage(images[slot], x, y, anchor);
        }
        catch (Exception e) {
        }
    }

    protected final void paint(Graphics g) {
        // On a full redraw the whole canvas, including the margins around the centred buffer, is
        // painted black. The back buffer is then cleared and another repaint is queued so the
        // buffer gets blitted afterwards.
        if (needsFullRedraw & needsRepaint) {
            g.setClip(0, 0, getWidth(), getHeight());
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, getWidth(), getHeight());
            clearScreen();
            g.setColor(255, 255, 255);
            repaint();
            needsFullRedraw = false;
        }
        // Copies the back buffer at its centring offset, but only when flushFrame has marked it as
        // new.
        if (drawEnabled && needsRepaint) {
            needsRepaint = false;
            g.drawImage(backBuffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
        }
    }

    static final int isqrt(long n) {
        // Negative input gives 0, and inputs below 3 give 1, so identical points still come out at
        // distance 1.
        if (n < 0) {
            return 0;
        }
        if (n < 3) {
            return 1;
        }
        // Newton iteration on n-1 that rounds up and stops when the estimate repeats. For example,
        // n=100 runs 99, 50, 26, 15, 11, 10, 10 and returns 10.
        long target = n - 1;
        long previous = 0;
        long root = target;
        while (root != previous) {
            previous = root;
            root = (root + (target / root) + 1) >> 1;
        }
        return (int) root;
    }

    final int cosOf(int angle) {
        // Angles above 360 are reduced with % and negative ones with mod. 360 has its own table
        // entry; for example, -30 reads entry 330.
        if (angle > 360) {
            angle %= 360;
        }
        else if (angle < 0) {
            angle = mod(angle, 360);
        }
        return cosTable[angle];
    }

    final int sinOf(int angle) {
        if (angle > 360) {
            angle %= 360;
        }
        else if (angle < 0) {
            angle = mod(angle, 360);
        }
        return sinTable[angle];
    }

    final int findAngle(int cos, int sin) {
        // Records the sign of cos minus cos(0), then scans 0..180 for the first angle whose table
        // cosine meets or drops below cos. The sign of sin decides between that angle and its
        // mirror, 360 minus the angle.
        int sign = signum(cos - cosOf(0));
        for (int angle = 0; angle <= 180; angle++) {
            if (signum(cos - cosOf(angle)) != sign) {
                // For example, cos 0 with sin 128 changes sign at 90 and sin matches sinOf(90),
                // giving 90; with sin -128 the result is 270.
                if (signum(sin) == signum(sinOf(angle))) {
                    return angle;
                }
                return mod(-angle, 360);
            }
        }
        // Inputs outside -128..128 never change sign and come out as -1.
        return -1;
    }

    final void initTrig() {
        // Keyframes at roughly every 22.5 degrees, rounded to whole degrees, with 128 standing for
        // 1.0. Both tables end with a copy of their 0-degree value at index 360.
        cosTable[0] = 128;
        cosTable[22] = 117;
        cosTable[45] = 89;
        cosTable[68] = 47;
        cosTable[90] = 0;
        cosTable[112] = -47;
        cosTable[135] = -89;
        cosTable[158] = -117;
        cosTable[180] = -128;
        cosTable[202] = -117;
        cosTable[225] = -89;
        cosTable[248] = -47;
        cosTable[270] = 0;
        cosTable[292] = 47;
        cosTable[315] = 89;
        cosTable[338] = 117;
        cosTable[360] = 128;
        sinTable[0] = 0;
        sinTable[22] = 47;
        sinTable[45] = 89;
        sinTable[68] = 117;
        sinTable[90] = 128;
        sinTable[112] = 117;
        sinTable[135] = 89;
        sinTable[158] = 47;
        sinTable[180] = 0;
        sinTable[202] = -47;
        sinTable[225] = -89;
        sinTable[248] = -117;
        sinTable[270] = -128;
        sinTable[292] = -117;
        sinTable[315] = -89;
        sinTable[338] = -47;
        sinTable[360] = 0;
        // Each fillTrig call interpolates between two neighbouring keyframes, so all keyframes
        // must be set before these calls.
        fillTrig(0, 22);
        fillTrig(22, 45);
        fillTrig(45, 68);
        fillTrig(68, 90);
        fillTrig(90, 112);
        fillTrig(112, 135);
        fillTrig(135, 158);
        fillTrig(158, 180);
        fillTrig(180, 202);
        fillTrig(202, 225);
        fillTrig(225, 248);
        fillTrig(248, 270);
        fillTrig(270, 292);
        fillTrig(292, 315);
        fillTrig(315, 338);
        fillTrig(338, 360);
    }

    final void fillTrig(int from, int to) {
        // Linear interpolation where integer division truncates toward zero. For example, cos 30 =
        // 117 + (89-117)*8/23 = 117 - 9 = 108.
        int cosFrom = cosTable[from];
        int cosTo = cosTable[to];
        int sinFrom = sinTable[from];
        int sinTo = sinTable[to];
        int span = to - from;
        for (int angle = from + 1; angle < to; angle++) {
            cosTable[angle] = cosFrom + (((cosTo - cosFrom) * (angle - from)) / span);
            sinTable[angle] = sinFrom + (((sinTo - sinFrom) * (angle - from)) / span);
        }
    }

    final int mod(int value, int divisor) {
        // A divisor of 0 returns 0 instead of throwing.
        if (divisor == 0) {
            return 0;
        }
        // Java's remainder keeps the sign of the dividend, so a negative remainder is raised by
        // one divisor; for example, mod(-30, 360) = 330.
        int rest = value - ((value / divisor) * divisor);
        if (rest < 0) {
            rest += divisor;
        }
        return rest;
    }

    final int abs(int value) {
        if (value > 0) {
            return value;
        }
        return -value;
    }

    final boolean isActionHeld() {
        // Either binding counts as the action key, but an altKey of 0 never reads as held.
        return isKeyHeld(fireKey) | isKeyHeld(altKey);
    }

    final boolean isUpHeld() {
        return isKeyHeld(upKey);
    }

    final boolean isDownHeld() {
        return isKeyHeld(downKey);
    }

    final boolean isLeftHeld() {
        return isKeyHeld(leftKey);
    }

    final boolean isRightHeld() {
        return isKeyHeld(rightKey);
    }

    final boolean isCancelHeld() {
        return isKeyHeld(cancelKey);
    }

    final void clearFireKeys() {
        clearKeyHeld(fireKey);
        clearKeyHeld(altKey);
    }

    final void clearUpKey() {
        clearKeyHeld(upKey);
    }

    final void clearDownKey() {
        clearKeyHeld(downKey);
    }

    final void clearLeftKey() {
        clearKeyHeld(leftKey);
    }

    final void clearRightKey() {
        clearKeyHeld(rightKey);
    }

    final void clearCancelKey() {
        clearKeyHeld(cancelKey);
    }

    final boolean isKeyHeld(int code) {
        // Code 0 counts as no key at all.
        if (code > 0) {
            return keyHeld[code];
        }
        if (code < 0) {
            return keyHeldNeg[-code];
        }
        return false;
    }

    protected final void keyReleased(int keyCode) {
        // Codes with magnitude 100 or more fall outside the tables and are dropped. Unlike
        // keyPressed, releases are ignored while keyEnabled is false, so a key released during
        // that time stays held until something clears it.
        if (keyCode >= 100 | keyCode <= -100) {
            return;
        }
        if (keyEnabled) {
            if (keyCode >= 0) {
                keyHeld[keyCode] = false;
                return;
            }
            keyHeldNeg[-keyCode] = false;
        }
    }

    protected final void keyPressed(int keyCode) {
        if (keyCode >= 100 | keyCode <= -100) {
            return;
        }
        if (keyCode >= 0) {
            keyHeld[keyCode] = true;
            return;
        }
        keyHeldNeg[-keyCode] = true;
    }

    final int getHeldKey() {
        // Positive codes are searched first and the lowest one wins. 0 means nothing is held, so
        // key code 0 itself can never be reported.
        for (int i = 0; i < keyHeld.length; i++) {
            if (keyHeld[i]) {
                return i;
            }
        }
        for (int i = 0; i < keyHeldNeg.length; i++) {
            if (keyHeldNeg[i]) {
                return -i;
            }
        }
        return 0;
    }

    final void showScrollList(String path, int align) {
        // Shows a text file as an auto-scrolling list. Lines wrap at bufferWidth - 12, and the
        // text moves up one pixel per 100 ms frame, 13 pixels per line, until the end is reached
        // or a confirm-type key is pressed.
        int done = 0;
        // At most 100 wrapped lines can be shown.
        String[] lines = new String[100];
        drawScanlines(1, 0, 0, 0, "");
        clearAllKeys();
        startFrame();
        graphics.setColor(255, 255, 255);
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // texts[36] is shown on its own while the file is read and wrapped.
        graphics.drawString(texts[36], centerX, (centerY - fontHalfHeight) - 2, Graphics.TOP | Graphics.HCENTER);
        flushFrame();
        graphics.setColor(0);
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        wrapText(path, -1, -1, lines, 0, bufferWidth - 12);
        // top starts at -5 so the text scrolls in from below. Rows with a negative index are
        // skipped until scrolling brings index 0 into the window.
        int top = -5;
        int scroll = 0;
        while (done == 0) {
            drawBackground(1);
            // Rows that fit below a 40-pixel margin at 13 pixels each, with a minimum of 3. For
            // example, a height of 208 gives 168/13 = 12.
            int rows = (bufferHeight - 40) / 13;
            if (rows < 3) {
                rows = 3;
            }
            fillColor = packColor(50, 50, 50);
            borderColor = packColor(250, 250, 250);
            graphics.setColor(255, 255, 255);
            clipPush();
            graphics.setClip(0, 12, bufferWidth, bufferHeight - 24);
            int row = 0;
            setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            // Draws two rows more than fit, so rows only partly scrolled in at the edges are still
            // covered, and the clip trims them.
            for (int line = top; line < top + rows + 2; line++) {
                row++;
                if (line >= 0 & line < textLineCount) {
                    if (align == 1) {
                        drawShadowText(0, 4, 10 + (row * 13) - scroll, lines[line], 1);
                    }
                    else {
                        drawShadowText(0, centerX, 10 + (row * 13) - scroll, lines[line], 0);
                    }
                }
            }
            // After 13 one-pixel steps the window moves down a whole line. The list ends once top
            // reaches textLineCount - rows + 2.
            if (++scroll > 13) {
                scroll = 0;
                top++;
                if (top >= (textLineCount - rows) + 2) {
                    done = 1;
                }
            }
            clipPop();
            // Down jumps forward one line at once. Up resets the sub-line scroll and steps back
            // one line.
            if (isDownHeld()) {
                scroll = 13;
                clearDownKey();
                if (top < textLineCount - rows) {
                    top++;
                }
            }
            if (isUpHeld()) {
                scroll = 0;
                clearUpKey();
                if (top > 0) {
                    top--;
                }
            }
            // Any of several keys ends the list, including '#', '5' and a set of other raw key
            // codes.
            if (isKeyHeld(KEY_POUND) | isKeyHeld(KEY_NUM5) | isKeyHeld(-5) | isKeyHeld(-7) | isKeyHeld(32) | isKeyHeld(-32) | isKeyHeld(13) | isKeyHeld(22)) {
                done = 1;
                clearAllKeys();
            }
            flushFrame();
            waitFrame(100);
        }
        System.gc();
        clearAllKeys();
        drawScanlines(1, 0, 0, 0, "");
    }

    final void startFrame() {
        // Starts a new timing window with no debt and drawing enabled. It is called after long
        // non-frame work so that work does not count as lateness.
        frameStart = System.currentTimeMillis();
        frameDebt = 0;
        drawEnabled = true;
    }

    final void waitFrame(int millis) {
        long now = System.currentTimeMillis();
        // Adds this frame's budget minus its actual duration. For example, a 100 ms frame that
        // took 60 ms adds 40.
        frameDebt += millis - (now - frameStart);
        // Ahead of schedule: spins until the debt is used up, but only if this frame was drawn,
        // and then allows drawing for the next frame.
        if (frameDebt > 0) {
            if (drawEnabled) {
                long waited;
                for (waited = 0; frameDebt - waited > 0; waited = System.currentTimeMillis() - now) {
                }
                frameDebt -= waited;
            }
            drawEnabled = true;
        }
        else {
            // Behind schedule: the next frame is not drawn, so drawing helpers return early and
            // the loop catches up. Once the loop is more than eight budgets behind (for example
            // 800 ms at 100), the debt is dropped and drawing resumes.
            drawEnabled = false;
            if (frameDebt < (-(millis << 3))) {
                drawEnabled = true;
                frameDebt = 0;
            }
        }
        // The next frame is measured from this point, after any spinning.
        frameStart = System.currentTimeMillis();
    }

    protected final void hideNotify() {
        // Marks that the canvas was hidden so flushFrame can restart timing. Without this, the
        // time away would show up as a large debt and many frames would be skipped.
        needsResume = true;
    }

    final void flushFrame() {
        if (needsResume) {
            needsResume = false;
            startFrame();
        }
        if (!drawEnabled) {
            return;
        }
        // Marks the buffer as new and calls serviceRepaints, which blocks until paint has run, so
        // the frame is on screen before drawing of the next one begins.
        needsRepaint = true;
        repaint(offsetX, offsetY, bufferWidth, bufferHeight);
        serviceRepaints();
    }

    public final void projectPoint(int x, int y, int z) {
        relX = x - camOriginX;
        relY = y - camOriginY;
        // Depth is scaled by zScale and clamped at 0, so points behind the camera plane project as
        // if they lay on it.
        relZ = (z - camOriginZ) * zScale;
        if (relZ < 0) {
            relZ = 0;
        }
        // Perspective divide by depth/8 plus zOffset. With setupScreen's values, a point 1000
        // units to the right at the camera's depth lands 1000*1000/8500 = 117 pixels from centre,
        // and 1000 units deeper it lands 1000*1000/(8750+8500) = 57 pixels from centre.
        projX = relX * focal / ((relZ >> 3) + zOffset) + centerOffX;
        // World y is negated because screen y grows downward.
        projY = -(relY * focalY / ((relZ >> 3) + zOffset)) + centerOffY;
    }

    final void clearScreen() {
        if (drawEnabled) {
            graphics.setClip(0, 0, bufferWidth, bufferHeight);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, bufferWidth, bufferHeight);
        }
    }

    final void drawRoundRectOp(int op, int x, int y, int width, int height, int arcWidth, int arcHeight) {
        if (!drawEnabled) {
            return;
        }
        // Op 3 draws an outline and op 4 fills. Any other op draws nothing.
        if (op == 3) {
            graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
        }
        if (op == 4) {
            graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
        }
    }

    final void drawPrimitive(int op, int x, int y, int width, int height) {
        if (!drawEnabled) {
            return;
        }
        // Op 0 draws a line to the absolute point (width, height), op 1 an outline, op 2 a fill,
        // and op 5 a line offset by (width, height) from its start. Other ops draw nothing.
        if (op == 0) {
            graphics.drawLine(x, y, width, height);
        }
        if (op == 1) {
            graphics.drawRect(x, y, width, height);
        }
        if (op == 2) {
            graphics.fillRect(x, y, width, height);
        }
        if (op == 5) {
            graphics.drawLine(x, y, x + width, y + height);
        }
    }

    // Reads the resource to the end and returns its length in bytes.
    final int loadResourceBytes(String path) {
        int total = 0;
        int read = -2;
        // Drops the previous buffer and stream and collects garbage first, so memory is free
        // before a new buffer is allocated.
        readBuffer = null;
        resourceStream = null;
        System.gc();
        readBuffer = new byte[readBufferSize];
        resourceStream = resourceClass.getResourceAsStream(path.toLowerCase());
        if (resourceStream == null) {
            return 0;
        }
        try {
            // Reads chunks until end of stream or a zero-length read. The stream is then closed,
            // so a caller has to reopen the resource to read its content.
            while (read != -1 & read != 0) {
                read = resourceStream.read(readBuffer);
                if (read != -1) {
                    total += read;
                }
            }
            resourceStream.close();
            return total;
        }
        catch (IOException e) {
            // A read error gives 0, the same as a missing or empty resource.
            resourceStream = null;
            return 0;
        }
    }

    final boolean resourceExists(String path) {
        // Opens and closes a lower-case resource only to test that it exists. It sees only plain
        // resources, not entries in the packed file.
        readBuffer = null;
        resourceStream = null;
        System.gc();
        readBuffer = new byte[readBufferSize];
        resourceStream = resourceClass.getResourceAsStream(path.toLowerCase());
        if (resourceStream != null) {
            closeResource();
            return true;
        }
        return false;
    }

    private final void initCrcTable() {
        // Builds the standard reflected CRC-32 table with polynomial 0xEDB88320, the checksum PNG
        // chunks use.
        for (int n = 0; n < 256; n++) {
            long c = n;
            for (int k = 0; k < 8; k++) {
                if ((c & 1) != 0) {
                    c = 0xEDB88320L ^ (c >> 1);
                }
                else {
                    c >>= 1;
                }
            }
            crcTable[n] = c;
        }
        crcReady = true;
    }

    private final long updateCrc(long crc, byte[] data, int start, int end) {
        if (!crcReady) {
            initCrcTable();
        }
        // Updates one byte at a time. The sign-extended byte is masked to 8 bits after the xor, so
        // bytes above 127 still index correctly.
        for (int pos = start; pos < end; pos++) {
            crc = crcTable[(int) ((crc ^ data[pos]) & 0xffL)] ^ (crc >> 8);
        }
        return crc;
    }

    private final long computeCrc(byte[] data, int start, int end) {
        // Starts from all ones and inverts the result, the usual CRC-32 convention. start and end
        // give a half-open byte range.
        return updateCrc(4294967295L, data, start, end) ^ 0xFFFFFFFFL;
    }

    // Loads a PNG, replaces its PLTE chunk data with the given palette and rewrites the chunk CRC.
    final Image loadPatchedImage(String path, byte[] newPalette) {
        byte[] png;
        int length;
        // A plain resource is read whole. Otherwise the PNG is taken from the packed file, and
        // null is returned if it is in neither place.
        if (!resourceExists(path)) {
            png = readResourceBytes(path);
            if (png == null) {
                return null;
            }
            length = png.length;
        }
        else {
            // loadResourceBytes is used here only for the length. It closes its own stream, so the
            // file is opened again for readFully.
            length = loadResourceBytes(path);
            if (length == -1) {
                return null;
            }
            DataInputStream dataInputStream = new DataInputStream(resourceClass.getResourceAsStream(path));
            png = new byte[length];
            try {
                dataInputStream.readFully(png);
                dataInputStream.close();
            }
            catch (Exception e) {
                try {
                    dataInputStream.close();
                }
                catch (Exception e2) {
                }
                return null;
            }
        }
        int matched = 0;
        int colors = 0;
        int pos;
        // Scans for the bytes P, L, T, E. Once pos is past 1, colors is recomputed from the two
        // bytes before pos, so on the pass that starts at 'P' it holds the low 16 bits of the
        // chunk length divided by 3; for example, a length of 48 gives 16 colours.
        for (pos = 0; pos < png.length && matched < 4; pos++) {
            if (pos > 1) {
                colors = ((png[pos - 1] & 255) + ((png[pos - 2] & 255) << 8)) / 3;
            }
            if (png[pos] == 'P') {
                matched = 1;
                pos++;
                if (png[pos] == 'L') {
                    matched++;
                    pos++;
                    if (png[pos] == 'T') {
                        matched++;
                        pos++;
                        if (png[pos] == 'E') {
                            matched++;
                        }
                    }
                }
            }
        }
        // After a match, the loop's final increment leaves pos on the first palette byte, just
        // past the chunk type.
        int paletteStart = pos;
        if (matched >= 4) {
            // Copies no more than colors triples and no more than the triples newPalette holds, so
            // a shorter chunk only takes the first entries.
            for (int k = 0; k < newPalette.length && k / 3 < colors; k += 3) {
                png[pos] = newPalette[k];
                pos++;
                png[pos] = newPalette[k + 1];
                pos++;
                png[pos] = newPalette[k + 2];
                pos++;
            }
        }
        // A PNG chunk CRC covers the 4-byte type plus the data, so it starts 4 bytes before the
        // palette and is written big-endian straight after it.
        long crc = computeCrc(png, paletteStart - 4, paletteStart + (colors * 3));
        int crcPos = paletteStart + (colors * 3);
        png[crcPos] = (byte) ((crc & ~0xffffffL) >> 24);
        png[crcPos + 1] = (byte) ((crc & 0xff0000L) >> 16);
        png[crcPos + 2] = (byte) ((crc & 0xff00L) >> 8);
        png[crcPos + 3] = (byte) (crc & 0xffL);
        Image image;
        try {
            // Any decoding failure returns null.
            image = Image.createImage(png, 0, length);
        }
        catch (Exception e3) {
            return null;
        }
        System.gc();
        return image;
    }

    final Image loadPatchedImageInto(int slot, String path, byte[] newPalette) {
        images[slot] = loadPatchedImage(path, newPalette);
        return images[slot];
    }

    final boolean openResource(String path) {
        streamEnded = false;
        bufferFilled = 0;
        readPos = 0;
        bufferOffset = 0;
        resourceStream = null;
        // Reads the resource once to measure it. An empty or missing file returns false, so a
        // zero-length file is treated as absent.
        streamLength = loadResourceBytes(path.toLowerCase());
        if (streamLength == 0) {
            return false;
        }
        // A second stream is opened for the actual reading, because measuring consumed and closed
        // the first one.
        resourceStream = resourceClass.getResourceAsStream(path.toLowerCase());
        if (resourceStream == null) {
            return false;
        }
        readBuffer = null;
        readBuffer = new byte[readBufferSize];
        if (resourceStream == null) {
            return false;
        }
        return true;
    }

    final void closeResource() {
        // Must follow a successful openResource. It resets all read state so the next openResource
        // starts clean.
        try {
            resourceStream.close();
            streamEnded = false;
        }
        catch (IOException e) {
        }
        streamEnded = false;
        readBuffer = null;
        resourceStream = null;
        readPos = 0;
        bufferFilled = 0;
        bufferOffset = 0;
        System.gc();
    }

    final int readByte() {
        // Data is read in readBufferSize chunks. A new chunk is fetched once readPos goes past the
        // bytes read so far.
        readPos++;
        if (readPos > bufferFilled) {
            int read;
            try {
                read = resourceStream.read(readBuffer);
                // End of stream or a zero-length read returns -1. An exception returns 0, which
                // readLine also treats as the end.
                if (read == -1 | read == 0) {
                    return -1;
                }
            }
            catch (Exception e) {
                return 0;
            }
            bufferFilled += read;
            // Records where the new chunk starts, so the index below equals readPos minus the
            // bytes before this chunk, minus 1. For example, with 1024-byte chunks, byte 1025 is
            // index 0 of the second chunk.
            bufferOffset = bufferFilled - read + readBufferSize;
        }
        return readBuffer[(readPos - bufferOffset) + readBufferSize - 1];
    }

    final String wrapText(String path, int stopLine, int field, String[] lines, int start, int maxWidth) {
        // Reads every line of path into lines starting at index start, wrapping any line wider
        // than maxWidth with truncateText. textLineCount becomes the next free index, or stopLine
        // when the method stops early.
        int line = start;
        openResource(path);
        while (!streamEnded) {
            String text = readLine();
            // The read that hits the end of the stream is dropped, so the last line is stored only
            // if it ends with a line break.
            if (!streamEnded) {
                while (textWidth(text) > maxWidth) {
                    lines[line] = truncateText(text, maxWidth);
                    // Cuts off the part already stored and carries the rest on to the following
                    // indices.
                    text = text.substring(lines[line].length(), text.length());
                    line++;
                }
                lines[line] = text;
                if (stopLine == line) {
                    closeResource();
                    textLineCount = line;
                    return splitField(lines[line], field, '#');
                }
                line++;
            }
        }
        closeResource();
        textLineCount = line;
        return "";
    }

    final String readLine() {
        // A line can hold at most 512 bytes.
        byte[] bytes = new byte[512];
        int length = 0;
        char c = 0;
        int value = -2;
        // Stops at CR, LF, end of stream or a zero byte. The bytes collected are decoded with the
        // platform's default encoding.
        while (c != '\n' && c != '\r' && value != -1 && value != 0) {
            value = readByte();
            if (value == -1 | value == 0) {
                streamEnded = true;
            }
            c = (char) ((byte) value);
            if (c != '\n' && c != '\r' && value != -1 && value != 0) {
                bytes[length] = (byte) value;
                length++;
            }
        }
        // Skips one more byte after the terminator, so line breaks must be two-byte pairs such as
        // CR LF for the next line to start on its first character.
        readByte();
        return new String(bytes, 0, length);
    }

    final String splitField(String text, int field, char separator) {
        int count = 0;
        int start = 0;
        // Field numbers start at 1. A field of -1 returns the whole text, and a field past the
        // last one returns an empty string.
        if (field == -1) {
            return text;
        }
        for (int pos = 0; pos < text.length(); pos++) {
            // The last character also ends a field and is kept in it. For example, splitting "10
            // 20 30" on spaces gives 20 for field 2 (ended by the second space) and 30 for field 3
            // (ended by the last character).
            if (text.charAt(pos) == separator | pos == text.length() - 1) {
                if (field == ++count) {
                    if (pos == text.length() - 1) {
                        return text.substring(start, pos + 1);
                    }
                    return text.substring(start, pos);
                }
                start = pos + 1;
            }
        }
        return "";
    }

    final String truncateText(String text, int maxWidth) {
        int lastBreak = 0;
        for (int pos = 0; pos < text.length(); pos++) {
            // Break points are spaces, full stops and the last character. The text up to each one
            // is measured with the current font.
            if (text.charAt(pos) == ' ' | text.charAt(pos) == '.' | pos == text.length() - 1) {
                if (textWidth(text.substring(0, pos)) > maxWidth) {
                    // Returns everything up to and including the last break that still fit. For
                    // example, if "one two" fits but "one two three" does not, the result is "one
                    // two " with its space. If even the first break is too wide, lastBreak is
                    // still 0 and only the first character is returned, so wrapping always moves
                    // forward.
                    return text.substring(0, lastBreak + 1);
                }
                lastBreak = pos;
            }
        }
        return text;
    }

    final int textWidth(String text) {
        return font.stringWidth(text);
    }

    final int fontHeight() {
        return font.getHeight();
    }

    final void drawBadge(int badge, int x, int y, int shadow) {
        if (!drawEnabled) {
            return;
        }
        // Draws a 15x10 badge from filled rectangles, with an optional grey shadow offset by
        // shadow pixels, and then restores the caller's colour. Badge numbers not listed draw only
        // the shadow.
        int color = graphics.getColor();
        if (shadow != 0) {
            graphics.setColor(100, 100, 100);
            drawPrimitive(2, x + shadow, y + shadow, 15, 10);
        }
        if (badge == 0) {
            graphics.setColor(80, 80, 80);
            drawPrimitive(2, x, y, 14, 9);
            graphics.setColor(128, 128, 128);
            drawPrimitive(1, x, y, 14, 9);
        }
        if (badge == 1) {
            graphics.setColor(225, 0, 0);
            drawPrimitive(2, x, y, 15, 10);
            graphics.setColor(230, 230, 230);
            for (int stripe = 0; stripe < 10; stripe += 2) {
                // Op 0 takes absolute end points, so each stripe runs from x to x+15 on its own
                // row.
                drawPrimitive(0, x, y + stripe, x + 15, y + stripe);
            }
            graphics.setColor(0, 0, 225);
            drawPrimitive(2, x, y, 5, 5);
        }
        else if (badge == 2) {
            graphics.setColor(0, 190, 0);
            drawPrimitive(2, x, y, 5, 10);
            graphics.setColor(230, 230, 230);
            drawPrimitive(2, x + 5, y, 5, 10);
            graphics.setColor(255, 0, 0);
            drawPrimitive(2, x + 10, y, 5, 10);
        }
        else if (badge == 11) {
            graphics.setColor(0, 0, 0);
            drawPrimitive(2, x, y, 15, 3);
            graphics.setColor(190, 0, 0);
            drawPrimitive(2, x, y + 3, 15, 4);
            graphics.setColor(190, 190, 0);
            drawPrimitive(2, x, y + 7, 15, 3);
        }
        else if (badge == 13) {
            graphics.setColor(190, 0, 0);
            drawPrimitive(2, x, y, 15, 3);
            graphics.setColor(230, 230, 0);
            drawPrimitive(2, x, y + 3, 15, 4);
            graphics.setColor(190, 0, 0);
            drawPrimitive(2, x, y + 7, 15, 3);
        }
        else if (badge == 16) {
            graphics.setColor(0, 0, 190);
            drawPrimitive(2, x, y, 15, 10);
            graphics.setColor(230, 230, 230);
            // Two diagonals across the box, again given as absolute end points.
            drawPrimitive(0, x + 1, y, x + 15, y + 9);
            drawPrimitive(0, x + 14, y, x, y + 9);
            graphics.setColor(190, 0, 0);
            drawPrimitive(2, x + 7, y, 2, 10);
            drawPrimitive(2, x, y + 4, 15, 2);
        }
        else if (badge == 22) {
            graphics.setColor(0, 0, 230);
            drawPrimitive(2, x, y, 5, 10);
            graphics.setColor(230, 230, 230);
            drawPrimitive(2, x + 5, y, 5, 10);
            graphics.setColor(190, 0, 0);
            drawPrimitive(2, x + 10, y, 5, 10);
        }
        graphics.setColor(color);
    }

    final void clipPush() {
        // Depth stops at clipStackMax, so pushes beyond that depth overwrite the top entry.
        clipStackX[clipDepth] = graphics.getClipX();
        clipStackY[clipDepth] = graphics.getClipY();
        clipStackW[clipDepth] = graphics.getClipWidth();
        clipStackH[clipDepth] = graphics.getClipHeight();
        clipDepth++;
        if (clipDepth > clipStackMax) {
            clipDepth = clipStackMax;
        }
    }

    final void clipPop() {
        // Depth stops at 0, so an extra pop restores the bottom entry again.
        clipDepth--;
        if (clipDepth < 0) {
            clipDepth = 0;
        }
        graphics.setClip(clipStackX[clipDepth], clipStackY[clipDepth], clipStackW[clipDepth], clipStackH[clipDepth]);
    }

    // Draws the scrolling map (image 1) masked by image 2, easing towards the target offset.
    final void drawParallaxSprite(int x, int y, int targetX, int targetY, boolean marker) {
        if (images[2] != null) {
            // Moves a quarter of the remaining gap plus one unit per call. For example, going from
            // 0 toward 100 gives 26, then 26 + 18 + 1 = 45, finishing with unit steps.
            smoothX += (targetX - smoothX >> 2) + signum(targetX - smoothX);
            smoothY += (targetY - smoothY >> 2) + signum(targetY - smoothY);
            // Wraps the horizontal offset into one map width. For example, a width of 200 with
            // smoothX at -250 gives (250+200)%200 = 50.
            int offset = (-smoothX + getImageWidth(1)) % getImageWidth(1);
            if (drawEnabled) {
                int oldClipX = graphics.getClipX();
                int oldClipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                int maskX = x - (getImageWidth(2) >> 1);
                int maskY = y - (getImageHeight(2) >> 1);
                int maskW = getImageWidth(2);
                int maskH = getImageHeight(2);
                // Intersects the mask image's rectangle with the caller's clip before drawing.
                if (oldClipX > maskX) {
                    maskW -= oldClipX - maskX;
                    maskX = oldClipX;
                }
                if (oldClipY > maskY) {
                    maskH -= oldClipY - maskY;
                    maskY = oldClipY;
                }
                if (clipWidth < maskW) {
                    maskW = clipWidth;
                }
                if (clipHeight < maskH) {
                    maskH = clipHeight;
                }
                graphics.setClip(maskX, maskY, maskW, maskH);
                // Three copies of the map side by side keep the mask window covered for any
                // wrapped offset.
                drawImageAt(1, x + offset + (getImageWidth(1) >> 1), y, anchorCenter);
                drawImageAt(1, x + offset - (getImageWidth(1) >> 1), y, anchorCenter);
                drawImageAt(1, x + offset - (getImageWidth(1) >> 1) - getImageWidth(1), y, anchorCenter);
                if (images[2] != null) {
                    drawImageAt(2, x, y, anchorCenter);
                }
                if (drawEnabled & marker) {
                    graphics.setColor(255, 0, 0);
                    // The marker is a 4x4 red dot placed smoothY pixels below the top edge of the
                    // mask.
                    drawRoundRectOp(4, x - 2, y + smoothY - 2 - (getImageHeight(2) >> 1), 4, 4, 4, 4);
                }
                // Restores the caller's clip.
                graphics.setClip(oldClipX, oldClipY, clipWidth, clipHeight);
            }
        }
    }

    final int packColor(int red, int green, int blue) {
        // Packs 0..255 channels as 0xRRGGBB. For example, (50, 50, 50) gives 3289650.
        return blue + (green << 8) + (red << 8 << 8);
    }

    final void drawBox(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        if (!drawEnabled) {
            return;
        }
        if (roundCorners == 0) {
            arcWidth = 0;
            arcHeight = 0;
        }
        if (arcWidth != 0 | arcHeight != 0) {
            graphics.setColor(fillColor);
            // The fill starts one pixel to the right and is one pixel narrower than the outline
            // drawn over it.
            drawRoundRectOp(4, x + 1, y, width - 1, height, arcWidth, arcHeight);
            graphics.setColor(borderColor);
            drawRoundRectOp(3, x, y, width, height, arcWidth, arcHeight);
            return;
        }
        graphics.setColor(fillColor);
        drawPrimitive(2, x + 1, y, width - 1, height);
        graphics.setColor(borderColor);
        drawRoundRectOp(3, x, y, width, height, 0, 0);
    }

    final int selectLanguage(int language, boolean choose) {
        // Without choose, only the given language's texts are loaded, and currentLanguage is
        // returned unchanged.
        if (!choose) {
            wrapText(new StringBuffer().append("/dat/l").append(language).toString(), -1, -1, texts, 0, 320);
            return currentLanguage;
        }
        int done = 0;
        boolean found = true;
        // Counts language files /dat/l1, /dat/l2 and so on until one is missing. If there are
        // none, the method returns 0 without loading any texts.
        languageCount = 1;
        while (found) {
            found = openResource(new StringBuffer().append("/dat/l").append(languageCount).toString());
            if (found) {
                closeResource();
                languageCount++;
            }
        }
        languageCount--;
        if (languageCount < 1) {
            return languageCount;
        }
        int[] badges = new int[languageCount + 1];
        String[] names = new String[languageCount + 1];
        startFrame();
        drawEnabled = true;
        // A saved language number that is out of range falls back to 1.
        currentLanguage = language;
        if (currentLanguage > languageCount) {
            currentLanguage = 1;
        }
        for (int lang = 1; lang <= languageCount; lang++) {
            names[lang] = wrapText(new StringBuffer().append("/dat/l").append(lang).toString(), 0, 1, texts, 0, 320);
            badges[lang] = parseIntSafe(wrapText(new StringBuffer().append("/dat/l").append(lang).toString(), 0, 2, texts, 0, 320));
        }
        int turn = 0;
        int bob = 0;
        // Images 1 and 2 are the scrolling map and its mask for drawParallaxSprite. Both are freed
        // once a language is picked.
        loadImage(1, "planisfero");
        loadImage(2, "planimask");
        int mapX = 0;
        while (done == 0) {
            // Badges sit on a ring whose radius is the smaller buffer side times 128/300, about
            // 0.43 of it.
            int radius = bufferWidth;
            int boxY = (bufferHeight - (bufferHeight >> 2)) + 1;
            if (bufferHeight < bufferWidth) {
                radius = bufferHeight;
            }
            animFrame++;
            if (animFrame > 10) {
                animFrame = 0;
            }
            fillColor = packColor(255, 255, 255);
            borderColor = packColor(100, 100, 100);
            drawBox(0, 0, bufferWidth - 1, bufferHeight - 1, 4, 4);
            // The map's target moves 2 units each frame, and drawParallaxSprite eases toward it.
            mapX -= 2;
            drawParallaxSprite(centerX, centerY, mapX, 0, false);
            fillColor = packColor(190, 190, 190);
            borderColor = packColor(150, 150, 150);
            drawBox(5, boxY - 3, bufferWidth - 11, (bufferHeight - (boxY - 3)) - 6, 8, 8);
            // The turn that places the current language at 90 degrees, straight below the centre
            // because screen y grows downward. For example, language 2 of 4 gives 90 - 90 = 0.
            int targetTurn = mod(((360 * (currentLanguage - 1)) / languageCount) - 90, 360);
            // The ring only ever turns backward, in steps of 10, 5 or 1 degree depending on the
            // distance, wrapping below 0 until turn equals the target.
            if (abs(turn - targetTurn) > 20) {
                turn -= 10;
            }
            else if (abs(turn - targetTurn) > 10) {
                turn -= 5;
            }
            else if (abs(turn - targetTurn) > 0) {
                turn--;
            }
            if (turn < 0) {
                turn += 360;
            }
            // A wobble of 30 degrees per frame and at most two pixels (cos>>6), applied only to
            // the selected badge.
            bob += 30;
            bob = mod(bob, 360);
            int bobX = cosOf(bob) >> 6;
            int bobY = sinOf(bob) >> 6;
            for (int lang = 1; lang <= languageCount; lang++) {
                // Each language gets an equal share of 360 degrees, shifted by the current turn.
                int angle = mod(-turn + ((360 * (lang - 1)) / languageCount), 360);
                graphics.setColor(140, 140, 140);
                if (lang == currentLanguage) {
                    drawBadge(badges[lang], ((centerX + ((cosOf(angle) * radius) / 300)) - 7) + bobX, ((centerY + ((sinOf(angle) * radius) / 300)) + bobY) - 3, 3 + (bobX >> 1));
                }
                else {
                    drawBadge(badges[lang], (centerX + ((cosOf(angle) * radius) / 300)) - 7, (centerY + ((sinOf(angle) * radius) / 300)) - 3, 3);
                }
            }
            graphics.setColor(50, 50, 50);
            drawShadowText(0, centerX, boxY + fontHalfHeight, names[currentLanguage], 0);
            // Any direction key steps to the previous language, wrapping from 1 round to
            // languageCount.
            if (isUpHeld() | isDownHeld() | isLeftHeld() | isRightHeld()) {
                drawEnabled = true;
                clearUpKey();
                clearDownKey();
                clearLeftKey();
                clearRightKey();
                currentLanguage--;
                if (currentLanguage < 1) {
                    currentLanguage = languageCount;
                }
            }
            // Fire or key 5 confirms the choice.
            if (isActionHeld() || isKeyHeld(KEY_NUM5)) {
                drawEnabled = true;
                clearFireKeys();
                clearKeyHeld(KEY_NUM5);
                done = 1;
            }
            flushFrame();
            waitFrame(100);
        }
        images[1] = null;
        images[2] = null;
        System.gc();
        // The chosen language's texts are loaded last, because the name lookups above overwrote
        // texts.
        wrapText(new StringBuffer().append("/dat/l").append(currentLanguage).toString(), -1, -1, texts, 0, 320);
        return currentLanguage;
    }

    final int signum(long value) {
        if (value < 0) {
            return -1;
        }
        if (value > 0) {
            return 1;
        }
        return 0;
    }

    final int randomBelow(int limit) {
        // Scales |nextInt()| into 0..limit. limit itself is reached only at the extreme random
        // values, so for example limit 3 gives 0, 1 or 2 in practice.
        long value = random.nextInt();
        if (value < 0) {
            value = -value;
        }
        return (int) ((limit * value) / Integer.MAX_VALUE);
    }

    final void openStore(String name) {
        try {
            // Creates the store if it does not exist. On failure recordStore keeps its previous
            // value.
            recordStore = RecordStore.openRecordStore(name, true);
        }
        catch (Exception e) {
        }
    }

    final void appendRecord(String text) {
        byte[] bytes = text.getBytes();
        try {
            recordStore.addRecord(bytes, 0, bytes.length);
        }
        catch (Exception e) {
        }
    }

    final String readRecord(int id) {
        // Each byte becomes one char, so records are expected to hold single-byte text such as
        // digits. Any failure, including a missing record, returns the literal "null", which
        // callers compare by identity; this works because the same interned literal is returned.
        String text = "";
        try {
            byte[] record = recordStore.getRecord(id);
            for (int k = 0; k < record.length; k++) {
                text = new StringBuffer().append(text).append((char) record[k]).toString();
            }
            return text;
        }
        catch (Exception e) {
            return "null";
        }
    }

    final void deleteStore(String name) {
        try {
            // An error, such as the store not existing, is ignored, so saving can always start
            // from an empty store.
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception e) {
        }
    }

    final void closeStore() {
        try {
            recordStore.closeRecordStore();
        }
        catch (Exception e) {
        }
    }

    final void loadScreenAssets(boolean forMatch) {
        // For a match: loads the flag sheets, draws both teams' flags, names and the title over a
        // cleared buffer, then loads twelve match images while the loading bar counts to 12, one
        // step per image.
        if (forMatch) {
            images[2] = null;
            System.gc();
            loadImage(0, "team");
            loadImage(52, "team1");
            drawEnabled = true;
            clearScreen();
            progressMax = 12;
            progress = 0;
            drawFlagIcon(selectedTeams[0], 20, 14, 0, false);
            drawFlagIcon(selectedTeams[1], bufferWidth - 20, bufferHeight - 40, 0, false);
            drawTitleOverlay(teamNames[0], teamNames[1]);
            showLoadingText = true;
            loadImage(10, "w1");
            loadImage(11, "w2");
            loadImage(12, "spr");
            loadImage(13, "peop");
            loadImage(14, "shd");
            loadImage(40, "sx");
            loadImage(41, "dx");
            loadImage(43, "bsk");
            loadImage(44, "sxd");
            loadImage(45, "dxd");
            loadImage(46, "ball");
            loadImage(51, "frm");
            showLoadingText = false;
            return;
        }
        // Otherwise frees the match images and rebuilds the backdrop in slot 2 with the palette
        // from /dat/back, with patchPalette set only around that one load.
        images[2] = null;
        images[10] = null;
        images[11] = null;
        images[12] = null;
        images[13] = null;
        images[14] = null;
        images[40] = null;
        images[41] = null;
        images[43] = null;
        images[44] = null;
        images[45] = null;
        images[46] = null;
        images[51] = null;
        System.gc();
        patchPalette = true;
        loadPalette("/dat/back");
        loadImage(2, "splash");
        patchPalette = false;
    }

    final void showSplash() {
        // Shows slot 2's splash on a solid background, loads the title image for the menu, and
        // then busy-waits for a second.
        progressMax = 2;
        progress = 0;
        loadImage(2, "splash");
        graphics.setColor(255, 158, 0);
        drawPrimitive(2, 0, 0, bufferWidth, bufferHeight);
        drawImageAt(2, centerX, centerY, anchorCenter);
        drawEnabled = true;
        flushFrame();
        loadImage(1, "title");
        sleep(1000);
    }

    final void prevTeamRow() {
        // Moves up one grid row of four, wrapping within 1..teamCount. The second side skips the
        // team the first side already took; for example, side 1 at 2 with side 0 on 14 goes 2 - 4
        // + 16 = 14 and then on to 10.
        matchTeams[sideIdx] -= 4;
        if (matchTeams[sideIdx] < 1) {
            matchTeams[sideIdx] += teamCount;
        }
        if (sideIdx == 1 && matchTeams[sideIdx] == matchTeams[sideIdx - 1]) {
            matchTeams[sideIdx] -= 4;
        }
        if (matchTeams[sideIdx] < 1) {
            matchTeams[sideIdx] += teamCount;
        }
        showTeamRating(matchTeams[sideIdx]);
    }

    final void nextTeamRow() {
        // Same as prevTeamRow but one row down; for example, 14 + 4 wraps to 2.
        matchTeams[sideIdx] += 4;
        if (matchTeams[sideIdx] > teamCount) {
            matchTeams[sideIdx] -= teamCount;
        }
        if (sideIdx == 1 && matchTeams[sideIdx] == matchTeams[sideIdx - 1]) {
            matchTeams[sideIdx] += 4;
        }
        if (matchTeams[sideIdx] > teamCount) {
            matchTeams[sideIdx] -= teamCount;
        }
        showTeamRating(matchTeams[sideIdx]);
    }

    final void prevTeamIdx() {
        // Steps back one team, wrapping from 1 to teamCount. For side 1, a clash with side 0 skips
        // one more team.
        matchTeams[sideIdx]--;
        if (matchTeams[sideIdx] < 1) {
            matchTeams[sideIdx] = teamCount;
        }
        if (sideIdx == 1 && matchTeams[sideIdx] == matchTeams[sideIdx - 1]) {
            matchTeams[sideIdx]--;
        }
        if (matchTeams[sideIdx] < 1) {
            matchTeams[sideIdx] = teamCount;
        }
        showTeamRating(matchTeams[sideIdx]);
    }

    final void nextTeamIdx() {
        matchTeams[sideIdx]++;
        if (matchTeams[sideIdx] > teamCount) {
            matchTeams[sideIdx] = 1;
        }
        if (sideIdx == 1 && matchTeams[sideIdx] == matchTeams[sideIdx - 1]) {
            matchTeams[sideIdx]++;
        }
        if (matchTeams[sideIdx] > teamCount) {
            matchTeams[sideIdx] = 1;
        }
        showTeamRating(matchTeams[sideIdx]);
    }

    final void showTeamRating(int team) {
        // In hand-placement mode 2 the rating is only updated during grid selection. teamRatings
        // is 0-based while team numbers start at 1.
        if (mode != 2 | inGridSelect) {
            selectedRating = teamRatings[team - 1];
        }
    }

    final void loadTeamRatings() {
        if (teamCount == 0) {
            return;
        }
        // /dat/team lists playersPerTeam lines per team, teams in order. Fields 5, 6 and 7 of each
        // line are added up.
        openResource("/dat/team");
        for (int team = 0; team < teamCount; team++) {
            ratingSumA = 0;
            ratingSumB = 0;
            ratingSumC = 0;
            for (int player = 0; player < playersPerTeam; player++) {
                String line = readLine();
                // These parses are not guarded, so a malformed number throws NumberFormatException
                // out of the method.
                ratingSumA += Integer.parseInt(splitField(line, 5, ','));
                ratingSumC += Integer.parseInt(splitField(line, 6, ','));
                ratingSumB += Integer.parseInt(splitField(line, 7, ','));
            }
            // The rating is the per-player average of that sum minus 12. For example, a team whose
            // sums total 288 over 12 players rates 288/12 - 12 = 12; drawRatingStars shows at most
            // 8.
            teamRatings[team] = (ratingSumA + ratingSumC + ratingSumB) / playersPerTeam - 12;
        }
        closeResource();
        System.gc();
    }

    final void initLayout() {
        drawEnabled = true;
        clearScreen();
        // Roster rows that fit into half the height left after two line spacings, at 12 pixels
        // each, plus 2. For example, a height of 208 with spacing 16 gives 88/12 + 2 = 9.
        visibleRows = (((bufferHeight - (lineSpacing << 1)) >> 1) / 12) + 2;
        rowHeights[0] = bufferHeight / 8;
        rowHeights[1] = bufferHeight / 5;
        rowHeights[2] = bufferHeight / 3;
        rowHeights[3] = bufferHeight / 2;
        setFontStyle(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    final void drawBackground(int style) {
        // Only style 1 draws anything: a solid fill with the slot 2 backdrop centred on top.
        if (!drawEnabled) {
            return;
        }
        if (style == 1) {
            graphics.setColor(189, 154, 115);
            drawPrimitive(2, 0, 0, bufferWidth, bufferHeight);
            drawImageAt(2, centerX, centerY, anchorCenter);
        }
    }

    final void drawMainMenu(int x, int top, int count) {
        if (!drawEnabled) {
            return;
        }
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        drawImageAt(1, centerX, 0, anchorCenterTop);
        graphics.setColor(255, 255, 255);
        // drawMenuItem sets the font before each label, so fontHalfHeight in the next call's
        // arguments already matches the selected or plain size.
        drawMenuItem(1, menuSel);
        // Items are lineSpacing - 1 pixels apart, starting at top.
        drawShadowText(0, centerX, top + (lineSpacing - 1) * 0 + fontHalfHeight, texts[17], 0);
        drawMenuItem(2, menuSel);
        drawShadowText(0, centerX, top + (lineSpacing - 1) * 1 + fontHalfHeight, texts[18], 0);
        drawMenuItem(3, menuSel);
        drawShadowText(0, centerX, top + (lineSpacing - 1) * 2 + fontHalfHeight, texts[65], 0);
        drawMenuItem(4, menuSel);
        drawShadowText(0, centerX, top + (lineSpacing - 1) * 3 + fontHalfHeight, texts[66], 0);
        drawMenuItem(5, menuSel);
        drawShadowText(0, centerX, top + (lineSpacing - 1) * 4 + fontHalfHeight, texts[67], 0);
        drawMenuItem(6, menuSel);
        drawShadowText(0, centerX, top + (lineSpacing - 1) * 5 + fontHalfHeight, texts[20], 0);
    }

    final void drawMenuItem(int item, int selected) {
        // The selected item is red, bold and medium; the others are white, plain and medium.
        if (item == selected) {
            graphics.setColor(255, 0, 0);
            setFontStyle(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            return;
        }
        graphics.setColor(255, 255, 255);
        setFontStyle(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    final void drawMenuFrame() {
        // Menu items start 38 pixels from the top, below the title image drawn at the top centre.
        drawBackground(1);
        drawMainMenu(centerX, 38, menuCount);
    }

    final void drawSelectFlagScreen() {
        drawBackground(1);
        drawTitleLetters();
        drawSelectGrid();
        drawSideNames();
    }

    final void drawTitleLetters() {
        // Draws a 15-pixel strip at the left edge in two framed halves labelled E-A-S-T and
        // W-E-S-T vertically, one letter every 12 pixels.
        graphics.setColor(255, 255, 255);
        drawPrimitive(2, 0, bufferHeight - 102, 15, 101);
        graphics.setColor(0);
        drawPrimitive(1, 0, bufferHeight - 102, 15, 50);
        drawPrimitive(1, 0, bufferHeight - 51, 15, 50);
        graphics.setColor(2183638);
        drawPrimitive(2, 2, bufferHeight - 100, 12, 47);
        graphics.setColor(15663104);
        drawPrimitive(2, 2, bufferHeight - 49, 12, 47);
        graphics.setColor(255, 255, 255);
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        drawShadowText(0, 8, bufferHeight - 93, "E", 0);
        drawShadowText(0, 8, bufferHeight - 81, "A", 0);
        drawShadowText(0, 8, bufferHeight - 69, "S", 0);
        drawShadowText(0, 8, bufferHeight - 57, "T", 0);
        drawShadowText(0, 8, bufferHeight - 42, "W", 0);
        drawShadowText(0, 8, bufferHeight - 30, "E", 0);
        drawShadowText(0, 8, bufferHeight - 18, "S", 0);
        drawShadowText(0, 8, bufferHeight - 6, "T", 0);
    }

    final void drawSideNames() {
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setColor(255, 255, 0);
        computeSideOffset();
        // Labels texts[25] and texts[26] swap sides through sideOffset (0 or 1) when the player is
        // not the home side.
        drawShadowText(0, 2, 1 + fontHalfHeight, texts[25 + sideOffset], 1);
        drawShadowText(0, bufferWidth - 2, 1 + fontHalfHeight, texts[26 - sideOffset], -1);
        graphics.setColor(255, 255, 255);
        // Team names are texts[team]. The right-hand name only appears once the second side is
        // being chosen.
        drawShadowText(0, 2, fontHeight() + fontHalfHeight - 2, texts[matchTeams[0]], 1);
        if (sideIdx > 0) {
            drawShadowText(0, bufferWidth - 2, fontHeight() + fontHalfHeight - 2, texts[matchTeams[1]], -1);
        }
    }

    final void computeSideOffset() {
        // 0 when the player's team is home and 1 when it is away. It picks the roster side and the
        // side labels.
        if (isHomeTeam) {
            sideOffset = 0;
            return;
        }
        sideOffset = 1;
    }

    final void drawSelectGrid() {
        if (!drawEnabled) {
            return;
        }
        int team = 1;
        int cellWidth = bufferWidth / 5;
        // & binds tighter than |, so the stars always show on selectflag, but on cup_selectflag
        // only during grid selection.
        if (screenName == "selectflag" | screenName == "cup_selectflag" & inGridSelect) {
            drawRatingStars(centerX - centerX / 2 + 8, 1, centerX / 9, selectedRating);
        }
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                if (screenName == "selectflag") {
                    // Cell centres lie at x = 9 + cellWidth*(col+1) and y = 7 + 24*(row+1). For
                    // example, a 176-pixel buffer gives cellWidth 35, so the first column sits at
                    // 44.
                    drawFlagIcon(team, 9 + (cellWidth * (col + 1)), 7 + (24 * (row + 1)), 0, false);
                    team++;
                    // Once side 0 is chosen its cell keeps a green spinner. The side being chosen
                    // gets green for side 0 and red for side 1.
                    if ((matchTeams[0] - 1) % 4 == col && (matchTeams[0] - 1) / 4 == row && sideIdx > 0) {
                        drawSpinner(9 + (cellWidth * (col + 1)), 7 + (24 * (row + 1)), 20, false);
                    }
                    if ((matchTeams[1] - 1) % 4 == col && (matchTeams[1] - 1) / 4 == row && sideIdx > 1) {
                        drawSpinner(9 + (cellWidth * (col + 1)), 7 + (24 * (row + 1)), 20, true);
                    }
                    if ((matchTeams[sideIdx] - 1) % 4 == col && (matchTeams[sideIdx] - 1) / 4 == row && sideIdx < 2) {
                        if (sideIdx == 0) {
                            drawSpinner(9 + (cellWidth * (col + 1)), 7 + (24 * (row + 1)), 20, false);
                        }
                        else {
                            drawSpinner(9 + (cellWidth * (col + 1)), 7 + (24 * (row + 1)), 20, true);
                        }
                    }
                }
                else if (cupGrid[col][row] == 0) {
                    // Cup screens draw from cupGrid, with an empty ring for any cell that is still
                    // 0.
                    graphics.setColor(255, 255, 255);
                    graphics.drawArc(cellWidth * (col + 1) - 1, 7 + (24 * (row + 1)), 20, 20, 0, 360);
                }
                else {
                    drawFlagIcon(cupGrid[col][row], 9 + (cellWidth * (col + 1)), 7 + (24 * (row + 1)), 0, false);
                }
            }
        }
        // The cup cursor shows during grid review, in the final pick state where every cup flag is
        // false, and while a team is being placed.
        if (inGridSelect) {
            drawSpinner(9 + (cellWidth * (cupCol + 1)), 7 + (24 * (cupRow + 1)), 20, false);
        }
        if (!isCupSelect && !inCupEdit && !inGridSelect) {
            drawSpinner(9 + (cellWidth * (cupCol + 1)), 7 + (24 * (cupRow + 1)), 20, false);
        }
        if (inCupEdit && inCupSwap) {
            drawSpinner(9 + (cellWidth * (cupCol + 1)), 7 + (24 * (cupRow + 1)), 20, false);
        }
    }

    final void drawSpinner(int x, int y, int size, boolean away) {
        // Five 30-degree arcs trail behind an angle that advances one degree every 4 ms (a full
        // turn in 1440 ms), fading from full green or full red. The away spinner runs 180 degrees
        // apart.
        int half = size >> 1;
        int angle = (int) ((System.currentTimeMillis() >> 2) % 360L);
        if (away) {
            angle -= 180;
        }
        for (int k = 0; k < 5; k++) {
            if (!away) {
                graphics.setColor(k * 50, 255, k * 50);
            }
            else {
                graphics.setColor(255, k * 50, k * 50);
            }
            graphics.drawArc(x - half, y, size, size, angle - (30 * k), 30);
            graphics.drawArc((x - half) - 1, y - 1, size + 2, size + 2, angle - (30 * k), 30);
        }
    }

    final int drawFlagIcon(int team, int x, int y, int style, boolean z) {
        // Skips icons whose centre lies more than 10 pixels beyond either side. Returns the team,
        // or 0 when drawing is off.
        if (!drawEnabled) {
            return 0;
        }
        if (x > -10 & x < bufferWidth + 10) {
            drawLabelIcon(team, x, y, style);
        }
        return team;
    }

    final void drawLabelIcon(int team, int x, int y, int style) {
        // Flags are 20 pixels wide and sit side by side: teams 1..8 in slot 0, and 9..16 in slot
        // 52 shifted back by 160. For example, team 10 draws slot 52 at left - 20, bringing its
        // second flag into the clip; style 0 shows 20x20 and other styles crop to 20x16.
        if (style == 0) {
            int left = x - 10;
            graphics.setClip(left, y, 20, 20);
            if (team <= 8) {
                drawImageAt(0, left - ((team - 1) * 20), y, Graphics.TOP | Graphics.LEFT);
            }
            else {
                drawImageAt(52, (left - ((team - 1) * 20)) + 160, y, Graphics.TOP | Graphics.LEFT);
            }
            // Resets to the full buffer rather than to the caller's earlier clip.
            graphics.setClip(0, 0, bufferWidth, bufferHeight);
            return;
        }
        int left = x - 10;
        graphics.setClip(left, y, 20, 16);
        if (team <= 8) {
            drawImageAt(0, left - ((team - 1) * 20), y, Graphics.TOP | Graphics.LEFT);
        }
        else {
            drawImageAt(52, (left - ((team - 1) * 20)) + 160, y, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(0, 0, bufferWidth, bufferHeight);
    }

    final void drawRatingStars(int x, int y, int starWidth, int stars) {
        starWidth--;
        computeSideOffset();
        clipPush();
        // At most 8 stars are shown, inside a frame 9 star widths wide.
        if (stars > 8) {
            stars = 8;
        }
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setColor(190, 190, 200);
        drawRoundRectOp(3, x, y + 1, 9 * starWidth, fontHeight - 3, 8, 8);
        // The clip reveals stars * starWidth pixels of a long row of asterisks, and that width is
        // what sets how many stars are visible.
        graphics.setClip(x + 1, y + 2, stars * starWidth, fontHeight);
        graphics.setColor(0);
        drawShadowText(1, x + 3, y + fontHalfHeight, "***********", 1);
        // The gold pass overdraws the black one at the same position.
        graphics.setColor(255, 200, 0);
        drawShadowText(1, x + 3, y + fontHalfHeight, "***********", 1);
        clipPop();
    }

    final void drawCupSelectFlagScreen() {
        drawBackground(1);
        drawCupChoiceTitle();
        drawTitleLetters();
        drawSelectGrid();
    }

    final void drawCupChoiceTitle() {
        graphics.setColor(255, 255, 0);
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        // The title follows the cup sub-state: texts[45 + mode] for the seeding choice, the team
        // under the cursor during review, the team being placed together with its flag, or
        // texts[50] in the final pick state.
        if (isCupSelect) {
            drawShadowText(1, centerX, (bufferHeight >> 2) - 20, texts[45 + mode], 0);
            // The green channel pulses between 102 and 230 with a time-based cosine.
            graphics.setColor(255, 230 - abs(cosOf((int) (System.currentTimeMillis() / 5L % 360L))), 0);
            drawSideArrows((bufferHeight >> 2) - 20);
            return;
        }
        if (inGridSelect) {
            drawShadowText(1, centerX, (bufferHeight >> 2) - 12, texts[cupGrid[cupCol][cupRow]], 0);
            return;
        }
        if (inCupEdit) {
            drawShadowText(1, 2, (bufferHeight >> 2) - 20, texts[selectedTeam], 1);
            if (!inCupSwap) {
                graphics.setColor(255, 230 - abs(cosOf((int) (System.currentTimeMillis() / 5L % 360L))), 0);
                drawArrowRight(bufferWidth - 5, (bufferHeight >> 2) - 20);
                drawArrowLeft(bufferWidth - 42, (bufferHeight >> 2) - 20);
            }
            drawFlagIcon(selectedTeam, bufferWidth - 22, 4, 0, true);
            return;
        }
        if (!isCupSelect && !inGridSelect && !inCupEdit) {
            drawShadowText(1, centerX, (bufferHeight >> 2) - 20, texts[50], 0);
        }
    }

    final void drawArrowLeft(int x, int y) {
        // Five-line triangles, each tip two pixels from (x, y); the up and down versions below use
        // the same shape rotated.
        graphics.drawLine(x + 2, y - 4, x + 2, y + 4);
        graphics.drawLine(x + 1, y - 3, x + 1, y + 3);
        graphics.drawLine(x, y - 2, x, y + 2);
        graphics.drawLine(x - 1, y - 1, x - 1, y + 1);
        graphics.drawLine(x - 2, y, x - 2, y);
    }

    final void drawArrowRight(int x, int y) {
        graphics.drawLine(x - 2, y - 4, x - 2, y + 4);
        graphics.drawLine(x - 1, y - 3, x - 1, y + 3);
        graphics.drawLine(x, y - 2, x, y + 2);
        graphics.drawLine(x + 1, y - 1, x + 1, y + 1);
        graphics.drawLine(x + 2, y, x + 2, y);
    }

    final void drawArrowUp(int x, int y) {
        graphics.drawLine(x - 4, y + 2, x + 4, y + 2);
        graphics.drawLine(x - 3, y + 1, x + 3, y + 1);
        graphics.drawLine(x - 2, y, x + 2, y);
        graphics.drawLine(x - 1, y - 1, x + 1, y - 1);
        graphics.drawLine(x, y - 2, x, y - 2);
    }

    final void drawArrowDown(int x, int y) {
        graphics.drawLine(x - 4, y - 2, x + 4, y - 2);
        graphics.drawLine(x - 3, y - 1, x + 3, y - 1);
        graphics.drawLine(x - 2, y, x + 2, y);
        graphics.drawLine(x - 1, y + 1, x + 1, y + 1);
        graphics.drawLine(x, y + 2, x, y + 2);
    }

    final void drawSideArrows(int y) {
        // Both pointers move inward by pulseOffset, up to 5 pixels.
        arrowInset = pulseOffset(5, true);
        if (drawEnabled) {
            drawPointer(1, bufferWidth - arrowInset, y);
            drawPointer(-1, arrowInset, y);
        }
    }

    final void drawPointer(int direction, int x, int y) {
        // Direction 1 draws an arrow pointing right whose tip is at x-3. Any other value draws one
        // pointing left whose tip is at x+2.
        if (direction == 1) {
            graphics.drawLine(-10 + x, y - 1, -4 + x, y - 1);
            graphics.drawLine(-10 + x, y, -3 + x, y);
            graphics.drawLine(-10 + x, y + 1, -4 + x, y + 1);
            graphics.drawLine(-5 + x, y - 2, -5 + x, y + 2);
            graphics.drawLine(-6 + x, y - 3, -6 + x, y + 3);
            return;
        }
        graphics.drawLine(3 + x, y - 1, 9 + x, y - 1);
        graphics.drawLine(2 + x, y, 9 + x, y);
        graphics.drawLine(3 + x, y + 1, 9 + x, y + 1);
        graphics.drawLine(4 + x, y - 2, 4 + x, y + 2);
        graphics.drawLine(5 + x, y - 3, 5 + x, y + 3);
    }

    final int pulseOffset(int range, boolean bounce) {
        int phase;
        // Maps a time-based cosine into a range. With bounce, 128 - |cos| runs 0..128 and back
        // twice per 1800 ms turn; without it, 128 - cos spans 0..256, up to twice range. For
        // example, range 5 with |cos| 64 gives 64*5/128 = 2.
        if (bounce) {
            phase = 128 - abs(cosOf((int) (System.currentTimeMillis() / 5L % 360L)));
        }
        else {
            phase = 128 - cosOf((int) (System.currentTimeMillis() / 5L % 360L));
        }
        return phase * range / 128;
    }

    final void drawCupBracketScreen() {
        drawBackground(1);
        drawBracket(scrollX);
    }

    final boolean isEliminated(int team) {
        // Linear search of the first cupTeamCount survivors.
        for (int k = 0; k < cupTeamCount; k++) {
            if (remainingTeams[k] == team) {
                return false;
            }
        }
        return true;
    }

    final void drawBracket(int scroll) {
        // Rows are spaced by an eighth of the height, and every y is shifted by -28 so the first
        // pair starts near the top.
        int step = rowHeights[0];
        graphics.setColor(255, 255, 255);
        for (int slot = 0; slot < 31; slot++) {
            // Slots 0..7 form the left half of round one, with stubs and joining verticals near x
            // 22..37; slots 8..15 mirror them on the right near x 287..312. The whole tree is
            // about 324 pixels wide, and scroll shifts it sideways.
            if (slot < 8) {
                drawPrimitive(5, 22 + scroll, -28 + step * (slot + 2) + 5, 14, 0);
                if (slot % 2 == 0) {
                    drawPrimitive(5, 37 + scroll, -28 + step * (slot + 2) + 5, 0, step);
                }
                drawFlagIcon(bracket[slot], 12 + scroll, -28 + step * (slot + 2) - 4, 1, false);
            }
            if (slot >= 8 && slot < 16) {
                drawPrimitive(5, 287 + scroll, -28 + step * (slot - 8 + 2) + 5, 13, 0);
                if (slot % 2 == 0) {
                    drawPrimitive(5, 287 + scroll, -28 + step * (slot - 8 + 2) + 5, 0, step);
                }
                drawFlagIcon(bracket[slot], 312 + scroll, -28 + step * (slot - 8 + 2) - 4, 1, false);
            }
            // Slots 16..23 sit midway between their two feeders and 24..27 midway between those.
            // Slots 28 and 29 face each other in the centre, with the winner's slot 30 between
            // them.
            if (slot >= 16 && slot < 20) {
                int pair = slot - 16;
                drawPrimitive(5, 50 + scroll, -28 + (step * ((pair << 1) + 2) + (step >> 1)) + 5, -13, 0);
                drawPrimitive(5, 72 + scroll, -28 + (step * ((pair << 1) + 2) + (step >> 1)) + 5, 14, 0);
                if (pair % 2 == 0) {
                    drawPrimitive(5, 87 + scroll, -28 + (step * ((pair << 1) + 2) + (step >> 1)) + 5, 0, step << 1);
                }
                drawFlagIcon(bracket[slot], 62 + scroll, -28 + (step * ((pair << 1) + 2) + (step >> 1)) - 6, 0, false);
            }
            if (slot >= 20 && slot < 24) {
                int pair = slot - 20;
                drawPrimitive(5, 250 + scroll, -28 + (step * ((pair << 1) + 2) + (step >> 1)) + 5, -13, 0);
                drawPrimitive(5, 272 + scroll, -28 + (step * ((pair << 1) + 2) + (step >> 1)) + 5, 14, 0);
                if (pair % 2 == 0) {
                    drawPrimitive(5, 237 + scroll, -28 + (step * ((pair << 1) + 2) + (step >> 1)) + 5, 0, step << 1);
                }
                drawFlagIcon(bracket[slot], 262 + scroll, -28 + (step * ((pair << 1) + 2) + (step >> 1)) - 6, 0, false);
            }
            if (slot >= 24 && slot < 26) {
                int pair = slot - 24;
                drawPrimitive(5, 100 + scroll, -28 + (step * (pair * 4 + 3) + (step >> 1)) + 5, -13, 0);
                drawPrimitive(5, 122 + scroll, -28 + (step * (pair * 4 + 3) + (step >> 1)) + 5, 14, 0);
                if (pair % 2 == 0) {
                    drawPrimitive(5, 137 + scroll, -28 + (step * (pair * 4 + 3) + (step >> 1)) + 5, 0, step << 2);
                }
                drawFlagIcon(bracket[slot], 112 + scroll, -28 + (step * (pair * 4 + 3) + (step >> 1)) - 6, 0, false);
            }
            if (slot >= 26 && slot < 28) {
                int pair = slot - 26;
                drawPrimitive(5, 200 + scroll, -28 + (step * (pair * 4 + 3) + (step >> 1)) + 5, -13, 0);
                drawPrimitive(5, 222 + scroll, -28 + (step * (pair * 4 + 3) + (step >> 1)) + 5, 14, 0);
                if (pair % 2 == 0) {
                    drawPrimitive(5, 187 + scroll, -28 + (step * (pair * 4 + 3) + (step >> 1)) + 5, 0, step << 2);
                }
                drawFlagIcon(bracket[slot], 212 + scroll, -28 + (step * (pair * 4 + 3) + (step >> 1)) - 6, 0, false);
            }
            if (slot == 28) {
                drawPrimitive(5, 151 + scroll, -28 + step * 5 + (step >> 1) + 5, -6, 0);
                drawFlagIcon(bracket[slot], 134 + scroll, -28 + step * 5 + (step >> 1) - 2, 1, false);
            }
            if (slot == 29) {
                drawPrimitive(5, 178 + scroll, -28 + step * 5 + (step >> 1) + 5, -6, 0);
                drawFlagIcon(bracket[slot], 186 + scroll, -28 + step * 5 + (step >> 1) - 2, 1, false);
            }
            if (slot == 30) {
                drawFlagIcon(bracket[slot], 162 + scroll, -28 + step * 5 + (step >> 1) - 6, 0, false);
            }
        }
        // The status line depends on how many teams are left: more than 8, exactly 8, exactly 4,
        // or 2 and fewer.
        if (cupTeamCount > 8) {
            drawStatusBar(texts[51], true);
            return;
        }
        if (cupTeamCount == 8) {
            drawStatusBar(texts[62], true);
            return;
        }
        if (cupTeamCount == 4) {
            drawStatusBar(texts[63], true);
            return;
        }
        if (cupTeamCount <= 2) {
            drawStatusBar(texts[64], true);
        }
    }

    final void drawTeamBanner(int team) {
        drawBackground(1);
        graphics.setColor(255, 255, 255);
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        drawShadowText(1, centerX, centerY - 20, texts[team], 0);
        drawFlagIcon(team, centerX, centerY - 8, 0, true);
        graphics.setColor(255, 255, 0);
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        drawShadowText(1, centerX, centerY + 30, texts[57], 0);
    }

    final void drawTeamBannerTwoLines(int team) {
        drawBackground(1);
        graphics.setColor(255, 255, 255);
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        drawShadowText(1, centerX, centerY - 20, texts[team], 0);
        drawFlagIcon(team, centerX, centerY - 8, 0, true);
        graphics.setColor(255, 255, 0);
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        drawShadowText(1, centerX, centerY + 30, texts[58], 0);
        drawShadowText(1, centerX, centerY + 50, texts[59], 0);
    }

    final void drawOptionsScreen() {
        drawBackground(1);
        drawKeyOptions();
        graphics.setColor(255, 255, 255);
        drawStatusBar(texts[65], false);
    }

    final void drawKeyOptions() {
        int rowHeight = bufferHeight / 10;
        graphics.setColor(255, 0, 0);
        // The highlight bar sits on optionIdx's row. Rows are a tenth of the height, and the
        // options start at row 4.
        drawRoundRectOp(4, 10, rowHeight * (optionIdx + 3) + 1 - (fontHalfHeight + 1), bufferWidth - 20, fontHeight(), 10, 10);
        graphics.setColor(255, 255, 255);
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setColor(255, 255, 0);
        drawShadowText(0, centerX, rowHeight * 2 + 6, texts[68], 0);
        graphics.setColor(255, 255, 255);
        // highlightOption only changes the colour while a new key is being awaited.
        highlightOption(1);
        drawShadowText(0, centerX, rowHeight * 4, new StringBuffer().append(texts[69]).append(" - ").append(upKeyName).toString(), 0);
        highlightOption(2);
        drawShadowText(0, centerX, rowHeight * 5, new StringBuffer().append(texts[70]).append(" - ").append(downKeyName).toString(), 0);
        highlightOption(3);
        drawShadowText(0, centerX, rowHeight * 6, new StringBuffer().append(texts[71]).append(" - ").append(leftKeyName).toString(), 0);
        getKeyName(keyLeftCode);
        highlightOption(4);
        drawShadowText(0, centerX, rowHeight * 7, new StringBuffer().append(texts[72]).append(" - ").append(rightKeyName).toString(), 0);
        highlightOption(5);
        drawShadowText(0, centerX, rowHeight * 8, new StringBuffer().append(texts[73]).append(" - ").append(fireKeyName).toString(), 0);
    }

    final void highlightOption(int option) {
        // While waiting for a key, the option being rebound is red and the others are white.
        // Otherwise the current colour is kept.
        if (waitingKey) {
            if (optionIdx == option) {
                graphics.setColor(255, 0, 0);
                return;
            }
            graphics.setColor(255, 255, 255);
        }
    }

    final void drawMatchSetup() {
        // In the cup the period count comes from the round number, with a minimum of 2.
        if (!singleMode) {
            gamePeriods = cupRound;
            if (gamePeriods < 2) {
                gamePeriods = 2;
            }
        }
        drawBackground(1);
        drawMatchInfo();
        drawStatusBar(texts[32], true);
    }

    final void drawMatchInfo() {
        if (!drawEnabled) {
            return;
        }
        // Lays the screen out on an 8x8 grid of the buffer: team names near the top quarter,
        // length and periods on rows 4 and 5, shirts on row 6.
        int colWidth = bufferWidth >> 3;
        int rowHeight = bufferHeight >> 3;
        graphics.setColor(255, 255, 255);
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        drawShadowText(0, centerX, (bufferHeight >> 2) - 10, texts[matchTeams[0]], 0);
        drawShadowText(0, centerX, (bufferHeight >> 2) + 22 - 6, texts[matchTeams[1]], 0);
        graphics.setColor(255, 255, 255);
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        drawShadowText(0, colWidth * 5, 8 + (rowHeight * 4), new StringBuffer().append(texts[27]).append(":").toString(), -1);
        drawShadowText(0, colWidth * 5, 8 + (rowHeight * 5), new StringBuffer().append(texts[28]).append(":").toString(), -1);
        drawShadowText(0, centerX, 14 + (rowHeight * 6), texts[31], 0);
        graphics.setColor(255, 255, 0);
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        drawShadowText(2, centerX, ((bufferHeight >> 2) + 13) - 9, texts[61], 0);
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        drawShadowText(0, colWidth * 6, 8 + (rowHeight * 4), new StringBuffer().append(Integer.toString(matchLengths[lengthIdx])).append(" ").append(texts[101]).toString(), 0);
        // One dot per period. In single mode they shade from yellow toward red; for example,
        // period 3 has green 135.
        for (int period = 1; period <= gamePeriods; period++) {
            if (singleMode) {
                graphics.setColor(255, 255 - (period * 40), 0);
            }
            else {
                graphics.setColor(220, 220, 220);
            }
            drawRoundRectOp(4, (colWidth * 6) - 15 + (period * 6) - 3, 6 + (rowHeight * 5), 5, 5, 10, 10);
        }
        graphics.setColor(255, 255, 0);
        graphics.setColor(kitRightColor[0]);
        // Each side's kitRightColor fills a small box under the shirt image in slot 60.
        drawPrimitive(2, 2 + (bufferWidth / 6), 5 + (4 + (rowHeight * 6)), 5, 9);
        graphics.setColor(kitRightColor[1]);
        drawPrimitive(2, 2 + ((bufferWidth / 6) * 5), 5 + (4 + (rowHeight * 6)), 5, 9);
        drawImageAt(60, bufferWidth / 6, 4 + (rowHeight * 6), anchorLeftTop);
        drawImageAt(60, (bufferWidth / 6) * 5, 4 + (rowHeight * 6), anchorLeftTop);
        graphics.setColor(100, 255, 100);
        // The side arrows mark the row of subMenuIdx, and the row-6 position is lowered by 8 more
        // pixels.
        if (subMenuIdx < 5) {
            drawSideArrows(8 + (rowHeight * (subMenuIdx + 1)));
            return;
        }
        if (subMenuIdx == 5) {
            drawSideArrows(16 + (rowHeight * (subMenuIdx + 1)));
        }
    }

    final void drawMatchMenu() {
        drawBackground(1);
        drawMatchMenuItems(centerX, centerY);
    }

    final void drawMatchMenuItems(int x, int y) {
        if (!drawEnabled) {
            return;
        }
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // Three items centred vertically on y, laid out as a four-line block.
        int top = (y - ((4 * lineSpacing) >> 1)) + fontHalfHeight;
        drawMenuItem(1, matchMenuIdx);
        drawShadowText(0, x, top + fontHalfHeight, texts[39], 0);
        drawMenuItem(2, matchMenuIdx);
        drawShadowText(0, x, top + (lineSpacing * 1) + fontHalfHeight, texts[35], 0);
        drawMenuItem(3, matchMenuIdx);
        // The third item reads texts[44] unless this is cup play, where it reads texts[54].
        if (singleMode | !singleMode & !isCupMode) {
            drawShadowText(0, x, top + (lineSpacing << 1) + fontHalfHeight, texts[44], 0);
            return;
        }
        drawShadowText(0, x, top + (lineSpacing << 1) + fontHalfHeight, texts[54], 0);
    }

    final void drawRosterScreen() {
        drawBackground(1);
        graphics.setColor(255, 255, 255);
        // A white rounded band with the player's team name, then the roster list and a status bar
        // with texts[38].
        drawRoundRectOp(4, 4, 4 + (centerY >> 1) - 8, bufferWidth - 10, 16, 20, 20);
        graphics.setColor(0);
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        drawShadowText(0, centerX, 2 + (centerY >> 1) + 1, texts[myTeamIdx], 0);
        drawRosterList();
        drawStatusBar(texts[38], false);
    }

    final void drawRosterList() {
        if (!drawEnabled) {
            return;
        }
        graphics.setColor(255, 230 - abs(cosOf((int) ((System.currentTimeMillis() >> 3) % 360L))), 0);
        setFontStyle(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Arrows appear when rows are hidden above or below the window.
        if (teamScrollTop > 0) {
            drawArrowUp(centerX, centerY - 12);
        }
        if (teamScrollTop + visibleRows < playersPerTeam) {
            drawArrowDown(centerX, (centerY + (12 * visibleRows)) - 3);
        }
        computeSideOffset();
        // Each visible row shows the rating, the name, and a coloured position tag on the right
        // for P, D, C or A.
        for (int player = teamScrollTop; player < visibleRows + teamScrollTop; player++) {
            highlightRosterRow(player, 12, isHomeTeam);
            if (playerPositions[sideOffset][player].compareTo("P") == 0) {
                graphics.setColor(positionPColor);
                drawRoundRectOp(4, bufferWidth - 21, (centerY + (12 * (player - teamScrollTop))) - 6, 19, 12, 10, 10);
                graphics.setColor(255, 255, 255);
                drawShadowText(0, bufferWidth - 11, centerY + (12 * (player - teamScrollTop)), texts[40], 0);
            }
            if (playerPositions[sideOffset][player].compareTo("D") == 0) {
                graphics.setColor(positionDColor);
                drawRoundRectOp(4, bufferWidth - 21, (centerY + (12 * (player - teamScrollTop))) - 6, 19, 12, 10, 10);
                graphics.setColor(255, 255, 255);
                drawShadowText(0, bufferWidth - 11, centerY + (12 * (player - teamScrollTop)), texts[41], 0);
            }
            if (playerPositions[sideOffset][player].compareTo("C") == 0) {
                graphics.setColor(positionCColor);
                drawRoundRectOp(4, bufferWidth - 21, (centerY + (12 * (player - teamScrollTop))) - 6, 19, 12, 10, 10);
                graphics.setColor(255, 255, 255);
                drawShadowText(0, bufferWidth - 11, centerY + (12 * (player - teamScrollTop)), texts[42], 0);
            }
            if (playerPositions[sideOffset][player].compareTo("A") == 0) {
                graphics.setColor(positionAColor);
                drawRoundRectOp(4, bufferWidth - 21, (centerY + (12 * (player - teamScrollTop))) - 6, 19, 12, 10, 10);
                graphics.setColor(255, 255, 255);
                drawShadowText(0, bufferWidth - 11, centerY + (12 * (player - teamScrollTop)), texts[43], 0);
            }
            graphics.setColor(255, 255, 255);
            drawShadowText(0, 4, 1 + centerY + (12 * (player - teamScrollTop)), Integer.toString(playerRating[sideOffset][player]), 1);
            // The name colour reflects status, and later checks override earlier ones: yellow
            // card, red card, injured, then sent off.
            if (yellowCards[sideOffset][player] > 0) {
                graphics.setColor(255, 255, 0);
            }
            if (redCards[sideOffset][player] > 0) {
                graphics.setColor(255, 0, 0);
            }
            if (injured[sideOffset][player]) {
                graphics.setColor(100, 100, 100);
            }
            if (sentOff[sideOffset][player]) {
                graphics.setColor(9, 200, 255);
            }
            // The clip keeps long names clear of the position tag.
            graphics.setClip(0, 0, bufferWidth - 26, bufferHeight);
            drawShadowText(0, textWidth(Integer.toString(playerRating[sideOffset][player])) + 8, 1 + centerY + (12 * (player - teamScrollTop)), playerNames[sideOffset][player], 1);
            graphics.setClip(0, 0, bufferWidth, bufferHeight);
        }
    }

    final void highlightRosterRow(int player, int rowHeight, boolean home) {
        // During formation edit, phase 0 pulses red behind the first pick. Phase 1 keeps the first
        // pick solid red and pulses green behind the second.
        if (inFormationEdit) {
            if (formationPhase == 0) {
                if (formationSlot[formationPhase] == player) {
                    graphics.setColor(230 - abs(cosOf((int) (System.currentTimeMillis() / 10L % 360L))), 0, 0);
                    if (home) {
                        drawRoundRectOp(4, 1, (centerY + (rowHeight * (player - teamScrollTop))) - 6, bufferWidth - 24, 12, 10, 10);
                        return;
                    }
                    drawRoundRectOp(4, 1, (centerY + (rowHeight * (player - teamScrollTop))) - 6, bufferWidth - 24, 12, 10, 10);
                    return;
                }
            }
            else if (formationPhase == 1) {
                if (formationSlot[0] == player) {
                    graphics.setColor(255, 0, 0);
                    if (home) {
                        drawRoundRectOp(4, 1, (centerY + (rowHeight * (player - teamScrollTop))) - 6, bufferWidth - 24, 12, 10, 10);
                    }
                    else {
                        drawRoundRectOp(4, 1, (centerY + (rowHeight * (player - teamScrollTop))) - 6, bufferWidth - 24, 12, 10, 10);
                    }
                }
                if (formationSlot[formationPhase] == player) {
                    graphics.setColor(0, 230 - abs(cosOf((int) (System.currentTimeMillis() / 10L % 360L))), 0);
                    if (home) {
                        drawRoundRectOp(4, 1, (centerY + (rowHeight * (player - teamScrollTop))) - 6, bufferWidth - 24, 12, 10, 10);
                        return;
                    }
                    drawRoundRectOp(4, 1, (centerY + (rowHeight * (player - teamScrollTop))) - 6, bufferWidth - 24, 12, 10, 10);
                }
            }
        }
    }

    final void setMatchPlan(int teams) {
        cupTeamCount = teams;
        int next = 0;
        // From round 2 on, the winners of the previous round become the survivors, in pair order.
        // cupTeamCount now holds the new team count, which equals the previous round's number of
        // pairs; a tie keeps the home team.
        if (cupRound > 1) {
            for (int pair = 0; pair < cupTeamCount; pair++) {
                if (pairScores[0][pair] < pairScores[1][pair]) {
                    remainingTeams[next] = pairTeams[1][pair];
                }
                else {
                    remainingTeams[next] = pairTeams[0][pair];
                }
                next++;
            }
        }
        // Round 1 copies the grid row by row, so cell (0,0) meets (1,0), (2,0) meets (3,0), and so
        // on. Each chained assignment fills the pairing, the bracket slot and the survivor list in
        // one go.
        if (cupRound == 1) {
            pairTeams[0][0] = bracket[0] = remainingTeams[0] = cupGrid[0][0];
            pairTeams[1][0] = bracket[1] = remainingTeams[1] = cupGrid[1][0];
            pairTeams[0][1] = bracket[2] = remainingTeams[2] = cupGrid[2][0];
            pairTeams[1][1] = bracket[3] = remainingTeams[3] = cupGrid[3][0];
            pairTeams[0][2] = bracket[4] = remainingTeams[4] = cupGrid[0][1];
            pairTeams[1][2] = bracket[5] = remainingTeams[5] = cupGrid[1][1];
            pairTeams[0][3] = bracket[6] = remainingTeams[6] = cupGrid[2][1];
            pairTeams[1][3] = bracket[7] = remainingTeams[7] = cupGrid[3][1];
            pairTeams[0][4] = bracket[8] = remainingTeams[8] = cupGrid[0][2];
            pairTeams[1][4] = bracket[9] = remainingTeams[9] = cupGrid[1][2];
            pairTeams[0][5] = bracket[10] = remainingTeams[10] = cupGrid[2][2];
            pairTeams[1][5] = bracket[11] = remainingTeams[11] = cupGrid[3][2];
            pairTeams[0][6] = bracket[12] = remainingTeams[12] = cupGrid[0][3];
            pairTeams[1][6] = bracket[13] = remainingTeams[13] = cupGrid[1][3];
            pairTeams[0][7] = bracket[14] = remainingTeams[14] = cupGrid[2][3];
            pairTeams[1][7] = bracket[15] = remainingTeams[15] = cupGrid[3][3];
            return;
        }
        // Later rounds pair consecutive survivors and write them into that round's bracket slots.
        if (cupRound == 2) {
            pairTeams[0][0] = bracket[16] = remainingTeams[0];
            pairTeams[1][0] = bracket[17] = remainingTeams[1];
            pairTeams[0][1] = bracket[18] = remainingTeams[2];
            pairTeams[1][1] = bracket[19] = remainingTeams[3];
            pairTeams[0][2] = bracket[20] = remainingTeams[4];
            pairTeams[1][2] = bracket[21] = remainingTeams[5];
            pairTeams[0][3] = bracket[22] = remainingTeams[6];
            pairTeams[1][3] = bracket[23] = remainingTeams[7];
            return;
        }
        if (cupRound == 3) {
            pairTeams[0][0] = bracket[24] = remainingTeams[0];
            pairTeams[1][0] = bracket[25] = remainingTeams[1];
            pairTeams[0][1] = bracket[26] = remainingTeams[2];
            pairTeams[1][1] = bracket[27] = remainingTeams[3];
            return;
        }
        if (cupRound == 4) {
            pairTeams[0][0] = bracket[28] = remainingTeams[0];
            pairTeams[1][0] = bracket[29] = remainingTeams[1];
            return;
        }
        // Round 5 only records the winner.
        if (cupRound == 5) {
            pairTeams[0][0] = bracket[30] = remainingTeams[0];
        }
    }

    final void drawResultBoard(int home, int away, int homeScore, int awayScore) {
        // Flags, names and scores are drawn in the left and right quarters of the buffer.
        drawBackground(1);
        drawFlagIcon(home, bufferWidth >> 2, centerY - 5, 0, true);
        drawFlagIcon(away, (bufferWidth >> 2) * 3, centerY - 5, 0, true);
        graphics.setColor(255, 255, 255);
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        drawShadowText(1, bufferWidth >> 2, centerY - 20, texts[home], 0);
        drawShadowText(1, (bufferWidth >> 2) * 3, centerY - 20, texts[away], 0);
        graphics.setColor(255, 255, 0);
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        drawShadowText(1, bufferWidth >> 2, centerY + 30, Integer.toString(homeScore), 0);
        drawShadowText(1, (bufferWidth >> 2) * 3, centerY + 30, Integer.toString(awayScore), 0);
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    final void changeOption(String direction) {
        // direction is compared by identity, so callers must pass the literals "left" or "right".
        // Anything not identical to "left" counts as right.
        if (subMenuIdx == 3) {
            if (direction == "left") {
                lengthIdx--;
                if (lengthIdx < 0) {
                    // The length index wraps within 0..5 over matchLengths.
                    lengthIdx = 5;
                }
            }
            else {
                lengthIdx++;
                if (lengthIdx > 5) {
                    lengthIdx = 0;
                }
            }
        }
        else if (subMenuIdx == 4 & singleMode) {
            // The period count (1..6) can only be changed in single play.
            if (direction == "left") {
                gamePeriods--;
                if (gamePeriods < 1) {
                    gamePeriods = 6;
                }
            }
            else {
                gamePeriods++;
                if (gamePeriods > 6) {
                    gamePeriods = 1;
                }
            }
        }
        else if (subMenuIdx == 1) {
            // In the cup, the sound and music options can only be switched off.
            if (!singleMode) {
                sfxOn = false;
            }
            else if (sfxOn) {
                sfxOn = false;
            }
            else {
                sfxOn = true;
            }
        }
        else if (subMenuIdx == 2) {
            if (!singleMode) {
                musicOn = false;
            }
            else if (musicOn) {
                musicOn = false;
            }
            else {
                musicOn = true;
            }
        }
        else if (subMenuIdx == 5) {
            // The colour set wraps within 1..4, and the kits are recomputed at once.
            if (direction == "left") {
                colorSetIdx--;
                if (colorSetIdx < 1) {
                    colorSetIdx = 4;
                }
                refreshSlots();
                return;
            }
            colorSetIdx++;
            if (colorSetIdx > 4) {
                colorSetIdx = 1;
            }
            refreshSlots();
        }
    }

    final void refreshSlots() {
        // When the shirt image is not loaded, each side's kit is computed first in its alt and
        // then in its normal variant before refreshKits applies the chosen set. The last
        // setKitColors call for a side decides its colours.
        if (images[60] == null) {
            useAltKit[0] = true;
            setKitColors(0, matchTeams[0]);
            useAltKit[0] = false;
            setKitColors(0, matchTeams[0]);
            useAltKit[1] = true;
            setKitColors(1, matchTeams[1]);
            useAltKit[1] = false;
            setKitColors(1, matchTeams[1]);
        }
        refreshKits();
    }

    final void refreshKits() {
        setKitChoice();
        try {
            setKitColors(0, matchTeams[0]);
            setKitColors(1, matchTeams[1]);
        }
        catch (Exception e) {
        }
    }

    final void setKitChoice() {
        // Maps the colour set to alt kits: set 1 uses alt for both sides, 2 for the away side
        // only, 3 for neither, and 4 for the home side only.
        if (colorSetIdx == 1) {
            useAltKit[0] = true;
            useAltKit[1] = true;
        }
        else if (colorSetIdx == 2) {
            useAltKit[0] = false;
            useAltKit[1] = true;
        }
        else if (colorSetIdx == 3) {
            useAltKit[0] = false;
            useAltKit[1] = false;
        }
        else if (colorSetIdx == 4) {
            useAltKit[0] = true;
            useAltKit[1] = false;
        }
    }

    final void setKitColors(int side, int team) {
        // Looks up four colours for teams 1..16, alt or normal according to useAltKit[side]. A
        // team outside that range leaves the side's colours unchanged.
        if (team == 1) {
            if (useAltKit[side]) {
                putKitColors(true, side, 16777215, 16777215, 16777215, 24859);
            }
            else {
                putKitColors(false, side, 24859, 24859, 24859, 16777215);
            }
        }
        if (team == 2) {
            if (useAltKit[side]) {
                putKitColors(true, side, 16777215, 16777215, 16777215, 12322816);
            }
            else {
                putKitColors(false, side, 12322816, 12322816, 12322816, 16777215);
            }
        }
        if (team == 3) {
            if (useAltKit[side]) {
                putKitColors(true, side, 11699802, 11699802, 11699802, 11017784);
            }
            else {
                putKitColors(false, side, 11017784, 11017784, 11017784, 16777215);
            }
        }
        if (team == 4) {
            if (useAltKit[side]) {
                putKitColors(true, side, 12130839, 12130839, 12130839, 479945);
            }
            else {
                putKitColors(false, side, 479945, 479945, 479945, 16777215);
            }
        }
        if (team == 5) {
            if (useAltKit[side]) {
                putKitColors(true, side, 16763904, 16763904, 16763904, 13158);
            }
            else {
                putKitColors(false, side, 16763904, 16763904, 16763904, 16777215);
            }
        }
        if (team == 6) {
            if (useAltKit[side]) {
                putKitColors(true, side, 13382451, 13382451, 13382451, 0);
            }
            else {
                putKitColors(false, side, 13382451, 13382451, 13382451, 16777215);
            }
        }
        if (team == 7) {
            if (useAltKit[side]) {
                putKitColors(true, side, 16665856, 16665856, 16665856, 2706592);
            }
            else {
                putKitColors(false, side, 2706592, 2706592, 2706592, 16777215);
            }
        }
        if (team == 8) {
            if (useAltKit[side]) {
                putKitColors(true, side, 13369344, 13369344, 13369344, 0);
            }
            else {
                putKitColors(false, side, 13369344, 13369344, 13369344, 16777215);
            }
        }
        if (team == 9) {
            if (useAltKit[side]) {
                putKitColors(true, side, 7116257, 7116257, 7116257, 2834815);
            }
            else {
                putKitColors(false, side, 2834815, 2834815, 2834815, 16777215);
            }
        }
        if (team == 10) {
            if (useAltKit[side]) {
                putKitColors(true, side, 16759052, 16759052, 16759052, 418983);
            }
            else {
                putKitColors(false, side, 418983, 418983, 418983, 16777215);
            }
        }
        if (team == 11) {
            if (useAltKit[side]) {
                putKitColors(true, side, 11053223, 11053223, 11053223, 15537684);
            }
            else {
                putKitColors(false, side, 15537684, 15537684, 15537684, 16777215);
            }
        }
        if (team == 12) {
            if (useAltKit[side]) {
                putKitColors(true, side, 16236813, 16236813, 16236813, 5638511);
            }
            else {
                putKitColors(false, side, 5638511, 5638511, 5638511, 16236813);
            }
        }
        if (team == 13) {
            if (useAltKit[side]) {
                putKitColors(true, side, 0, 0, 0, 1652334);
            }
            else {
                putKitColors(false, side, 0, 0, 0, 16777215);
            }
        }
        if (team == 14) {
            if (useAltKit[side]) {
                putKitColors(true, side, 15537951, 15537951, 15537951, 0);
            }
            else {
                putKitColors(false, side, 15537951, 15537951, 15537951, 16777215);
            }
        }
        if (team == 15) {
            if (useAltKit[side]) {
                putKitColors(true, side, 16777215, 16777215, 16777215, 7611296);
            }
            else {
                putKitColors(false, side, 7611296, 7611296, 7611296, 16777215);
            }
        }
        if (team == 16) {
            if (useAltKit[side]) {
                putKitColors(true, side, 16777215, 16777215, 16777215, 0);
                return;
            }
            putKitColors(false, side, 0, 0, 0, 16777215);
        }
    }

    final void putKitColors(boolean alt, int side, int top, int bottom, int left, int right) {
        kitTopColor[side] = top;
        kitBottomColor[side] = bottom;
        kitLeftColor[side] = left;
        kitRightColor[side] = right;
    }

    final void clearGrid() {
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                cupGrid[col][row] = 0;
            }
        }
    }

    final void resetMatch() {
        // Returns menu, selection and cup state to their starting values. Rosters, scores and kit
        // colours are left as they are.
        cupTeamCount = teamCount;
        lostCup = false;
        wonCup = false;
        matchTeams[0] = 1;
        matchTeams[1] = 1;
        sideIdx = 0;
        matchMenuIdx = 1;
        subMenuIdx = 3;
        menuSel = 1;
        isHomeTeam = true;
        backRequested = false;
        inCupEdit = false;
        inCupSwap = false;
        isCupSelect = true;
        inGridSelect = false;
        sfxOn = true;
        musicOn = true;
        inFormationEdit = false;
        mode = 1;
        cupCol = 0;
        cupRow = 0;
        scrollX = 0;
        formationSlot[0] = 0;
        formationSlot[1] = 0;
        teamScrollTop = 0;
        for (int i = 0; i < 31; i++) {
            bracket[i] = 0;
        }
        clearGrid();
    }

    final void scrollRoster(int player, boolean up) {
        // Adjusts teamScrollTop only when player has left the visible window. Moving down by one
        // shifts the window one row, and a wrap back to row 0 resets it to the top.
        if (player >= visibleRows + teamScrollTop || player < teamScrollTop) {
            if (!up) {
                if (player < visibleRows + teamScrollTop) {
                    teamScrollTop = 0;
                    return;
                }
                if (teamScrollTop < playersPerTeam - visibleRows) {
                    teamScrollTop++;
                    return;
                }
            }
            else if (up) {
                // Moving up past the top shifts the window up one row. Wrapping from row 0 to the
                // last row shows the last full window; for example, 12 rows with 9 visible gives a
                // top of 3.
                if (player < teamScrollTop) {
                    if (teamScrollTop > 0) {
                        teamScrollTop--;
                        return;
                    }
                    teamScrollTop = playersPerTeam - visibleRows;
                    return;
                }
                teamScrollTop = playersPerTeam - visibleRows;
            }
        }
    }

    final void swapPlayers(int side, int first, int second) {
        // Swaps every roster column between two rows of one side, so stats, cards and status move
        // together with the name.
        int statA = playerStatA[side][first];
        int statB = playerStatB[side][first];
        int statC = playerStatC[side][first];
        int statD = playerStatD[side][first];
        int statE = playerStatE[side][first];
        int rating = playerRating[side][first];
        int yellow = yellowCards[side][first];
        int red = redCards[side][first];
        int susp = suspended[side][first];
        String name = playerNames[side][first];
        String position = playerPositions[side][first];
        boolean wasInjured = injured[side][first];
        boolean wasSentOff = sentOff[side][first];
        playerStatA[side][first] = playerStatA[side][second];
        playerStatB[side][first] = playerStatB[side][second];
        playerStatC[side][first] = playerStatC[side][second];
        playerStatD[side][first] = playerStatD[side][second];
        playerStatE[side][first] = playerStatE[side][second];
        playerRating[side][first] = playerRating[side][second];
        yellowCards[side][first] = yellowCards[side][second];
        redCards[side][first] = redCards[side][second];
        suspended[side][first] = suspended[side][second];
        playerNames[side][first] = playerNames[side][second];
        playerPositions[side][first] = playerPositions[side][second];
        injured[side][first] = injured[side][second];
        sentOff[side][first] = sentOff[side][second];
        playerStatA[side][second] = statA;
        playerStatB[side][second] = statB;
        playerStatC[side][second] = statC;
        playerStatD[side][second] = statD;
        playerStatE[side][second] = statE;
        playerRating[side][second] = rating;
        yellowCards[side][second] = yellow;
        redCards[side][second] = red;
        suspended[side][second] = susp;
        playerNames[side][second] = name;
        playerPositions[side][second] = position;
        injured[side][second] = wasInjured;
        sentOff[side][second] = wasSentOff;
    }

    final void loadLanguage() {
        // Record 1 of the Lang store holds the language number as text. If it is missing,
        // currentLanguage keeps the value the caller set.
        openStore("Lang");
        if (readRecord(1) == "null") {
            closeStore();
            return;
        }
        currentLanguage = Integer.parseInt(readRecord(1));
        closeStore();
    }

    final void saveLanguage() {
        // Deleting the store first makes the language its first record, with id 1, which is what
        // loadLanguage reads.
        deleteStore("Lang");
        openStore("Lang");
        appendRecord(Integer.toString(currentLanguage));
        closeStore();
    }

    final void loadKeys() {
        // Defaults come from the game-action codes, with KEY_NUM5 for fire and KEY_NUM0 for alt.
        keyUpCode = upKey;
        keyDownCode = downKey;
        keyLeftCode = leftKey;
        keyRightCode = rightKey;
        keyFireCode = KEY_NUM5;
        keyAltCode = KEY_NUM0;
        openStore("Keys");
        if (readRecord(1) == "null") {
            closeStore();
            return;
        }
        int code = 0;
        try {
            // Records 1..6 hold each code plus 256, so negative codes are stored as positive
            // numbers (for example, -1 as 255). Only decoded values above -255 are accepted.
            code = Integer.parseInt(readRecord(1)) - 256;
        }
        catch (Exception e) {
        }
        if (code > -255) {
            keyUpCode = code;
        }
        try {
            code = Integer.parseInt(readRecord(2)) - 256;
        }
        catch (Exception e2) {
        }
        if (code > -255) {
            keyDownCode = code;
        }
        try {
            code = Integer.parseInt(readRecord(3)) - 256;
        }
        catch (Exception e3) {
        }
        if (code > -255) {
            keyLeftCode = code;
        }
        try {
            code = Integer.parseInt(readRecord(4)) - 256;
        }
        catch (Exception e4) {
        }
        if (code > -255) {
            keyRightCode = code;
        }
        try {
            code = Integer.parseInt(readRecord(5)) - 256;
        }
        catch (Exception e5) {
        }
        if (code > -255) {
            keyFireCode = code;
        }
        try {
            code = Integer.parseInt(readRecord(6)) - 256;
        }
        catch (Exception e6) {
        }
        if (code > -255) {
            keyAltCode = code;
        }
        closeStore();
    }

    final void saveKeys() {
        // Rewrites all six bindings in the order loadKeys reads them.
        deleteStore("Keys");
        openStore("Keys");
        appendRecord(Integer.toString(keyUpCode + 256));
        appendRecord(Integer.toString(keyDownCode + 256));
        appendRecord(Integer.toString(keyLeftCode + 256));
        appendRecord(Integer.toString(keyRightCode + 256));
        appendRecord(Integer.toString(keyFireCode + 256));
        appendRecord(Integer.toString(keyAltCode + 256));
        closeStore();
    }

    final void confirmCupChoice() {
        // Mode 1 seeds the teams in order and mode 3 uses a random row of /dat/grp; both go
        // straight to grid review. Mode 2 empties the grid so teams can be placed by hand.
        if (mode == 1) {
            buildCupGrid(0);
            isCupSelect = false;
            inCupEdit = false;
            inGridSelect = true;
            cupCol = 0;
            cupRow = 0;
            return;
        }
        if (mode == 2) {
            clearGrid();
            isCupSelect = false;
            inCupEdit = true;
            inGridSelect = false;
            inCupSwap = false;
            cupCol = 0;
            cupRow = 0;
            return;
        }
        if (mode == 3) {
            // randomBelow(9) + 1 picks a row from 1 to 9 in practice.
            buildCupGrid(randomBelow(9) + 1);
            isCupSelect = false;
            inCupEdit = false;
            inGridSelect = true;
            cupCol = 0;
            cupRow = 0;
        }
    }

    final void buildCupGrid(int draw) {
        int team = 1;
        if (draw > 0) {
            openResource("/dat/grp");
            // Skips draw - 1 lines, so draw is a 1-based line number. That line lists teamCount
            // comma-separated team numbers, filled row by row, and any field that does not parse
            // becomes 0.
            for (int k = 1; k < draw; k++) {
                readLine();
            }
            String line = readLine();
            for (int row = 0; row < (teamCount >> 2); row++) {
                for (int col = 0; col < (teamCount >> 2); col++) {
                    cupGrid[col][row] = parseIntSafe(splitField(line, team, ','));
                    team++;
                }
            }
            closeResource();
            return;
        }
        // Without a draw, teams 1..16 fill the grid row by row, left to right.
        for (int row = 0; row < (teamCount >> 2); row++) {
            for (int col = 0; col < (teamCount >> 2); col++) {
                cupGrid[col][row] = team;
                team++;
            }
        }
    }

    final int parseIntSafe(String text) {
        try {
            return Integer.parseInt(text);
        }
        catch (Exception e) {
            return 0;
        }
    }

    final void loadPlayerRow(int player, String line, boolean home) {
        // Column layout: 1 name, 2 position letter, 3 stat A, 4 stat B, 5 stat E, 6 stat D, 7 stat
        // C, 8 rating. The position letters P, D, C and A are what drawRosterList matches.
        int side = 1;
        if (home) {
            side = 0;
        }
        playerNames[side][player] = splitField(line, 1, ',');
        playerPositions[side][player] = splitField(line, 2, ',');
        playerStatA[side][player] = parseIntSafe(splitField(line, 3, ','));
        playerStatB[side][player] = parseIntSafe(splitField(line, 4, ','));
        playerStatE[side][player] = parseIntSafe(splitField(line, 5, ','));
        playerStatD[side][player] = parseIntSafe(splitField(line, 6, ','));
        playerStatC[side][player] = parseIntSafe(splitField(line, 7, ','));
        playerRating[side][player] = parseIntSafe(splitField(line, 8, ','));
    }

    final void loadTeamPlayers(int team, boolean home) {
        openResource("/dat/team");
        // Skips the lines of earlier teams, (team - 1) * 12 of them, then reads this team's rows
        // into side 0 when home and side 1 otherwise.
        for (int k = 0; k < (team - 1) * playersPerTeam; k++) {
            readLine();
        }
        for (int player = 0; player < playersPerTeam; player++) {
            loadPlayerRow(player, readLine(), home);
        }
        closeResource();
    }

    final void handleFormationTap() {
        int allowed = 1;
        computeSideOffset();
        // The first tap only switches edit mode on.
        if (!inFormationEdit) {
            formationPhase = 0;
            teamScrollTop = 0;
            inFormationEdit = true;
            return;
        }
        // Phase 0 accepts a first pick that has no red card and is neither injured nor sent off,
        // then starts the second pick on the same row.
        if (formationPhase < 1) {
            if (redCards[sideOffset][formationSlot[0]] > 0 || injured[sideOffset][formationSlot[0]] || sentOff[sideOffset][formationSlot[0]]) {
                allowed = 0;
            }
            if (allowed != 0) {
                formationPhase++;
                formationSlot[1] = formationSlot[0];
                return;
            }
        }
        else {
            // The second pick must also be available. Rows above 4 are also refused once the
            // side's matchStats[2] is above 300000 or its matchStats[1] is set.
            if (redCards[sideOffset][formationSlot[1]] > 0 || injured[sideOffset][formationSlot[1]] || sentOff[sideOffset][formationSlot[1]]
                    || (matchStats[sideOffset][2] > 300000 & formationSlot[1] > 4)
                    || (matchStats[sideOffset][1] > 0 & formationSlot[1] > 4)) {
                allowed = 0;
            }
            if (allowed != 0) {
                System.gc();
                inFormationEdit = false;
                // In cup mode, if one pick is in rows 0..4 and the other is above 4, the low row
                // is marked injured and the high row sent off, and both 1-based rows plus a count
                // go into matchStats instead of a swap. If both rows are above 4, only
                // doneFormation is set.
                if ((formationSlot[1] > 4 | formationSlot[0] > 4) & isCupMode) {
                    doneFormation = true;
                    if (formationSlot[1] > 4) {
                        if (formationSlot[0] <= 4) {
                            injured[sideOffset][formationSlot[0]] = true;
                            sentOff[sideOffset][formationSlot[1]] = true;
                            matchStats[sideOffset][0] = formationSlot[0] + 1;
                            matchStats[sideOffset][1] = formationSlot[1] + 1;
                            matchStats[sideOffset][2]++;
                            return;
                        }
                    }
                    else if (formationSlot[0] > 4) {
                        injured[sideOffset][formationSlot[1]] = true;
                        sentOff[sideOffset][formationSlot[0]] = true;
                        matchStats[sideOffset][1] = formationSlot[0] + 1;
                        matchStats[sideOffset][0] = formationSlot[1] + 1;
                        matchStats[sideOffset][2]++;
                        return;
                    }
                }
                else {
                    // Outside cup mode, and in the cup when both rows are 0..4, the two rows
                    // simply swap.
                    swapPlayers(sideOffset, formationSlot[0], formationSlot[1]);
                }
            }
        }
    }

    final void handleCupTap() {
        // Confirm moves the cup setup forward: seeding choice, then grid review, then the final
        // pick of the player's team, which starts the cup.
        if (isCupSelect) {
            confirmCupChoice();
            showTeamRating(cupGrid[0][0]);
            return;
        }
        if (inGridSelect) {
            isCupSelect = false;
            inGridSelect = false;
            inCupEdit = false;
            return;
        }
        if (inCupEdit) {
            // While placing by hand, the first confirm lets the cursor move. The second drops
            // selectedTeam at the cursor and moves selectedTeam on to the next unplaced team.
            if (!inCupSwap) {
                inCupSwap = true;
                return;
            }
            cupGrid[cupCol][cupRow] = selectedTeam;
            selectedTeam = nextUnplacedTeam(true);
            inCupSwap = false;
            // A full grid switches to review with the cursor in the top-left cell.
            if (isGridFull()) {
                isCupSelect = false;
                inCupEdit = false;
                inGridSelect = true;
                inCupSwap = false;
                cupCol = 0;
                cupRow = 0;
                showTeamRating(cupGrid[cupCol][cupRow]);
                return;
            }
        }
        else if (!isCupSelect && !inGridSelect && !inCupEdit) {
            myTeamIdx = cupGrid[cupCol][cupRow];
            startCup();
        }
    }

    final boolean isGridFull() {
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                if (cupGrid[col][row] == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    // Steps through team numbers in the given direction, skipping those already placed in the grid.
    final int nextUnplacedTeam(boolean forward) {
        int step = 0;
        int taken;
        do {
            if (forward) {
                step++;
            }
            else {
                step--;
            }
            // Wraps within 1..teamCount. For example, stepping forward from 16 makes the step -15,
            // which reaches team 1.
            if (selectedTeam + step < 1) {
                step = teamCount - selectedTeam;
            }
            if (selectedTeam + step > teamCount) {
                step = -(selectedTeam - 1);
            }
            taken = 0;
            for (int row = 0; row < 4 && taken == 0; row++) {
                for (int col = 0; col < 4 && taken == 0; col++) {
                    if (cupGrid[col][row] == selectedTeam + step) {
                        taken = 1;
                    }
                }
            }
            // A full circle brings the step back to 0, and the current team is returned when every
            // other team is already placed.
            if (step == 0) {
                return selectedTeam;
            }
        }
        while (taken != 0);
        return selectedTeam + step;
    }

    final void startCup() {
        cupRound = 1;
        setCupRound(cupRound);
        screenName = "eurocup";
        System.gc();
    }

    final void setCupRound(int round) {
        // Rounds 1..5 hold 16, 8, 4, 2 and 1 teams. In round 5 the cup is won if the single
        // survivor is the player's team.
        if (round == 1) {
            setMatchPlan(16);
            return;
        }
        if (round == 2) {
            setMatchPlan(8);
            return;
        }
        if (round == 3) {
            setMatchPlan(4);
            return;
        }
        if (round == 4) {
            setMatchPlan(2);
            return;
        }
        if (round == 5) {
            setMatchPlan(1);
            wonCup = isCupWinner(myTeamIdx);
        }
    }

    final boolean isCupWinner(int team) {
        if (cupTeamCount == 1 && remainingTeams[0] == team) {
            return true;
        }
        return false;
    }

    final void drawTitleOverlay(String home, String away) {
        // texts[61] gets a red outline from four offset copies, then the home and away names are
        // drawn near the top and bottom.
        setFontStyle(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        graphics.setColor(255, 0, 0);
        drawShadowText(0, centerX + 1, centerY + 1, texts[61], 0);
        drawShadowText(0, centerX + 1, centerY - 1, texts[61], 0);
        drawShadowText(0, centerX - 1, centerY + 1, texts[61], 0);
        drawShadowText(0, centerX - 1, centerY - 1, texts[61], 0);
        graphics.setColor(255, 255, 255);
        drawShadowText(0, centerX, centerY, texts[61], 0);
        setFontStyle(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        drawShadowText(0, centerX, 44, home, 0);
        drawShadowText(0, centerX, bufferHeight - 50, away, 0);
    }

    final void advanceAnim() {
        // Cycles through 0, 2, 4, 6, 8, 10 and then back to 0.
        animFrame += 2;
        if (animFrame > 10) {
            animFrame = 0;
        }
    }

    final void resetStats(int side) {
        matchStats[side][0] = 0;
        matchStats[side][1] = 0;
        formationSlot[0] = 0;
        formationSlot[1] = 0;
        cupScorePos = 0;
        cupScore = 0;
    }

    final void updateBestStat() {
        // The home side's record is taken first when its count is above 5; otherwise the away
        // side's record is used, with its row shifted by 11.
        if (matchStats[0][1] > 5) {
            cupScorePos = matchStats[0][0];
            cupScore = matchStats[0][1];
            return;
        }
        if (matchStats[1][1] > 5) {
            cupScorePos = matchStats[1][0] + 11;
            cupScore = matchStats[1][1];
        }
    }

    final void drawMessage() {
        // Each call draws the message and uses up one frame of its timer.
        if (messageTimer > 0) {
            drawShadowText(0, centerX, centerY, messageText, 0);
            messageTimer--;
        }
    }

    final void showMessage(String text, int frames, int i2) {
        messageTimer = frames;
        messageText = text;
    }

    final void setupCamera() {
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // Match projection: a larger focal length, a separate vertical focal length, and the
        // projected origin moved above the top by twice the buffer height.
        centerOffY = -(bufferHeight << 1);
        focal = 10000;
        focalY = 4500;
        zScale = 70;
        zOffset = 8500;
        camOriginX = 0;
        camOriginY = 2000;
        camOriginZ = -1000;
    }

    final void clearCounters() {
        // Clears cards, suspensions and status flags for every row of both sides.
        for (int side = 0; side <= 1; side++) {
            for (int player = 0; player < playersPerTeam; player++) {
                yellowCards[side][player] = 0;
                redCards[side][player] = 0;
                suspended[side][player] = 0;
                injured[side][player] = false;
                sentOff[side][player] = false;
            }
        }
    }

    final String formatTime(long millis, int first, int last) {
        // Splits milliseconds into minutes, seconds and hundredths, each padded to two digits.
        long mins = millis / 60000L;
        long rest = millis - (mins * 60000L);
        long secs = rest / 1000L;
        long centis = (rest - (secs * 1000L)) / 10L;
        String text = "";
        String minutes;
        if (mins < 10L) {
            minutes = new StringBuffer().append("0").append(mins).toString();
        }
        else {
            minutes = new StringBuffer().append("").append(mins).toString();
        }
        String seconds;
        if (secs < 10L) {
            seconds = new StringBuffer().append("0").append(secs).toString();
        }
        else {
            seconds = new StringBuffer().append("").append(secs).toString();
        }
        String hundredths;
        if (centis < 10L) {
            hundredths = new StringBuffer().append("0").append(centis).toString();
        }
        else {
            hundredths = new StringBuffer().append("").append(centis).toString();
        }
        // Fields 1..3 are minutes, seconds and hundredths, and those from first to last are joined
        // with ':'. For example, 83450 ms gives 01:23:45 for (1, 3) and 23:45 for (2, 3).
        if (first <= 1 & last >= 1) {
            text = new StringBuffer().append(text).append(minutes).toString();
            if (last > 1) {
                text = new StringBuffer().append(text).append(":").toString();
            }
        }
        if (first <= 2 & last >= 2) {
            text = new StringBuffer().append(text).append(seconds).toString();
            if (last > 2) {
                text = new StringBuffer().append(text).append(":").toString();
            }
        }
        if (first <= 3 & last >= 3) {
            text = new StringBuffer().append(text).append(hundredths).toString();
            if (last > 3) {
                text = new StringBuffer().append(text).append(":").toString();
            }
        }
        return text;
    }

    final void initAnimations() {
        // Builds each group's frame list: the first frameCount entries of frames are set, in
        // playing order.
        tacticDouble = new PlayerGroup(2);
        tacticDouble.frames[0] = 3;
        tacticDouble.frames[1] = 3;
        tacticDouble.frameCount = 2;
        tacticTrap = new PlayerGroup(2);
        tacticTrap.frames[0] = 4;
        tacticTrap.frames[1] = 4;
        tacticTrap.frameCount = 2;
        tacticWall = new PlayerGroup(3);
        tacticWall.frames[0] = 8;
        tacticWall.frames[1] = 14;
        tacticWall.frameCount = 2;
        tacticLane = new PlayerGroup(3);
        tacticLane.frames[0] = 5;
        tacticLane.frames[1] = 13;
        tacticLane.frameCount = 2;
        tacticRelay = new PlayerGroup(3);
        tacticRelay.frames[0] = 6;
        tacticRelay.frames[1] = 7;
        tacticRelay.frameCount = 2;
        tacticPin = new PlayerGroup(3);
        tacticPin.frames[0] = 10;
        tacticPin.frames[1] = 11;
        tacticPin.frameCount = 2;
        tacticStep = new PlayerGroup(1);
        tacticStep.frames[0] = 3;
        tacticStep.frameCount = 1;
        tacticSkip = new PlayerGroup(1);
        tacticSkip.frames[0] = 4;
        tacticSkip.frameCount = 1;
        tacticHook = new PlayerGroup(1);
        tacticHook.frames[0] = 12;
        tacticHook.frameCount = 1;
        tacticBounce = new PlayerGroup(1);
        tacticBounce.frames[0] = 8;
        tacticBounce.frameCount = 1;
        tacticPop = new PlayerGroup(1);
        tacticPop.frames[0] = 13;
        tacticPop.frameCount = 1;
        tacticSpin = new PlayerGroup(1);
        tacticSpin.frames[0] = 9;
        tacticSpin.frameCount = 1;
        tacticReturn = new PlayerGroup(1);
        tacticReturn.frames[0] = 12;
        tacticReturn.frameCount = 1;
        tacticSafe = new PlayerGroup(1);
        tacticSafe.frames[0] = 3;
        tacticSafe.frameCount = 1;
        tacticFast = new PlayerGroup(1);
        tacticFast.frames[0] = 4;
        tacticFast.frameCount = 1;
        tacticHigh = new PlayerGroup(2);
        tacticHigh.frames[0] = 8;
        tacticHigh.frames[1] = 14;
        tacticHigh.frameCount = 2;
        tacticPost = new PlayerGroup(2);
        tacticPost.frames[0] = 5;
        tacticPost.frames[1] = 13;
        tacticPost.frameCount = 2;
        tacticRoll = new PlayerGroup(1);
        tacticRoll.frames[0] = 3;
        tacticRoll.frameCount = 1;
        tacticCross = new PlayerGroup(1);
        tacticCross.frames[0] = 4;
        tacticCross.frameCount = 1;
        tacticMid = new PlayerGroup(1);
        tacticMid.frames[0] = 12;
        tacticMid.frameCount = 1;
        tacticLong = new PlayerGroup(1);
        tacticLong.frames[0] = 9;
        tacticLong.frameCount = 1;
        tacticQuick = new PlayerGroup(1);
        tacticQuick.frames[0] = 11;
        tacticQuick.frameCount = 1;
        tacticDrive = new PlayerGroup(1);
        tacticDrive.frames[0] = 7;
        tacticDrive.frameCount = 1;
        tacticPick = new PlayerGroup(2);
        tacticPick.frames[0] = 6;
        tacticPick.frames[1] = 9;
        tacticPick.frameCount = 2;
        tacticScreen = new PlayerGroup(2);
        tacticScreen.frames[0] = 10;
        tacticScreen.frames[1] = 12;
        tacticScreen.frameCount = 2;
        tacticLob = new PlayerGroup(2);
        tacticLob.frames[0] = 5;
        tacticLob.frames[1] = 13;
        tacticLob.frameCount = 2;
        tacticCut = new PlayerGroup(2);
        tacticCut.frames[0] = 8;
        tacticCut.frames[1] = 14;
        tacticCut.frameCount = 2;
        tacticFeint = new PlayerGroup(2);
        tacticFeint.frames[0] = 6;
        tacticFeint.frames[1] = 7;
        tacticFeint.frameCount = 2;
        tacticFlare = new PlayerGroup(2);
        tacticFlare.frames[0] = 10;
        tacticFlare.frames[1] = 11;
        tacticFlare.frameCount = 2;
        tacticBasic = new PlayerGroup(1);
        tacticBasic.frames[0] = 46;
        tacticBasic.frameCount = 1;
        tacticFinal1 = new PlayerGroup(3);
        tacticFinal1.frames[0] = 1;
        tacticFinal1.frames[1] = 1;
        tacticFinal1.frames[2] = 3;
        tacticFinal1.frameCount = 3;
        tacticFinal2 = new PlayerGroup(3);
        tacticFinal2.frames[0] = 2;
        tacticFinal2.frames[1] = 2;
        tacticFinal2.frames[2] = 4;
        tacticFinal2.frameCount = 3;
    }

    final void initDefaults() {
        // Both match sides start on team 1, match lengths are set to 2, 4, ..., 12, and the
        // position tag colours are chosen.
        matchTeams[0] = 1;
        matchTeams[1] = 1;
        for (int i = 0; i < 6; i++) {
            matchLengths[i] = 2 + (i * 2);
        }
        clearGrid();
        positionPColor = packColor(200, 200, 50);
        positionDColor = packColor(50, 150, 200);
        positionCColor = packColor(50, 200, 50);
        positionAColor = packColor(200, 50, 50);
    }

    final boolean simulateMatch(int home, int away, int[] score, boolean mustWin) {
        score[0] = 0;
        score[1] = 0;
        int step = 0;
        try {
            // Runs matchLengths[lengthIdx] * 4 + 1 steps, each adding roughly 1..3 to both sides.
            // For example, length 2 gives 9 steps and scores of roughly 9 to 27.
            for (; step <= matchLengths[lengthIdx] * 4; step++) {
                score[0] += randomBelow(3) + 1;
                score[1] += randomBelow(3) + 1;
            }
            // When a winner is required, a tie is broken by comparing two random draws: the home
            // side scores if its draw is higher, otherwise the away side does.
            if (score[0] == score[1] && mustWin) {
                if (randomBelow(90) > randomBelow(90)) {
                    score[0]++;
                    return true;
                }
                score[1]++;
            }
            return true;
        }
        catch (Exception e) {
            // Returns false only if an exception interrupted the draw, in which case the scores
            // hold partial totals.
            return false;
        }
    }

    final void findTeamSlot(int team) {
        // Finds the current-round pair that contains team and sets matchTeams from it. isHomeTeam
        // records whether the player's team is the home one.
        for (int pair = 0; pair < cupTeamCount / 2; pair++) {
            if (pairTeams[0][pair] == team || pairTeams[1][pair] == team) {
                matchTeams[0] = pairTeams[0][pair];
                matchTeams[1] = pairTeams[1][pair];
                if (matchTeams[0] == myTeamIdx) {
                    isHomeTeam = true;
                }
                else {
                    isHomeTeam = false;
                }
            }
        }
    }

    final void advanceMatch() {
        // If the player is still in, the next match is set up with scores cleared and colour set
        // 2. Otherwise lostCup is set.
        if (!isEliminated(myTeamIdx)) {
            findTeamSlot(myTeamIdx);
            scores[0] = 0;
            scores[1] = 0;
            colorSetIdx = 2;
            refreshKits();
            return;
        }
        lostCup = true;
    }

    final void nextMatchStage() {
        // The first confirm locks side 0 and starts side 1 on team 1, or on team 2 if side 0 took
        // team 1.
        if (sideIdx < 1) {
            sideIdx++;
            if (matchTeams[sideIdx - 1] != 1) {
                matchTeams[sideIdx] = 1;
            }
            else {
                matchTeams[sideIdx] = 2;
            }
            showTeamRating(matchTeams[sideIdx]);
            return;
        }
        // The second confirm fixes the player's team from isHomeTeam, frees the flag sheets and
        // loads the shirt image for the options screen.
        myTeamIdx = matchTeams[1];
        if (isHomeTeam) {
            myTeamIdx = matchTeams[0];
        }
        subMenuIdx = 3;
        colorSetIdx = 4;
        refreshKits();
        screenName = "matchoption";
        images[0] = null;
        images[52] = null;
        System.gc();
        loadImage(60, "shirt");
    }

    final void runPauseLoop() {
        startFrame();
        graphics.setColor(255, 255, 255);
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        graphics.drawString(texts[36], centerX, (centerY - fontHalfHeight) - 2, Graphics.TOP | Graphics.HCENTER);
        flushFrame();
        graphics.setColor(0);
        setFontStyle(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // The result board needs the flag sheets, which the match options screen freed.
        if (images[0] == null) {
            loadImage(0, "team");
        }
        if (images[52] == null) {
            loadImage(52, "team1");
        }
        // Redraws the result every 100 ms until fire, alt or the user's fire key is held.
        while (!isActionHeld() & !isKeyHeld(keyFireCode)) {
            clearScreen();
            drawResultBoard(matchTeams[0], matchTeams[1], scores[0], scores[1]);
            flushFrame();
            waitFrame(100);
        }
        // resetOnExit, set by handleMenuReturn, makes leaving this screen reset menu and cup
        // state.
        if (resetOnExit) {
            resetMatch();
        }
        clearAllKeys();
    }

    final void reloadTeamAssets() {
        // Frees the title image and loads both flag sheets for the selection screens.
        images[1] = null;
        System.gc();
        loadImage(0, "team");
        loadImage(52, "team1");
    }

    final void handleMainMenu() {
        // Menu items: 1 starts a single match, 2 the cup, 3 key options, 4 and 5 scrolling text
        // files for the current language (4 left-aligned, 5 centred), and 6 goes back.
        if (menuSel == 1) {
            reloadTeamAssets();
            resetOnExit = false;
            singleMode = true;
            sideIdx = 0;
            matchTeams[0] = 1;
            matchTeams[1] = 1;
            gamePeriods = 3;
            screenName = "selectflag";
            showTeamRating(matchTeams[sideIdx]);
            return;
        }
        if (menuSel == 2) {
            reloadTeamAssets();
            resetOnExit = false;
            singleMode = false;
            screenName = "cup_selectflag";
            return;
        }
        if (menuSel == 3) {
            screenName = "options";
            return;
        }
        if (menuSel == 4) {
            showScrollList(new StringBuffer().append("/dat/h").append(currentLanguage).toString(), 1);
            loadImage(1, "title");
            return;
        }
        if (menuSel == 5) {
            showScrollList(new StringBuffer().append("/dat/a").append(currentLanguage).toString(), 0);
            loadImage(1, "title");
            return;
        }
        if (menuSel == 6) {
            backRequested = true;
        }
    }

    final void handleMatchMenu() {
        // 1 plays the match, 2 opens the formation screen, 3 goes back.
        if (matchMenuIdx == 1) {
            playMatch();
            return;
        }
        if (matchMenuIdx == 2) {
            screenName = "formation";
            return;
        }
        if (matchMenuIdx == 3) {
            backRequested = true;
        }
    }

    final void playMatch() {
        // Records both teams and their names for the intro screen and shows it while the match
        // images load. simulateMatch then decides the score (a winner is forced in the cup), the
        // match images are freed, and the result stays up until confirmed.
        selectedTeams[0] = matchTeams[0];
        selectedTeams[1] = matchTeams[1];
        teamNames[0] = texts[matchTeams[0]];
        teamNames[1] = texts[matchTeams[1]];
        loadScreenAssets(true);
        simulateMatch(matchTeams[0], matchTeams[1], scores, !singleMode);
        loadScreenAssets(false);
        runPauseLoop();
        // A single match returns to the menu. In the cup, the rest of the round is resolved.
        if (singleMode) {
            backRequested = true;
            return;
        }
        playCupRound();
    }

    // The player's pair takes the match's scores, every other pair of the round plays its own; then the next round.
    final void playCupRound() {
        int[] result = new int[2];
        for (int i = 0; i < cupTeamCount / 2; i++) {
            // The player's pair is recognised by its home team matching matchTeams[0]. result is
            // reused, and each pair copies it as soon as it is filled.
            if (pairTeams[0][i] == matchTeams[0]) {
                result[0] = scores[0];
                result[1] = scores[1];
            }
            else {
                simulateMatch(pairTeams[0][i], pairTeams[1][i], result, true);
            }
            pairScores[0][i] = result[0];
            pairScores[1][i] = result[1];
        }
        // setCupRound then builds the next round's pairs from these scores.
        cupRound++;
        setCupRound(cupRound);
        screenName = "eurocup";
    }

    final void advanceCupAfterMatch() {
        // Called from the bracket screen: goes to the next match's options if the player is still
        // in, otherwise to the winner or loser screen.
        advanceMatch();
        if (!lostCup) {
            if (!wonCup) {
                subMenuIdx = 3;
                colorSetIdx = 2;
                screenName = "matchoption";
                images[0] = null;
                images[52] = null;
                System.gc();
                loadImage(60, "shirt");
                return;
            }
            screenName = "winnercup";
            return;
        }
        screenName = "losercup";
    }

    final void handleMenuReturn() {
        clearAllKeys();
        backRequested = false;
        // On the main menu, back requests exit.
        if (screenName == "mainmenu") {
            exitRequested = true;
        }
        // Leaving the bracket returns to the main menu with all state reset.
        if (screenName == "eurocup") {
            screenName = "mainmenu";
            images[0] = null;
            images[52] = null;
            System.gc();
            loadImage(1, "title");
            mainNeedsRefresh = true;
            resetMatch();
            return;
        }
        if (screenName == "matchmenu") {
            // matchQuit separates a cancel on the match menu from the menu's own back item. Both
            // lead to the main menu and set resetOnExit, except that a normal return during cup
            // play leaves resetOnExit unchanged.
            if (!matchQuit) {
                if (singleMode) {
                    screenName = "mainmenu";
                    if (!isCupMode) {
                        resetMatch();
                    }
                    resetOnExit = true;
                }
                else {
                    screenName = "mainmenu";
                }
                mainNeedsRefresh = true;
            }
            else {
                if (singleMode) {
                    screenName = "mainmenu";
                    loadTitleImages();
                }
                else {
                    screenName = "mainmenu";
                }
                resetOnExit = true;
                mainNeedsRefresh = true;
                matchQuit = false;
            }
            // Loads the title image if any of these paths left it freed.
            if (images[1] == null) {
                loadImage(1, "title");
            }
        }
    }

    final void loadTitleImages() {
        // Frees the flag sheets and reloads the title image for the main menu.
        images[0] = null;
        images[52] = null;
        System.gc();
        loadImage(1, "title");
    }

    final void sortRank() {
        // Swaps ranks between pairs of active entities 0..23 whenever pY order and rank order
        // agree, so at each comparison the entity with the larger pY ends up with the smaller
        // rank.
        for (int i = 0; i < 23; i++) {
            if (pActive[i]) {
                for (int j = i + 1; j <= 23; j++) {
                    if (pActive[j] && (pY[i] < pY[j] & pRank[i] < pRank[j] | pY[i] > pY[j] & pRank[i] > pRank[j])) {
                        int rank = pRank[i];
                        pRank[i] = pRank[j];
                        pRank[j] = rank;
                    }
                }
            }
        }
        // rankOrder is the inverse of pRank. pRank must hold distinct values below 26, as
        // spawnPlayer's pRank[p] = p provides.
        for (int i = 0; i <= 23; i++) {
            rankOrder[pRank[i]] = i;
        }
    }

    final void drawPlayerBar(int p) {
        // Below a charge of 15, a full 35-pixel green bar shows. From 15 on, a red bar grows 2
        // pixels per unit (charge 20 gives 10 pixels) inside a 35-pixel outline, beside the player
        // and offset by 16 pixels per pSize.
        int x = (pScreenX[p] - 2) - (pSize[p] << 4);
        if (pShotCharge[p] > 0) {
            if (pShotCharge[p] < 15) {
                graphics.setColor(0, 255, 0);
                drawPrimitive(2, x, pScreenY[p] - 35, 4, 35);
            }
            else {
                graphics.setColor(255, 0, 0);
                drawPrimitive(2, x, pScreenY[p] - ((pShotCharge[p] - 15) << 1), 4, (pShotCharge[p] - 15) << 1);
            }
            graphics.setColor(0, 0, 0);
            drawPrimitive(1, x, pScreenY[p] - 35, 4, 35);
        }
    }

    final void updateFacing(int axis, int p) {
        if (axis == 0) {
            // Records the sign of the current move on the chosen axis.
            pStateX[p] = signum(pMoveX[p]);
        }
        else {
            pStateY[p] = signum(pMoveY[p]);
        }
        if (pIndex[0] == p && stepCount < 5 && pMoveX[p] == 0 && pMoveY[p] == 0) {
            if (axis == 0) {
                pMoveX[p] = signum(pMoveX[p]);
            }
            else {
                pMoveY[p] = signum(pMoveY[p]);
            }
        }
        // With prediction on and the entity not being pRole[0], if the signs of pPrevX and pPrevY
        // (shifted down 7 bits) match the recorded directions, the move on the other axis is set
        // to that sign.
        if (usePrediction && pRole[0] != p && signum(pPrevY[p] >> 7) == signum(pStateY[p])
                && signum(pPrevX[p] >> 7) == signum(pStateX[p])) {
            if (axis == 0) {
                pMoveY[p] = signum(pPrevY[p] >> 7);
                return;
            }
            pMoveX[p] = signum(pPrevX[p] >> 7);
        }
    }

    final int playerDist(int a, int b) {
        // Euclidean distance through isqrt, so identical positions give 1.
        int dx = pX[a] - pX[b];
        int dy = pY[a] - pY[b];
        return isqrt(dx * dx + dy * dy);
    }

    final int distanceTo(int p, int x, int y) {
        int dx = pX[p] - x;
        int dy = pY[p] - y;
        return isqrt(dx * dx + dy * dy);
    }

    final int avgDist(int a, int b) {
        // Half the Manhattan distance; for example, offsets of 30 and 40 give 35.
        return (abs(pX[a] - pX[b]) + abs(pY[a] - pY[b])) >> 1;
    }

    final void computeDelta(int p, int i2) {
        pDiffX[p] = pGoalX[p] - pX[p];
        pDiffY[p] = pGoalY[p] - pY[p];
        // Beyond 100 units, a unit step direction is set. Inside that dead zone the exact
        // remainder goes to pDesiredX, but only in the normal or special state.
        if (pDiffX[p] > 100) {
            pMoveX[p] = 1;
        }
        else if (pDiffX[p] < -100) {
            pMoveX[p] = -1;
        }
        else if (pStateTag[p] == stateNormal | pStateTag[p] == stateSpecial) {
            pDesiredX[p] = pDiffX[p];
        }
        // The same rule on y.
        if (pDiffY[p] > 100) {
            pMoveY[p] = 1;
            return;
        }
        if (pDiffY[p] < -100) {
            pMoveY[p] = -1;
            return;
        }
        if (pStateTag[p] == stateNormal | pStateTag[p] == stateSpecial) {
            pDesiredY[p] = pDiffY[p];
        }
    }

    final void attachBall(int p) {
        // Places entity 0 ahead of p by 72 units per pSize (size 1 gives 64 + 8 = 72), at p's y
        // plus 64 per pDeltaY, minus 2.
        pX[0] = pX[p] + (pSize[p] << 6) + (pSize[p] << 3);
        pY[0] = pY[p] + (pDeltaY[p] << 6) - 2;
    }

    final void copyPlayerStats(int restore) {
        // restore 1 writes entity stats back to the roster. Any other value copies roster rows
        // into entities 1..22, using pTeam as the side and pSlot - 1 as the row.
        if (restore == 1) {
            for (int p = 1; p <= 22; p++) {
                yellowCards[pTeam[p]][pSlot[p] - 1] = pSavedA[p];
                redCards[pTeam[p]][pSlot[p] - 1] = pSavedB[p];
                suspended[pTeam[p]][pSlot[p] - 1] = pSavedC[p];
                playerRating[pTeam[p]][pSlot[p] - 1] = pSavedD[p];
                playerNames[pTeam[p]][pSlot[p] - 1] = pSavedName[p];
                playerPositions[pTeam[p]][pSlot[p] - 1] = pSavedNameB[p];
                playerStatC[pTeam[p]][pSlot[p] - 1] = pSpeed[p];
                playerStatD[pTeam[p]][pSlot[p] - 1] = pPower[p];
                playerStatE[pTeam[p]][pSlot[p] - 1] = pSkill[p];
                playerStatB[pTeam[p]][pSlot[p] - 1] = pAgility[p];
            }
            return;
        }
        for (int p = 1; p <= 22; p++) {
            pSavedA[p] = yellowCards[pTeam[p]][pSlot[p] - 1];
            pSavedB[p] = redCards[pTeam[p]][pSlot[p] - 1];
            pSavedC[p] = suspended[pTeam[p]][pSlot[p] - 1];
            pSavedD[p] = playerRating[pTeam[p]][pSlot[p] - 1];
            pSavedName[p] = playerNames[pTeam[p]][pSlot[p] - 1];
            pSavedNameB[p] = playerPositions[pTeam[p]][pSlot[p] - 1];
            pSpeed[p] = playerStatC[pTeam[p]][pSlot[p] - 1];
            pPower[p] = playerStatD[pTeam[p]][pSlot[p] - 1];
            pSkill[p] = playerStatE[pTeam[p]][pSlot[p] - 1];
            pAgility[p] = playerStatB[pTeam[p]][pSlot[p] - 1];
        }
    }

    final int angleToBall(int p) {
        // Builds a vector scaled to 128 from entity 0 to the point (pBallGoalX, pBallX), then
        // passes its y part as the cosine and its x part as the sine to findAngle.
        int dy = pBallX[p] - pY[0];
        int dx = pBallGoalX[p] - pX[0];
        int dist = isqrt(dy * dy + dx * dx);
        if (dist != 0) {
            return findAngle((dy << 7) / dist, (dx << 7) / dist);
        }
        return 0;
    }

    final void resetPlayerFlags(int p, int state) {
        pWaitX[p] = 0;
        pWaitY[p] = 0;
        pStateTag[p] = state;
    }

    final void spawnPlayer(int team, int size, int p, int i4, int x, int y) {
        // Team 0 uses entities 1..11 and team 1 uses 12..22, so pSlot runs 1..11 on each side. The
        // depth rank starts out equal to the index.
        playerBodies[p] = new PlayerGroup(6);
        pMaxRun[p] = 400;
        pStamina[p] = 50;
        pSlot[p] = p - (team * 11);
        pRank[p] = p;
        pX[p] = x;
        pFrame[p] = 0;
        pY[p] = y;
        pDesiredX[p] = 0;
        pSpeedLimit[p] = 0;
        pDesiredY[p] = 0;
        pHeight[p] = 0;
        pJump[p] = 0;
        pFall[p] = 0;
        pSize[p] = size;
        pDeltaX[p] = 0;
        pDeltaY[p] = 0;
        pWaitX[p] = 0;
        pWaitY[p] = 0;
        pStateTag[p] = stateNormal;
        pHitTimer[p] = 0;
        pShotCharge[p] = 0;
        pTeam[p] = team;
        pInGame[p] = true;
    }

    final int countActive(int team) {
        // Counts the in-game entities among the team's 11 slots.
        int count = 0;
        for (int k = 1; k < 12; k++) {
            if (pInGame[k + (11 * team)]) {
                count++;
            }
        }
        return count;
    }

    final void resetPlayers() {
        // Clears timers and state for the first five entities of each team only.
        for (int team = 0; team <= 1; team++) {
            for (int k = 1; k < 6; k++) {
                pHitTimer[k + (11 * team)] = 0;
                pShotCharge[k + (11 * team)] = 0;
                pFlashTimer[k + (11 * team)] = 0;
                pCooldown[k + (11 * team)] = 0;
                resetPlayerFlags(k + (11 * team), stateNormal);
                pTagged[k + (11 * team)] = false;
            }
        }
    }

    // Shows the given image with a wavy reveal effect for the given number of milliseconds.
    final void revealImage(String name, int millis) {
        Image image = null;
        // Reads from the packed file, so readResourceIndex must have run first.
        byte[] data = readResourceBytes(new StringBuffer().append(name).append(".png").toString());
        if (data != null) {
            try {
                image = Image.createImage(data, 0, data.length);
            }
            catch (Exception e) {
                System.out.println(new StringBuffer().append("LoadBob Failed From Res: ").append(name).toString());
            }
        }
        long start = System.currentTimeMillis();
        // The image is centred horizontally and opens vertically around the buffer centre.
        int left = centerX - (image.getWidth() / 2);
        int middle = centerY;
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, bufferWidth, bufferHeight);
        do {
            int elapsed = (int) (System.currentTimeMillis() - start);
            // Progress is in milliseconds, capped at 1000. Half the band height is the image
            // height times progress / 1024; for example, a 100-pixel image at 500 ms gives 48.
            int progress = (elapsed << 10) >> 10;
            if (progress > 1000) {
                progress = 1000;
            }
            int half = (image.getHeight() * progress) >> 10;
            graphics.fillRect(0, middle - half, bufferWidth, (half << 1) + 2);
            graphics.setClip(0, middle - half, bufferWidth, half);
            graphics.drawImage(image, left, middle - half, Graphics.TOP | Graphics.LEFT);
            // Every second row below the middle is redrawn one pixel high, shifted by a cosine of
            // time and row. The divisor falls from 20 toward 4 down the band, so the wobble grows
            // toward its edge.
            for (int row = 0; row < half; row += 2) {
                graphics.setClip(0, middle + row, bufferWidth, 1);
                graphics.drawImage(image, left + cosOf(((elapsed >> 2) + (row << 7)) % 360) / (20 - ((row << 4) / half)), (middle - half) + (row << 1) + 1, Graphics.TOP | Graphics.LEFT);
            }
            graphics.setClip(0, 0, bufferWidth, bufferHeight);
            // Each pass is flushed without waitFrame, and the loop runs until millis have passed.
            flushFrame();
        }
        while (System.currentTimeMillis() - start < millis);
        System.gc();
    }

    final void initGame() {
        // Order matters: the buffer and timing come first, then the trig tables and the packed
        // resource index that later loads rely on.
        setupScreen(getWidth(), getHeight());
        startFrame();
        initTrig();
        readResourceIndex("/dat/res");
        // currentLanguage is zeroed so that a missing store leaves it at 0, which opens the picker
        // at language 1.
        currentLanguage = 0;
        loadLanguage();
        System.out.println(currentLanguage);
        if (currentLanguage != 0) {
            // The picker is shown on every start, seeded with the saved language.
            selectLanguage(currentLanguage, true);
        }
        else {
            selectLanguage(1, true);
        }
        saveLanguage();
        revealImage("mf", 4000);
        loadTeamRatings();
        loadKeys();
        initLayout();
        showSplash();
        // The splash backdrop is reloaded with the palette from /dat/back for the menus.
        images[2] = null;
        System.gc();
        loadPalette("/dat/back");
        patchPalette = true;
        loadImage(2, "splash");
        patchPalette = false;
        // Key names are taken from the user bindings, not from the game-action defaults.
        upKeyName = getKeyName(keyUpCode);
        downKeyName = getKeyName(keyDownCode);
        leftKeyName = getKeyName(keyLeftCode);
        rightKeyName = getKeyName(keyRightCode);
        fireKeyName = getKeyName(keyFireCode);
    }

    final void handleKeyOptions() {
        if (waitingKey && getHeldKey() != 0) {
            int key = getHeldKey();
            // A key already bound to up, down, left, right or fire is refused. Either way the keys
            // are cleared and waiting ends.
            if (key != keyUpCode && key != keyDownCode && key != keyLeftCode && key != keyRightCode && key != keyFireCode) {
                if (optionIdx == 1) {
                    keyUpCode = getHeldKey();
                    upKeyName = getKeyName(keyUpCode);
                }
                if (optionIdx == 2) {
                    keyDownCode = getHeldKey();
                    downKeyName = getKeyName(keyDownCode);
                }
                if (optionIdx == 3) {
                    keyLeftCode = getHeldKey();
                    leftKeyName = getKeyName(keyLeftCode);
                }
                if (optionIdx == 4) {
                    keyRightCode = getHeldKey();
                    rightKeyName = getKeyName(keyRightCode);
                }
                if (optionIdx == 5) {
                    keyFireCode = getHeldKey();
                    fireKeyName = getKeyName(keyFireCode);
                }
            }
            clearAllKeys();
            waitingKey = false;
            return;
        }
        if (backRequested) {
            handleMenuReturn();
        }
    }

    final void startShot(int p, int i2) {
        // Acts only once: setting pFrame to 10 blocks further calls.
        if (pFrame[p] < 10) {
            if (pDirection[p] == 1) {
                // Direction 1 aims at x = (cameraDist - 128) * pSize, y = 0, and overshoots by
                // half again. For example, cameraDist 3000, size 1 and x 1000 give a desired x of
                // 2808.
                int dx = (cameraDist - 128) * pSize[p] - pX[p];
                int dy = 0 - pY[p];
                pSpeedLimit[p] = 5500;
                pDesiredX[p] = dx * 3 / 2;
                pDesiredY[p] = dy * 3 / 2;
            }
            else {
                pSpeedLimit[p] = 4500;
            }
            // Stores the starting x and two thirds of the starting y.
            pickX = pX[p];
            pickY = (pY[p] << 1) / 3;
            pFrame[p] = 10;
        }
    }

    final void menuUp() {
        // Up is handled per screen, and each branch clears the key so one press moves exactly one
        // step.
        if (screenName == "mainmenu") {
            clearUpKey();
            menuSel--;
            if (menuSel < 1) {
                menuSel = menuCount;
            }
        }
        else if (screenName == "selectflag") {
            clearUpKey();
            prevTeamRow();
        }
        else if (screenName == "matchoption") {
            clearUpKey();
            subMenuIdx--;
            // Up and down only reach options 3 and 4, length and periods.
            if (subMenuIdx < 3) {
                subMenuIdx = 4;
            }
        }
        else if (screenName == "options") {
            clearUpKey();
            if (!waitingKey && optionIdx > 1) {
                optionIdx--;
            }
        }
        else if (screenName == "matchmenu") {
            clearUpKey();
            matchMenuIdx--;
            if (matchMenuIdx < 1) {
                matchMenuIdx = 3;
            }
        }
        else if (screenName == "formation") {
            clearUpKey();
            // While editing, the pick moves with wrap-around and the window follows it. Otherwise
            // the list scrolls.
            if (inFormationEdit) {
                formationSlot[formationPhase]--;
                if (formationSlot[formationPhase] < 0) {
                    formationSlot[formationPhase] = playersPerTeam - 1;
                }
                scrollRoster(formationSlot[formationPhase], true);
            }
            else if (teamScrollTop > 0) {
                teamScrollTop--;
            }
        }
        else if (screenName == "cup_selectflag") {
            clearUpKey();
            // The cup cursor moves only during grid review or while a team is being placed.
            if (inGridSelect || inCupEdit && inCupSwap) {
                cupRow--;
                if (cupRow < 0) {
                    cupRow = 3;
                }
                showTeamRating(cupGrid[cupCol][cupRow]);
            }
        }
    }

    final void menuDown() {
        if (screenName == "mainmenu") {
            clearDownKey();
            menuSel++;
            if (menuSel > menuCount) {
                menuSel = 1;
            }
        }
        else if (screenName == "selectflag") {
            clearDownKey();
            nextTeamRow();
        }
        else if (screenName == "matchoption") {
            clearDownKey();
            subMenuIdx++;
            if (subMenuIdx > 4) {
                subMenuIdx = 3;
            }
        }
        else if (screenName == "options") {
            clearDownKey();
            if (!waitingKey && optionIdx < 5) {
                optionIdx++;
            }
        }
        else if (screenName == "matchmenu") {
            clearDownKey();
            matchMenuIdx++;
            if (matchMenuIdx > 3) {
                matchMenuIdx = 1;
            }
        }
        else if (screenName == "formation") {
            clearDownKey();
            if (inFormationEdit) {
                formationSlot[formationPhase]++;
                if (formationSlot[formationPhase] >= playersPerTeam) {
                    formationSlot[formationPhase] = 0;
                }
                scrollRoster(formationSlot[formationPhase], false);
            }
            else if (teamScrollTop + visibleRows < playersPerTeam) {
                teamScrollTop++;
            }
        }
        else if (screenName == "cup_selectflag") {
            clearDownKey();
            if (inGridSelect || inCupEdit && inCupSwap) {
                cupRow++;
                if (cupRow > 3) {
                    cupRow = 0;
                }
                showTeamRating(cupGrid[cupCol][cupRow]);
            }
        }
    }

    final void menuLeft() {
        if (screenName == "selectflag") {
            clearLeftKey();
            prevTeamIdx();
            return;
        }
        if (screenName == "matchoption") {
            clearLeftKey();
            changeOption("left");
            return;
        }
        if (screenName == "formation") {
            clearLeftKey();
            if (formationSel <= 1) {
                formationSel = formationCount;
                return;
            }
            formationSel--;
            return;
        }
        if (screenName == "cup_selectflag") {
            clearLeftKey();
            // During the seeding choice, left cycles the mode through 3, 2, 1 and back to 3.
            if (isCupSelect) {
                if (mode > 1) {
                    mode--;
                    return;
                }
                mode = 3;
                return;
            }
            if (inGridSelect || inCupEdit && inCupSwap) {
                cupCol--;
                if (cupCol < 0) {
                    cupCol = 3;
                }
                showTeamRating(cupGrid[cupCol][cupRow]);
                return;
            }
            // Before a team is placed, left browses to the previous unplaced team.
            if (inCupEdit && !inCupSwap) {
                selectedTeam = nextUnplacedTeam(false);
            }
        }
        else if (screenName == "eurocup" && scrollX <= -stepSize) {
            // The bracket scrolls right by stepSize until scrollX reaches 0.
            scrollX += stepSize;
        }
    }

    final void menuRight() {
        if (screenName == "selectflag") {
            clearRightKey();
            nextTeamIdx();
            return;
        }
        if (screenName == "matchoption") {
            clearRightKey();
            changeOption("right");
            return;
        }
        if (screenName == "formation") {
            clearRightKey();
            if (formationSel >= formationCount) {
                formationSel = 1;
                return;
            }
            formationSel++;
            return;
        }
        if (screenName == "cup_selectflag") {
            clearRightKey();
            if (isCupSelect) {
                if (mode < 3) {
                    mode++;
                    return;
                }
                mode = 1;
                return;
            }
            if (inGridSelect || inCupEdit && inCupSwap) {
                cupCol++;
                if (cupCol > 3) {
                    cupCol = 0;
                }
                showTeamRating(cupGrid[cupCol][cupRow]);
                return;
            }
            if (inCupEdit && !inCupSwap) {
                selectedTeam = nextUnplacedTeam(true);
            }
        }
        else if (screenName == "eurocup" && scrollX > -(324 - bufferWidth)) {
            // The bracket scrolls left until its 324-pixel width meets the buffer's right edge;
            // for example, a 176-pixel buffer stops at -148.
            scrollX -= stepSize;
        }
    }

    final void menuSelect() {
        // Confirm is handled per screen. Keys are cleared first so the same press is not seen
        // again by the next screen.
        if (screenName == "mainmenu") {
            clearAllKeys();
            handleMainMenu();
            return;
        }
        if (screenName == "selectflag") {
            clearAllKeys();
            nextMatchStage();
            return;
        }
        // Going from match options to the match menu frees the shirt image and loads both teams'
        // rosters.
        if (screenName == "matchoption") {
            clearAllKeys();
            screenName = "matchmenu";
            matchMenuIdx = 1;
            images[60] = null;
            System.gc();
            loadTeamPlayers(matchTeams[0], true);
            loadTeamPlayers(matchTeams[1], false);
            return;
        }
        if (screenName == "matchmenu") {
            clearAllKeys();
            handleMatchMenu();
            return;
        }
        if (screenName == "options") {
            clearAllKeys();
            // Starts waiting for a new key for the highlighted option; handleKeyOptions finishes
            // the job.
            if (!waitingKey && optionIdx > 0) {
                waitingKey = true;
            }
            return;
        }
        if (screenName == "formation") {
            clearAllKeys();
            handleFormationTap();
            return;
        }
        if (screenName == "cup_selectflag") {
            clearAllKeys();
            handleCupTap();
            return;
        }
        if (screenName == "eurocup") {
            clearAllKeys();
            advanceCupAfterMatch();
            return;
        }
        if (screenName == "losercup") {
            clearAllKeys();
            resetMatch();
            screenName = "mainmenu";
            loadTitleImages();
            mainNeedsRefresh = true;
            return;
        }
        if (screenName == "winnercup") {
            clearAllKeys();
            resetMatch();
            screenName = "mainmenu";
            loadTitleImages();
            mainNeedsRefresh = true;
        }
    }

    final void menuBack() {
        if (screenName == "selectflag") {
            clearCancelKey();
            // On the team screen, back first undoes the second side's choice and only then leaves.
            if (sideIdx > 0) {
                matchTeams[sideIdx] = 1;
                sideIdx--;
                return;
            }
            matchTeams[sideIdx] = 1;
            screenName = "mainmenu";
            loadTitleImages();
            return;
        }
        // Back from match options reloads the flag sheets and returns to team selection or to the
        // bracket.
        if (screenName == "matchoption") {
            clearCancelKey();
            images[60] = null;
            System.gc();
            loadImage(0, "team");
            loadImage(52, "team1");
            if (singleMode) {
                screenName = "selectflag";
                return;
            }
            screenName = "eurocup";
            return;
        }
        if (screenName == "options") {
            clearCancelKey();
            // Leaving key options saves the bindings.
            saveKeys();
            screenName = "mainmenu";
            loadTitleImages();
            mainNeedsRefresh = true;
            return;
        }
        if (screenName == "matchmenu") {
            clearCancelKey();
            // Sets matchQuit so handleMenuReturn knows the match menu was cancelled.
            matchQuit = true;
            backRequested = true;
            return;
        }
        if (screenName == "formation") {
            clearCancelKey();
            // Back cancels an edit in progress first, and only then leaves for the match menu.
            if (inFormationEdit) {
                inFormationEdit = false;
                formationSlot[0] = 0;
                formationSlot[1] = 0;
                return;
            }
            formationPhase = 0;
            teamScrollTop = 0;
            inFormationEdit = false;
            screenName = "matchmenu";
            return;
        }
        if (screenName == "cup_selectflag") {
            clearCancelKey();
            // Back steps out of the cup setup one stage at a time, clearing the grid when leaving
            // placement or review.
            if (isCupSelect) {
                screenName = "mainmenu";
                loadTitleImages();
                return;
            }
            if (inCupEdit) {
                if (inCupSwap) {
                    inCupSwap = false;
                    return;
                }
                clearGrid();
                isCupSelect = true;
                inCupEdit = false;
                inGridSelect = false;
                return;
            }
            if (inGridSelect) {
                clearGrid();
                isCupSelect = true;
                inCupEdit = false;
                inGridSelect = false;
                return;
            }
            // In the final pick state, back returns to grid review.
            if (!isCupSelect && !inGridSelect && !inCupEdit) {
                isCupSelect = false;
                inCupEdit = false;
                inGridSelect = true;
            }
        }
        else if (screenName == "eurocup") {
            clearCancelKey();
            // The bracket screen hands control back to handleMenuReturn through backRequested.
            backRequested = true;
        }
    }
}
