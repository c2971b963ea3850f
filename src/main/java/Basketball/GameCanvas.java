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
    public byte[] palette = new byte[96];
    boolean loadMode = false;
    boolean keyEnabled = true;
    int upKey = getKeyCode(UP);
    int downKey = getKeyCode(DOWN);
    int leftKey = getKeyCode(LEFT);
    int rightKey = getKeyCode(RIGHT);
    int fireKey = getKeyCode(FIRE);
    int altKey = 0;
    int cancelKey = 35; // '#' key
    int gapSmall;
    int dotRadius;
    int gapLarge;
    int anchorLeftTop;
    int anchorCenterTop;
    int anchorCenterBase;
    int anchorRightTop;
    int anchorRightBottom;
    Font font = null;
    int roundCorners = 1;
    int fontHeight = 8;
    int fontHalfHeight = 4;
    boolean showLoadingText = false;
    boolean needsResume = false;
    int cursorX = 130;
    int cursorY = 130;
    String upKeyName = "";
    String downKeyName = "";
    String leftKeyName = "";
    String rightKeyName = "";
    String fireKeyName = "";
    int progressMax = 0;
    int progress = 0;
    int clipDepth = 0;
    int clipStackMax = 5;
    int[] clipStackX = new int[clipStackMax + 1];
    int[] clipStackY = new int[clipStackMax + 1];
    int[] clipStackW = new int[clipStackMax + 1];
    int[] clipStackH = new int[clipStackMax + 1];
    int smoothX = 0;
    int smoothY = 0;
    int fillColor;
    int borderColor;
    byte[] readBuffer = null;
    int readBufferSize = 1024;
    InputStream resourceStream;
    boolean streamEnded = false;
    int readPos = 0;
    int streamLength = 0;
    int bufferFilled = 0;
    int bufferOffset = 0;
    String[] texts = new String[110];
    int levelCount = 0;
    int currentLevel = 1;
    int textLineCount;
    boolean needsFullRedraw = true;
    boolean needsRepaint = true;
    int animFrame = 0;
    long frameDebt;
    long frameStart;
    boolean drawEnabled;
    Random random = new Random();
    int[] cosTable = new int[361];
    int[] sinTable = new int[361];
    Graphics graphics;
    Image backBuffer;
    int offsetX;
    int offsetY;
    int bufferWidth;
    int bufferHeight;
    int centerX;
    int centerY;
    int canvasWidth;
    int canvasHeight;
    boolean[] keyHeld = new boolean[100];
    boolean[] keyHeldNeg = new boolean[100];
    Image[] images = new Image[512];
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
    String resourceName;
    String[] resourceNames;
    int[] resourceSizes;
    int[] resourceOffsets;
    Class resourceClass = getClass();
    int clipX;
    int clipY;
    int clipW;
    int clipH;
    int textHeightRaw = 0;
    int textHeight = 0;
    int spriteOffX;
    int spriteOffY;
    int spriteW;
    int spriteH;
    private static long[] crcTable = new long[256]; // CRC-32 lookup table
    private boolean crcReady = false;
    RecordStore recordStore;
    boolean sfxOn = true;
    boolean musicOn = true;
    int colorSetIdx = 2;
    int[] btnTopColor = new int[2];
    int[] btnBottomColor = new int[2];
    int[] btnLeftColor = new int[2];
    int[] btnRightColor = new int[2];
    int[] scores = new int[2];
    int formationSel;
    int formationCount;
    boolean resetOnExit;
    int cameraDist;
    int keyUpCode;
    int keyDownCode;
    int keyLeftCode;
    int keyRightCode;
    int keyFireCode;
    int keyAltCode;
    static int playersPerTeam = 12;
    int sideIdx;
    int sideOffset;
    int menuSel;
    int lineSpacing;
    int menuCount;
    int selectedRating;
    int cupCol;
    int cupRow;
    int gradePColor;
    int gradeDColor;
    int gradeCColor;
    int gradeAColor;
    int mode;
    int selectedTeam;
    int scrollX;
    int myTeamIdx;
    int labelW;
    int cupTeamCount;
    int optionIdx;
    int gamePeriods;
    int cupRound;
    int lengthIdx;
    int subMenuIdx;
    int matchMenuIdx;
    int formationPhase;
    int teamScrollTop;
    int visibleRows;
    int ratingSumA;
    int ratingSumB;
    int ratingSumC;
    int cupScore;
    int cupScorePos;
    int messageTimer;
    int stepCount;
    int stateNormal;
    int stateSpecial;
    int pickX;
    int pickY;
    int stepSize;
    static int teamCount = 16;
    int[] bracket;
    int[] rowHeights;
    int[] remainingTeams;
    int[] matchTeams;
    int[][] cupGrid;
    int[] matchLengths;
    int[] formationSlot;
    int[][] pairTeams;
    int[][] pairScores;
    int[][] matchStats;
    int[] rankOrder;
    boolean[] useAltKit;
    boolean exitRequested;
    boolean waitingKey;
    boolean singleMode;
    boolean inCupEdit;
    boolean inCupSwap;
    boolean isCupSelect;
    boolean backRequested;
    boolean isHomeTeam;
    boolean inGridSelect;
    boolean isCupMode;
    boolean inFormationEdit;
    boolean lostCup;
    boolean wonCup;
    boolean doneFormation;
    boolean mainNeedsRefresh;
    boolean matchQuit;
    boolean usePrediction;
    String screenName;
    String messageText;
    int[] teamRatings;
    int[] selectedTeams;
    String[] teamNames;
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
        gradePColor = 0;
        gradeDColor = 0;
        gradeCColor = 0;
        gradeAColor = 0;
        mode = 1;
        selectedTeam = 1;
        scrollX = 0;
        myTeamIdx = 0;
        cupTeamCount = 16;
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
        remainingTeams = new int[16];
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

    final void setupScreen(int i, int i2) {
        bufferWidth = i;
        bufferHeight = i2;
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        if (canvasHeight == 146) {
            canvasHeight = 160;
        }
        if (canvasWidth <= bufferWidth) {
            bufferWidth = (short) canvasWidth;
        }
        if (canvasHeight <= bufferHeight) {
            bufferHeight = (short) canvasHeight;
        }
        offsetX = (canvasWidth - bufferWidth) >> 1;
        offsetY = (canvasHeight - bufferHeight) >> 1;
        backBuffer = null;
        backBuffer = Image.createImage(bufferWidth, bufferHeight);
        graphics = backBuffer.getGraphics();
        setFontStyle(32, 0, 8);
        random.setSeed(System.currentTimeMillis());
        centerX = bufferWidth >> 1;
        centerY = bufferHeight >> 1;
        needsFullRedraw = true;
        needsRepaint = true;
        camOriginX = 0;
        camOriginY = 2000;
        camOriginZ = -1000;
        focal = 1000;
        focalY = 1000;
        zScale = 70;
        zOffset = 8500;
        centerOffX = -1 + centerX;
        centerOffY = -5 + centerY;
        anchorLeftTop = 20;
        anchorCenterTop = 17;
        gapSmall = 6;
        dotRadius = 3;
        gapLarge = 10;
        anchorCenterBase = 36;
        anchorRightTop = 33;
        anchorRightBottom = 40;
    }

    final void drawStatusBar(String str, boolean z) {
        if (!drawEnabled) {
            return;
        }
        if (textHeightRaw > 16) {
            textHeight = 16;
        }
        else {
            textHeight = textHeightRaw;
        }
        if (z) {
            graphics.setColor(0);
            drawPrimitive(2, 0, 0, bufferWidth, textHeight - 1);
            graphics.setColor(255, 255, 255);
            drawPrimitive(0, 0, textHeight - 1, bufferWidth, textHeight - 1);
            setFontStyle(0, 1, 0);
            drawShadowText(0, centerX, textHeight - 8, str, 0);
            return;
        }
        graphics.setColor(0);
        drawPrimitive(2, 0, 0, bufferWidth, 16);
        graphics.setColor(255, 255, 255);
        drawPrimitive(0, 0, 16, bufferWidth, 16);
        setFontStyle(0, 1, 0);
        drawShadowText(0, centerX, 8, str, 0);
    }

    final void drawProgressBar(String str, boolean z) {
        setFontStyle(0, 1, 0);
        if (z) {
            graphics.setColor(255, 158, 0);
            drawPrimitive(2, 0, 0, bufferWidth, bufferHeight);
            drawImageAt(2, centerX, centerY, dotRadius);
        }
        progress++;
        if (progress > progressMax) {
            progress = progressMax;
        }
        graphics.setColor(0);
        drawPrimitive(2, 0, (bufferHeight - fontHeight) - 3, bufferWidth - 1, fontHeight + 2);
        graphics.setColor(250, 10, 10);
        drawPrimitive(2, 0, (bufferHeight - fontHeight) - 3, (bufferWidth * progress) / progressMax - 1, fontHeight + 2);
        graphics.setColor(255, 255, 255);
        drawPrimitive(1, 0, (bufferHeight - fontHeight) - 3, bufferWidth - 1, fontHeight + 2);
        drawShadowText(1, centerX, (bufferHeight - fontHalfHeight) - 2, str, 0);
        flushFrame();
    }

    final void drawScanlines(int i, int i2, int i3, int i4, String str) {
        drawEnabled = true;
        startFrame();
        if (i == 1) {
            graphics.setColor(i2, i3, i4);
            for (int i5 = 0; i5 <= 3; i5++) {
                drawEnabled = true;
                for (int i6 = i5; i6 <= bufferHeight; i6 += 4) {
                    graphics.drawRect(0, i6, bufferWidth, 1);
                }
                for (int i7 = i5; i7 <= bufferWidth; i7 += 4) {
                    graphics.drawRect(i7, 0, 1, bufferHeight);
                }
                flushFrame();
                waitFrame(125);
            }
            drawEnabled = true;
            graphics.fillRect(0, 0, bufferWidth, bufferHeight);
            flushFrame();
            waitFrame(125);
        }
        startFrame();
    }

    final void setFontStyle(int i, int i2, int i3) {
        font = Font.getFont(i, i2, i3);
        graphics.setFont(font);
        fontHeight = fontHeight();
        fontHalfHeight = fontHeight >> 1;
    }

    final void drawShadowText(int i, int i2, int i3, String str, int i4) {
        if (!drawEnabled) {
            return;
        }
        int i5 = 0;
        if (i4 == 1) {
            i5 = 20;
        }
        if (i4 == 0) {
            i5 = 17;
        }
        if (i4 == -1) {
            i5 = 24;
        }
        if (i == 1) {
            int color = graphics.getColor();
            graphics.setColor(50, 50, 50);
            graphics.drawString(str, i2 + 1, (i3 - fontHalfHeight) + 1, i5);
            graphics.setColor(color);
        }
        if (i > 1) {
            int color2 = graphics.getColor();
            graphics.setColor(50, 50, 50);
            graphics.drawString(str, i2 + 1, (i3 - fontHalfHeight) + 1, i5);
            graphics.drawString(str, i2 + 1, (i3 - fontHalfHeight) - 1, i5);
            graphics.drawString(str, i2 - 1, (i3 - fontHalfHeight) + 1, i5);
            graphics.drawString(str, i2 - 1, (i3 - fontHalfHeight) - 1, i5);
            graphics.setColor(color2);
        }
        graphics.drawString(str, i2, i3 - fontHalfHeight, i5);
    }

    final void loadPalette(String str) {
        openResource(str);
        readLine();
        readLine();
        try {
            int parseInt = Integer.parseInt(readLine());
            for (int i = 0; i < parseInt; i++) {
                String readLine = readLine();
                int parseInt2 = Integer.parseInt(splitField(readLine, 1, ' '));
                int parseInt3 = Integer.parseInt(splitField(readLine, 2, ' '));
                int parseInt4 = Integer.parseInt(splitField(readLine, 3, ' '));
                palette[(i * 3) + 0] = (byte) parseInt2;
                palette[(i * 3) + 1] = (byte) parseInt3;
                palette[(i * 3) + 2] = (byte) parseInt4;
            }
        }
        catch (NumberFormatException e) {
        }
        closeResource();
    }

    final void loadImage(int i, String str) {
        String stringBuffer = new StringBuffer().append("/pics/").append(str).toString();
        if (images[i] != null) {
            images[i] = null;
            System.gc();
        }
        try {
            if (!loadMode) {
                try {
                    images[i] = Image.createImage(new StringBuffer().append(stringBuffer.toLowerCase()).append(".png").toString());
                }
                catch (IOException e) {
                    byte[] readResourceBytes = readResourceBytes(new StringBuffer().append(stringBuffer).append(".png").toString());
                    if (readResourceBytes != null) {
                        try {
                            images[i] = Image.createImage(readResourceBytes, 0, readResourceBytes.length);
                        }
                        catch (Exception e2) {
                        }
                    }
                }
            }
            else {
                loadPatchedImageInto(i, new StringBuffer().append(stringBuffer.toLowerCase()).append(".png").toString(), palette);
            }
        }
        catch (Exception e3) {
        }
        if (showLoadingText) {
            drawProgressBar(texts[36], false);
        }
    }

    public final void readResourceIndex(String str) {
        byte[] bArr = new byte[32];
        resourceName = str;
        DataInputStream dataInputStream = new DataInputStream(resourceClass.getResourceAsStream(resourceName));
        try {
            dataInputStream.skip(32L);
            int readInt = dataInputStream.readInt() / 40;
            dataInputStream.close();
            resourceNames = new String[readInt];
            resourceOffsets = new int[readInt];
            resourceSizes = new int[readInt];
            dataInputStream = new DataInputStream(resourceClass.getResourceAsStream(resourceName));
            for (int i = 0; i < readInt; i++) {
                int i2 = 0;
                int read;
                for (int i3 = 32; (read = dataInputStream.read(bArr, i2, i3)) != i3; i3 -= read, i2 += read) {
                }
                int length = 32;
                for (int length2 = bArr.length - 1; length2 >= 0; length2--) {
                    if (bArr[length2] == 32) {
                        length = length2;
                    }
                    else {
                        length2 = -1;
                    }
                }
                resourceNames[i] = new String(bArr, 0, length);
                resourceOffsets[i] = dataInputStream.readInt();
                resourceSizes[i] = dataInputStream.readInt();
            }
            dataInputStream.close();
        }
        catch (Exception e) {
            try {
                dataInputStream.close();
            }
            catch (Exception e2) {
            }
        }
        System.gc();
    }

    final void sleep(int i) {
        long currentTimeMillis = System.currentTimeMillis();
        while (System.currentTimeMillis() - currentTimeMillis < i) {
        }
    }

    public final byte[] readResourceBytes(String str) {
        int i = -1;
        int i2 = 0;
        for (int i3 = 0; i3 < str.length(); i3++) {
            if (str.charAt(i3) == '/') {
                i2 = i3 + 1;
            }
        }
        String substring = str.substring(i2);
        for (int i4 = 0; i4 < resourceNames.length; i4++) {
            if (resourceNames[i4].equals(substring)) {
                i = i4;
            }
        }
        if (i < 0) {
            return null;
        }
        byte[] bArr = new byte[resourceSizes[i]];
        DataInputStream dataInputStream = new DataInputStream(resourceClass.getResourceAsStream(resourceName));
        int i5 = 0;
        int length = bArr.length;
        try {
            dataInputStream.skip(resourceOffsets[i]);
            int read;
            for (; (read = dataInputStream.read(bArr, i5, length)) != length; length -= read, i5 += read) {
            }
            dataInputStream.close();
        }
        catch (Exception e) {
            try {
                dataInputStream.close();
            }
            catch (Exception e2) {
            }
        }
        System.gc();
        return bArr;
    }

    final void clearKeyHeld(int i) {
        if (i >= 0) {
            keyHeld[i] = false;
            return;
        }
        keyHeldNeg[-i] = false;
    }

    final void clearAllKeys() {
        for (int i = 0; i < keyHeld.length; i++) {
            keyHeld[i] = false;
        }
        for (int i2 = 0; i2 < keyHeldNeg.length; i2++) {
            keyHeldNeg[i2] = false;
        }
    }

    final short getImageHeight(int i) {
        if (images[i] != null) {
            return (short) images[i].getHeight();
        }
        return (short) 0;
    }

    final short getImageWidth(int i) {
        if (images[i] != null) {
            return (short) images[i].getWidth();
        }
        return (short) 0;
    }

    final void drawIconAt(int i, int i2, int i3, int i4, boolean z, int i5) {
        clipX = i3 - 8;
        clipY = i4 - 22;
        clipW = 16;
        clipH = 22;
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
        if (i2 == 1) {
            spriteOffX = 8;
            spriteOffY = 6;
            spriteW = 3;
            spriteH = 10;
        }
        else if (i2 == 2) {
            spriteOffX = 6;
            spriteOffY = 5;
            spriteW = 3;
            spriteH = 10;
        }
        else if (i2 == 3) {
            spriteOffX = 6;
            spriteOffY = 3;
            spriteW = 4;
            spriteH = 10;
        }
        else if (i2 == 4) {
            spriteOffX = 6;
            spriteOffY = 3;
            spriteW = 4;
            spriteH = 10;
        }
        else if (i2 == 5) {
            spriteOffX = 7;
            spriteOffY = 3;
            spriteW = 4;
            spriteH = 10;
        }
        else if (i2 == 6) {
            spriteOffX = 5;
            spriteOffY = 5;
            spriteW = 4;
            spriteH = 9;
        }
        else if (i2 == 7) {
            spriteOffX = 6;
            spriteOffY = 5;
            spriteW = 4;
            spriteH = 8;
        }
        else if (i2 == 8) {
            spriteOffX = 6;
            spriteOffY = 3;
            spriteW = 4;
            spriteH = 10;
        }
        else if (i2 == 9) {
            spriteOffX = 6;
            spriteOffY = 3;
            spriteW = 4;
            spriteH = 9;
        }
        else if (i2 == 10) {
            spriteOffX = 6;
            spriteOffY = 5;
            spriteW = 4;
            spriteH = 8;
        }
        else if (i2 == 11) {
            spriteOffX = 7;
            spriteOffY = 5;
            spriteW = 4;
            spriteH = 9;
        }
        else if (i2 == 12) {
            spriteOffX = 6;
            spriteOffY = 4;
            spriteW = 4;
            spriteH = 10;
        }
        else if (i2 == 13) {
            spriteOffX = 6;
            spriteOffY = 3;
            spriteW = 4;
            spriteH = 11;
        }
        else if (i2 == 14) {
            spriteOffX = 5;
            spriteOffY = 5;
            spriteW = 4;
            spriteH = 9;
        }
        spriteOffX += i3 - (clipW >> 1);
        spriteOffY += i4 - clipH;
        drawPrimitive(2, spriteOffX, spriteOffY, spriteW, spriteH);
        drawImageAt(i, i3 - (i2 - 1) % 7 * clipW - (clipW >> 1), i4 - (i2 - 1) / 7 * clipH - clipH, anchorLeftTop);
        clipPop();
    }

    final void drawImageAt(int i, int i2, int i3, int i4) {
        if (!drawEnabled) {
            return;
        }
        try {
            graphics.drawImage(images[i], i2, i3, i4);
        }
        catch (Exception e) {
        }
    }

    protected final void paint(Graphics graphics2) {
        if (needsFullRedraw & needsRepaint) {
            graphics2.setClip(0, 0, getWidth(), getHeight());
            graphics2.setColor(0, 0, 0);
            graphics2.fillRect(0, 0, getWidth(), getHeight());
            clearScreen();
            graphics2.setColor(255, 255, 255);
            repaint();
            needsFullRedraw = false;
        }
        if (drawEnabled && needsRepaint) {
            needsRepaint = false;
            graphics2.drawImage(backBuffer, offsetX, offsetY, 20);
        }
    }

    static final int isqrt(long j) {
        if (j < 0) {
            return 0;
        }
        if (j < 3) {
            return 1;
        }
        long j2 = j - 1;
        long j3 = 0;
        long j4 = j2;
        while (j4 != j3) {
            j3 = j4;
            j4 = (j4 + (j2 / j4) + 1) >> 1;
        }
        return (int) j4;
    }

    final int cosOf(int i) {
        if (i > 360) {
            i %= 360;
        }
        else if (i < 0) {
            i = mod(i, 360);
        }
        return cosTable[i];
    }

    final int sinOf(int i) {
        if (i > 360) {
            i %= 360;
        }
        else if (i < 0) {
            i = mod(i, 360);
        }
        return sinTable[i];
    }

    final int findAngle(int i, int i2) {
        int signum = signum(i - cosOf(0));
        for (int i3 = 0; i3 <= 180; i3++) {
            if (signum(i - cosOf(i3)) != signum) {
                if (signum(i2) == signum(sinOf(i3))) {
                    return i3;
                }
                return mod(-i3, 360);
            }
        }
        return -1;
    }

    final void initTrig() {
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

    final void fillTrig(int i, int i2) {
        int i4 = cosTable[i];
        int i5 = cosTable[i2];
        int i6 = sinTable[i];
        int i7 = sinTable[i2];
        int i8 = i2 - i;
        for (int i9 = i + 1; i9 < i2; i9++) {
            cosTable[i9] = i4 + (((i5 - i4) * (i9 - i)) / i8);
            sinTable[i9] = i6 + (((i7 - i6) * (i9 - i)) / i8);
        }
    }

    final int mod(int i, int i2) {
        if (i2 == 0) {
            return 0;
        }
        int i3 = i - ((i / i2) * i2);
        if (i3 < 0) {
            i3 += i2;
        }
        return i3;
    }

    final int abs(int i) {
        if (i > 0) {
            return i;
        }
        return -i;
    }

    final boolean isActionHeld() {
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

    final boolean isKeyHeld(int i) {
        if (i > 0) {
            return keyHeld[i];
        }
        if (i < 0) {
            return keyHeldNeg[-i];
        }
        return false;
    }

    protected final void keyReleased(int i) {
        if (i >= 100 | i <= -100) {
            return;
        }
        if (keyEnabled) {
            if (i >= 0) {
                keyHeld[i] = false;
                return;
            }
            keyHeldNeg[-i] = false;
        }
    }

    protected final void keyPressed(int i) {
        if (i >= 100 | i <= -100) {
            return;
        }
        if (i >= 0) {
            keyHeld[i] = true;
            return;
        }
        keyHeldNeg[-i] = true;
    }

    final int getHeldKey() {
        for (int i = 0; i < keyHeld.length; i++) {
            if (keyHeld[i]) {
                return i;
            }
        }
        for (int i2 = 0; i2 < keyHeldNeg.length; i2++) {
            if (keyHeldNeg[i2]) {
                return -i2;
            }
        }
        return 0;
    }

    final void showScrollList(String str, int i) {
        int done = 0;
        String[] strArr = new String[100];
        drawScanlines(1, 0, 0, 0, "");
        clearAllKeys();
        startFrame();
        graphics.setColor(255, 255, 255);
        setFontStyle(0, 1, 0);
        graphics.drawString(texts[36], centerX, (centerY - fontHalfHeight) - 2, 17);
        flushFrame();
        graphics.setColor(0);
        setFontStyle(0, 0, 8);
        wrapText(str, -1, -1, strArr, 0, bufferWidth - 12);
        int top = -5;
        int scroll = 0;
        while (done == 0) {
            drawBackground(1);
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
            setFontStyle(0, 0, 8);
            for (int i2 = top; i2 < top + rows + 2; i2++) {
                row++;
                if (i2 >= 0 & i2 < textLineCount) {
                    if (i == 1) {
                        drawShadowText(0, 4, 10 + (row * 13) - scroll, strArr[i2], 1);
                    }
                    else {
                        drawShadowText(0, centerX, 10 + (row * 13) - scroll, strArr[i2], 0);
                    }
                }
            }
            if (++scroll > 13) {
                scroll = 0;
                top++;
                if (top >= (textLineCount - rows) + 2) {
                    done = 1;
                }
            }
            clipPop();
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
            if (isKeyHeld(35) | isKeyHeld(53) | isKeyHeld(-5) | isKeyHeld(-7) | isKeyHeld(32) | isKeyHeld(-32) | isKeyHeld(13) | isKeyHeld(22)) {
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
        frameStart = System.currentTimeMillis();
        frameDebt = 0;
        drawEnabled = true;
    }

    final void waitFrame(int i) {
        long currentTimeMillis = System.currentTimeMillis();
        frameDebt += i - (currentTimeMillis - frameStart);
        if (frameDebt > 0) {
            if (drawEnabled) {
                long j;
                for (j = 0; frameDebt - j > 0; j = System.currentTimeMillis() - currentTimeMillis) {
                }
                frameDebt -= j;
            }
            drawEnabled = true;
        }
        else {
            drawEnabled = false;
            if (frameDebt < (-(i << 3))) {
                drawEnabled = true;
                frameDebt = 0;
            }
        }
        frameStart = System.currentTimeMillis();
    }

    protected final void hideNotify() {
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
        needsRepaint = true;
        repaint(offsetX, offsetY, bufferWidth, bufferHeight);
        serviceRepaints();
    }

    public final void projectPoint(int i, int i2, int i3) {
        relX = i - camOriginX;
        relY = i2 - camOriginY;
        relZ = (i3 - camOriginZ) * zScale;
        if (relZ < 0) {
            relZ = 0;
        }
        projX = relX * focal / ((relZ >> 3) + zOffset) + centerOffX;
        projY = -(relY * focalY / ((relZ >> 3) + zOffset)) + centerOffY;
    }

    final void clearScreen() {
        if (drawEnabled) {
            graphics.setClip(0, 0, bufferWidth, bufferHeight);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, bufferWidth, bufferHeight);
        }
    }

    final void drawRoundRectOp(int i, int i2, int i3, int i4, int i5, int i6, int i7) {
        if (!drawEnabled) {
            return;
        }
        if (i == 3) {
            graphics.drawRoundRect(i2, i3, i4, i5, i6, i7);
        }
        if (i == 4) {
            graphics.fillRoundRect(i2, i3, i4, i5, i6, i7);
        }
    }

    final void drawPrimitive(int i, int i2, int i3, int i4, int i5) {
        if (!drawEnabled) {
            return;
        }
        if (i == 0) {
            graphics.drawLine(i2, i3, i4, i5);
        }
        if (i == 1) {
            graphics.drawRect(i2, i3, i4, i5);
        }
        if (i == 2) {
            graphics.fillRect(i2, i3, i4, i5);
        }
        if (i == 5) {
            graphics.drawLine(i2, i3, i2 + i4, i3 + i5);
        }
    }

    // Reads the resource to the end and returns its length in bytes.
    final int loadResourceBytes(String str) {
        int i = 0;
        int i2 = -2;
        readBuffer = null;
        resourceStream = null;
        System.gc();
        readBuffer = new byte[readBufferSize];
        resourceStream = resourceClass.getResourceAsStream(str.toLowerCase());
        if (resourceStream == null) {
            return 0;
        }
        try {
            while (i2 != -1 & i2 != 0) {
                i2 = resourceStream.read(readBuffer);
                if (i2 != -1) {
                    i += i2;
                }
            }
            resourceStream.close();
            return i;
        }
        catch (IOException e) {
            resourceStream = null;
            return 0;
        }
    }

    final boolean resourceExists(String str) {
        readBuffer = null;
        resourceStream = null;
        System.gc();
        readBuffer = new byte[readBufferSize];
        resourceStream = resourceClass.getResourceAsStream(str.toLowerCase());
        if (resourceStream != null) {
            closeResource();
            return true;
        }
        return false;
    }

    private final void initCrcTable() {
        for (int i = 0; i < 256; i++) {
            long j = i;
            for (int i2 = 0; i2 < 8; i2++) {
                if ((j & 1) != 0) {
                    j = 0xEDB88320L ^ (j >> 1);
                }
                else {
                    j >>= 1;
                }
            }
            crcTable[i] = j;
        }
        crcReady = true;
    }

    private final long updateCrc(long j, byte[] bArr, int i, int i2) {
        long j2 = j;
        if (!crcReady) {
            initCrcTable();
        }
        for (int i3 = i; i3 < i2; i3++) {
            j2 = crcTable[(int) ((j2 ^ bArr[i3]) & 0xffL)] ^ (j2 >> 8);
        }
        return j2;
    }

    private final long computeCrc(byte[] bArr, int i, int i2) {
        return updateCrc(4294967295L, bArr, i, i2) ^ 0xFFFFFFFFL;
    }

    // Loads a PNG, replaces its PLTE chunk data with the given palette and rewrites the chunk CRC.
    final Image loadPatchedImage(String str, byte[] bArr) {
        byte[] bArr2;
        int length;
        if (!resourceExists(str)) {
            bArr2 = readResourceBytes(str);
            if (bArr2 == null) {
                return null;
            }
            length = bArr2.length;
        }
        else {
            length = loadResourceBytes(str);
            if (length == -1) {
                return null;
            }
            DataInputStream dataInputStream = new DataInputStream(resourceClass.getResourceAsStream(str));
            bArr2 = new byte[length];
            try {
                dataInputStream.readFully(bArr2);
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
        int i2 = 0;
        int i3 = 0;
        int i4;
        for (i4 = 0; i4 < bArr2.length && i2 < 4; i4++) {
            if (i4 > 1) {
                i3 = ((bArr2[i4 - 1] & 255) + ((bArr2[i4 - 2] & 255) << 8)) / 3;
            }
            if (bArr2[i4] == 80) {
                i2 = 1;
                i4++;
                if (bArr2[i4] == 76) {
                    i2++;
                    i4++;
                    if (bArr2[i4] == 84) {
                        i2++;
                        i4++;
                        if (bArr2[i4] == 69) {
                            i2++;
                        }
                    }
                }
            }
        }
        int i5 = i4;
        if (i2 >= 4) {
            for (int i6 = 0; i6 < bArr.length && i6 / 3 < i3; i6 += 3) {
                bArr2[i4] = bArr[i6];
                i4++;
                bArr2[i4] = bArr[i6 + 1];
                i4++;
                bArr2[i4] = bArr[i6 + 2];
                i4++;
            }
        }
        long computeCrc = computeCrc(bArr2, i5 - 4, i5 + (i3 * 3));
        int i7 = i5 + (i3 * 3);
        bArr2[i7] = (byte) ((computeCrc & ~0xffffffL) >> 24);
        bArr2[i7 + 1] = (byte) ((computeCrc & 0xff0000L) >> 16);
        bArr2[i7 + 2] = (byte) ((computeCrc & 0xff00L) >> 8);
        bArr2[i7 + 3] = (byte) (computeCrc & 0xffL);
        Image image;
        try {
            image = Image.createImage(bArr2, 0, length);
        }
        catch (Exception e3) {
            return null;
        }
        System.gc();
        return image;
    }

    final Image loadPatchedImageInto(int i, String str, byte[] bArr) {
        images[i] = loadPatchedImage(str, bArr);
        return images[i];
    }

    final boolean openResource(String str) {
        streamEnded = false;
        bufferFilled = 0;
        readPos = 0;
        bufferOffset = 0;
        resourceStream = null;
        streamLength = loadResourceBytes(str.toLowerCase());
        if (streamLength == 0) {
            return false;
        }
        resourceStream = resourceClass.getResourceAsStream(str.toLowerCase());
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
        readPos++;
        if (readPos > bufferFilled) {
            int read;
            try {
                read = resourceStream.read(readBuffer);
                if (read == -1 | read == 0) {
                    return -1;
                }
            }
            catch (Exception e) {
                return 0;
            }
            bufferFilled += read;
            bufferOffset = bufferFilled - read + readBufferSize;
        }
        return readBuffer[(readPos - bufferOffset) + readBufferSize - 1];
    }

    final String wrapText(String str, int i, int i2, String[] strArr, int i3, int i4) {
        int i5 = i3;
        openResource(str);
        while (!streamEnded) {
            String readLine = readLine();
            if (!streamEnded) {
                String str2 = readLine;
                while (textWidth(str2) > i4) {
                    strArr[i5] = truncateText(str2, i4);
                    str2 = str2.substring(strArr[i5].length(), str2.length());
                    i5++;
                }
                strArr[i5] = str2;
                if (i == i5) {
                    closeResource();
                    textLineCount = i5;
                    return splitField(strArr[i5], i2, '#');
                }
                i5++;
            }
        }
        closeResource();
        textLineCount = i5;
        return "";
    }

    final String readLine() {
        byte[] bArr = new byte[512];
        int i = 0;
        char c = 0;
        int i3 = -2;
        while (c != '\n' && c != '\r' && i3 != -1 && i3 != 0) {
            i3 = readByte();
            if (i3 == -1 | i3 == 0) {
                streamEnded = true;
            }
            c = (char) ((byte) i3);
            if (c != '\n' && c != '\r' && i3 != -1 && i3 != 0) {
                bArr[i] = (byte) i3;
                i++;
            }
        }
        readByte();
        return new String(bArr, 0, i);
    }

    final String splitField(String str, int i, char c) {
        int i2 = 0;
        int i4 = 0;
        if (i == -1) {
            return str;
        }
        for (int i5 = 0; i5 < str.length(); i5++) {
            if (str.charAt(i5) == c | i5 == str.length() - 1) {
                if (i == ++i2) {
                    if (i5 == str.length() - 1) {
                        return str.substring(i4, i5 + 1);
                    }
                    return str.substring(i4, i5);
                }
                i4 = i5 + 1;
            }
        }
        return "";
    }

    final String truncateText(String str, int i) {
        int i2 = 0;
        for (int i3 = 0; i3 < str.length(); i3++) {
            if (str.charAt(i3) == ' ' | str.charAt(i3) == '.' | i3 == str.length() - 1) {
                if (textWidth(str.substring(0, i3)) > i) {
                    return str.substring(0, i2 + 1);
                }
                i2 = i3;
            }
        }
        return str;
    }

    final int textWidth(String str) {
        return font.stringWidth(str);
    }

    final int fontHeight() {
        return font.getHeight();
    }

    final void drawBadge(int i, int i2, int i3, int i4) {
        if (!drawEnabled) {
            return;
        }
        int color = graphics.getColor();
        if (i4 != 0) {
            graphics.setColor(100, 100, 100);
            drawPrimitive(2, i2 + i4, i3 + i4, 15, 10);
        }
        if (i == 0) {
            graphics.setColor(80, 80, 80);
            drawPrimitive(2, i2, i3, 14, 9);
            graphics.setColor(128, 128, 128);
            drawPrimitive(1, i2, i3, 14, 9);
        }
        if (i == 1) {
            graphics.setColor(225, 0, 0);
            drawPrimitive(2, i2, i3, 15, 10);
            graphics.setColor(230, 230, 230);
            for (int i5 = 0; i5 < 10; i5 += 2) {
                drawPrimitive(0, i2, i3 + i5, i2 + 15, i3 + i5);
            }
            graphics.setColor(0, 0, 225);
            drawPrimitive(2, i2, i3, 5, 5);
        }
        else if (i == 2) {
            graphics.setColor(0, 190, 0);
            drawPrimitive(2, i2, i3, 5, 10);
            graphics.setColor(230, 230, 230);
            drawPrimitive(2, i2 + 5, i3, 5, 10);
            graphics.setColor(255, 0, 0);
            drawPrimitive(2, i2 + 10, i3, 5, 10);
        }
        else if (i == 11) {
            graphics.setColor(0, 0, 0);
            drawPrimitive(2, i2, i3, 15, 3);
            graphics.setColor(190, 0, 0);
            drawPrimitive(2, i2, i3 + 3, 15, 4);
            graphics.setColor(190, 190, 0);
            drawPrimitive(2, i2, i3 + 7, 15, 3);
        }
        else if (i == 13) {
            graphics.setColor(190, 0, 0);
            drawPrimitive(2, i2, i3, 15, 3);
            graphics.setColor(230, 230, 0);
            drawPrimitive(2, i2, i3 + 3, 15, 4);
            graphics.setColor(190, 0, 0);
            drawPrimitive(2, i2, i3 + 7, 15, 3);
        }
        else if (i == 16) {
            graphics.setColor(0, 0, 190);
            drawPrimitive(2, i2, i3, 15, 10);
            graphics.setColor(230, 230, 230);
            drawPrimitive(0, i2 + 1, i3, i2 + 15, i3 + 9);
            drawPrimitive(0, i2 + 14, i3, i2, i3 + 9);
            graphics.setColor(190, 0, 0);
            drawPrimitive(2, i2 + 7, i3, 2, 10);
            drawPrimitive(2, i2, i3 + 4, 15, 2);
        }
        else if (i == 22) {
            graphics.setColor(0, 0, 230);
            drawPrimitive(2, i2, i3, 5, 10);
            graphics.setColor(230, 230, 230);
            drawPrimitive(2, i2 + 5, i3, 5, 10);
            graphics.setColor(190, 0, 0);
            drawPrimitive(2, i2 + 10, i3, 5, 10);
        }
        graphics.setColor(color);
    }

    final void clipPush() {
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
        clipDepth--;
        if (clipDepth < 0) {
            clipDepth = 0;
        }
        graphics.setClip(clipStackX[clipDepth], clipStackY[clipDepth], clipStackW[clipDepth], clipStackH[clipDepth]);
    }

    // Draws the scrolling map (image 1) masked by image 2, easing towards the target offset.
    final void drawParallaxSprite(int i, int i2, int i3, int i4, boolean z) {
        if (images[2] != null) {
            smoothX += (i3 - smoothX >> 2) + signum(i3 - smoothX);
            smoothY += (i4 - smoothY >> 2) + signum(i4 - smoothY);
            int offset = (-smoothX + getImageWidth(1)) % getImageWidth(1);
            if (drawEnabled) {
                int oldClipX = graphics.getClipX();
                int oldClipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                int maskX = i - (getImageWidth(2) >> 1);
                int maskY = i2 - (getImageHeight(2) >> 1);
                int maskW = getImageWidth(2);
                int maskH = getImageHeight(2);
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
                drawImageAt(1, i + offset + (getImageWidth(1) >> 1), i2, dotRadius);
                drawImageAt(1, i + offset - (getImageWidth(1) >> 1), i2, dotRadius);
                drawImageAt(1, i + offset - (getImageWidth(1) >> 1) - getImageWidth(1), i2, dotRadius);
                if (images[2] != null) {
                    drawImageAt(2, i, i2, dotRadius);
                }
                if (drawEnabled & z) {
                    graphics.setColor(255, 0, 0);
                    drawRoundRectOp(4, i - 2, i2 + smoothY - 2 - (getImageHeight(2) >> 1), 4, 4, 4, 4);
                }
                graphics.setClip(oldClipX, oldClipY, clipWidth, clipHeight);
            }
        }
    }

    final int packColor(int i, int i2, int i3) {
        return i3 + (i2 << 8) + (i << 8 << 8);
    }

    final void drawBox(int i, int i2, int i3, int i4, int i5, int i6) {
        if (!drawEnabled) {
            return;
        }
        if (roundCorners == 0) {
            i5 = 0;
            i6 = 0;
        }
        if (i5 != 0 | i6 != 0) {
            graphics.setColor(fillColor);
            drawRoundRectOp(4, i + 1, i2, i3 - 1, i4, i5, i6);
            graphics.setColor(borderColor);
            drawRoundRectOp(3, i, i2, i3, i4, i5, i6);
            return;
        }
        graphics.setColor(fillColor);
        drawPrimitive(2, i + 1, i2, i3 - 1, i4);
        graphics.setColor(borderColor);
        drawRoundRectOp(3, i, i2, i3, i4, 0, 0);
    }

    final int selectLevel(int i, boolean z) {
        if (!z) {
            wrapText(new StringBuffer().append("/dat/l").append(i).toString(), -1, -1, texts, 0, 320);
            return currentLevel;
        }
        int done = 0;
        boolean found = true;
        levelCount = 1;
        while (found) {
            found = openResource(new StringBuffer().append("/dat/l").append(levelCount).toString());
            if (found) {
                closeResource();
                levelCount++;
            }
        }
        levelCount--;
        if (levelCount < 1) {
            return levelCount;
        }
        int[] iArr = new int[levelCount + 1];
        String[] strArr = new String[levelCount + 1];
        startFrame();
        drawEnabled = true;
        currentLevel = i;
        if (currentLevel > levelCount) {
            currentLevel = 1;
        }
        for (int i3 = 1; i3 <= levelCount; i3++) {
            strArr[i3] = wrapText(new StringBuffer().append("/dat/l").append(i3).toString(), 0, 1, texts, 0, 320);
            iArr[i3] = parseIntSafe(wrapText(new StringBuffer().append("/dat/l").append(i3).toString(), 0, 2, texts, 0, 320));
        }
        int i5 = 0;
        int i13 = 0;
        loadImage(1, "planisfero");
        loadImage(2, "planimask");
        int i12 = 0;
        while (done == 0) {
            int i14 = bufferWidth;
            int i15 = (bufferHeight - (bufferHeight >> 2)) + 1;
            if (bufferHeight < bufferWidth) {
                i14 = bufferHeight;
            }
            animFrame++;
            if (animFrame > 10) {
                animFrame = 0;
            }
            fillColor = packColor(255, 255, 255);
            borderColor = packColor(100, 100, 100);
            drawBox(0, 0, bufferWidth - 1, bufferHeight - 1, 4, 4);
            i12 -= 2;
            drawParallaxSprite(centerX, centerY, i12, 0, false);
            fillColor = packColor(190, 190, 190);
            borderColor = packColor(150, 150, 150);
            drawBox(5, i15 - 3, bufferWidth - 11, (bufferHeight - (i15 - 3)) - 6, 8, 8);
            int i16 = mod(((360 * (currentLevel - 1)) / levelCount) - 90, 360);
            if (abs(i5 - i16) > 20) {
                i5 -= 10;
            }
            else if (abs(i5 - i16) > 10) {
                i5 -= 5;
            }
            else if (abs(i5 - i16) > 0) {
                i5--;
            }
            if (i5 < 0) {
                i5 += 360;
            }
            i13 += 30;
            i13 = mod(i13, 360);
            int cosOf = cosOf(i13) >> 6;
            int sinOf = sinOf(i13) >> 6;
            for (int i17 = 1; i17 <= levelCount; i17++) {
                int i18 = mod(-i5 + ((360 * (i17 - 1)) / levelCount), 360);
                graphics.setColor(140, 140, 140);
                if (i17 == currentLevel) {
                    drawBadge(iArr[i17], ((centerX + ((cosOf(i18) * i14) / 300)) - 7) + cosOf, ((centerY + ((sinOf(i18) * i14) / 300)) + sinOf) - 3, 3 + (cosOf >> 1));
                }
                else {
                    drawBadge(iArr[i17], (centerX + ((cosOf(i18) * i14) / 300)) - 7, (centerY + ((sinOf(i18) * i14) / 300)) - 3, 3);
                }
            }
            graphics.setColor(50, 50, 50);
            drawShadowText(0, centerX, i15 + fontHalfHeight, strArr[currentLevel], 0);
            if (isUpHeld() | isDownHeld() | isLeftHeld() | isRightHeld()) {
                drawEnabled = true;
                clearUpKey();
                clearDownKey();
                clearLeftKey();
                clearRightKey();
                currentLevel--;
                if (currentLevel < 1) {
                    currentLevel = levelCount;
                }
            }
            if (isActionHeld() || isKeyHeld(53)) {
                drawEnabled = true;
                clearFireKeys();
                clearKeyHeld(53);
                done = 1;
            }
            flushFrame();
            waitFrame(100);
        }
        images[1] = null;
        images[2] = null;
        System.gc();
        wrapText(new StringBuffer().append("/dat/l").append(currentLevel).toString(), -1, -1, texts, 0, 320);
        return currentLevel;
    }

    final int signum(long j) {
        if (j < 0) {
            return -1;
        }
        if (j > 0) {
            return 1;
        }
        return 0;
    }

    final int randomBelow(int i) {
        long j2 = 2147483647L;
        long nextInt = random.nextInt();
        if (nextInt < 0) {
            nextInt = -nextInt;
        }
        return (int) ((i * nextInt) / j2);
    }

    final void openStore(String str) {
        try {
            recordStore = RecordStore.openRecordStore(str, true);
        }
        catch (Exception e) {
        }
    }

    final void appendRecord(String str) {
        str.length();
        byte[] bytes = str.getBytes();
        try {
            recordStore.addRecord(bytes, 0, bytes.length);
        }
        catch (Exception e) {
        }
    }

    final String readRecord(int i) {
        String str = "";
        try {
            byte[] record = recordStore.getRecord(i);
            for (int i2 = 0; i2 < record.length; i2++) {
                str = new StringBuffer().append(str).append((char) record[i2]).toString();
            }
            return str;
        }
        catch (Exception e) {
            return "null";
        }
    }

    final void deleteStore(String str) {
        try {
            RecordStore.deleteRecordStore(str);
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

    final void loadScreenAssets(boolean z) {
        if (z) {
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
        loadMode = true;
        loadPalette("/dat/back");
        loadImage(2, "splash");
        loadMode = false;
    }

    final void showSplash() {
        progressMax = 2;
        progress = 0;
        loadImage(2, "splash");
        graphics.setColor(255, 158, 0);
        drawPrimitive(2, 0, 0, bufferWidth, bufferHeight);
        drawImageAt(2, centerX, centerY, dotRadius);
        drawEnabled = true;
        flushFrame();
        loadImage(1, "title");
        sleep(1000);
    }

    final void prevTeamKit() {
        matchTeams[sideIdx] -= 4;
        if (matchTeams[sideIdx] < 1) {
            matchTeams[sideIdx] += 16;
        }
        if (sideIdx == 1 && matchTeams[sideIdx] == matchTeams[sideIdx - 1]) {
            matchTeams[sideIdx] -= 4;
        }
        if (matchTeams[sideIdx] < 1) {
            matchTeams[sideIdx] += 16;
        }
        applyKit(matchTeams[sideIdx]);
    }

    final void nextTeamKit() {
        matchTeams[sideIdx] += 4;
        if (matchTeams[sideIdx] > 16) {
            matchTeams[sideIdx] -= 16;
        }
        if (sideIdx == 1 && matchTeams[sideIdx] == matchTeams[sideIdx - 1]) {
            matchTeams[sideIdx] += 4;
        }
        if (matchTeams[sideIdx] > 16) {
            matchTeams[sideIdx] -= 16;
        }
        applyKit(matchTeams[sideIdx]);
    }

    final void prevTeamIdx() {
        matchTeams[sideIdx]--;
        if (matchTeams[sideIdx] < 1) {
            matchTeams[sideIdx] = 16;
        }
        if (sideIdx == 1 && matchTeams[sideIdx] == matchTeams[sideIdx - 1]) {
            matchTeams[sideIdx]--;
        }
        if (matchTeams[sideIdx] < 1) {
            matchTeams[sideIdx] = 16;
        }
        applyKit(matchTeams[sideIdx]);
    }

    final void nextTeamIdx() {
        matchTeams[sideIdx]++;
        if (matchTeams[sideIdx] > 16) {
            matchTeams[sideIdx] = 1;
        }
        if (sideIdx == 1 && matchTeams[sideIdx] == matchTeams[sideIdx - 1]) {
            matchTeams[sideIdx]++;
        }
        if (matchTeams[sideIdx] > 16) {
            matchTeams[sideIdx] = 1;
        }
        applyKit(matchTeams[sideIdx]);
    }

    final void applyKit(int i) {
        if (mode != 2 | inGridSelect) {
            selectedRating = teamRatings[i - 1];
        }
    }

    final void loadTeamRatings() {
        if (teamCount == 0) {
            return;
        }
        openResource("/dat/team");
        for (int i = 0; i < teamCount; i++) {
            ratingSumA = 0;
            ratingSumB = 0;
            ratingSumC = 0;
            for (int i2 = 0; i2 < playersPerTeam; i2++) {
                String readLine = readLine();
                ratingSumA += Integer.parseInt(splitField(readLine, 5, ','));
                ratingSumC += Integer.parseInt(splitField(readLine, 6, ','));
                ratingSumB += Integer.parseInt(splitField(readLine, 7, ','));
            }
            teamRatings[i] = (ratingSumA + ratingSumC + ratingSumB) / playersPerTeam - 12;
        }
        closeResource();
        System.gc();
    }

    final void initLayout() {
        drawEnabled = true;
        clearScreen();
        visibleRows = (((bufferHeight - (lineSpacing << 1)) >> 1) / 12) + 2;
        rowHeights[0] = bufferHeight / 8;
        rowHeights[1] = bufferHeight / 5;
        rowHeights[2] = bufferHeight / 3;
        rowHeights[3] = bufferHeight / 2;
        setFontStyle(64, 0, 8);
    }

    final void drawBackground(int i) {
        if (!drawEnabled) {
            return;
        }
        if (i == 1) {
            graphics.setColor(189, 154, 115);
            drawPrimitive(2, 0, 0, bufferWidth, bufferHeight);
            drawImageAt(2, centerX, centerY, dotRadius);
        }
    }

    final void drawMainMenu(int i, int i2, int i3) {
        if (!drawEnabled) {
            return;
        }
        setFontStyle(0, 1, 8);
        drawImageAt(1, centerX, 0, anchorCenterTop);
        graphics.setColor(255, 255, 255);
        drawMenuItem(1, menuSel);
        drawShadowText(0, centerX, i2 + (lineSpacing - 1) * 0 + fontHalfHeight, texts[17], 0);
        drawMenuItem(2, menuSel);
        drawShadowText(0, centerX, i2 + (lineSpacing - 1) * 1 + fontHalfHeight, texts[18], 0);
        drawMenuItem(3, menuSel);
        drawShadowText(0, centerX, i2 + (lineSpacing - 1) * 2 + fontHalfHeight, texts[65], 0);
        drawMenuItem(4, menuSel);
        drawShadowText(0, centerX, i2 + (lineSpacing - 1) * 3 + fontHalfHeight, texts[66], 0);
        drawMenuItem(5, menuSel);
        drawShadowText(0, centerX, i2 + (lineSpacing - 1) * 4 + fontHalfHeight, texts[67], 0);
        drawMenuItem(6, menuSel);
        drawShadowText(0, centerX, i2 + (lineSpacing - 1) * 5 + fontHalfHeight, texts[20], 0);
    }

    final void drawMenuItem(int i, int i2) {
        if (i == i2) {
            graphics.setColor(255, 0, 0);
            setFontStyle(64, 1, 0);
            return;
        }
        graphics.setColor(255, 255, 255);
        setFontStyle(64, 0, 0);
    }

    final void drawMenuFrame() {
        drawBackground(1);
        drawMainMenu(centerX, 38, menuCount);
    }

    final void drawMainScreen() {
        drawBackground(1);
        drawTitleLetters();
        drawSelectGrid();
        drawSideNames();
    }

    final void drawTitleLetters() {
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
        setFontStyle(0, 0, 8);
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
        setFontStyle(0, 0, 8);
        graphics.setColor(255, 255, 0);
        computeSideIdx();
        drawShadowText(0, 2, 1 + fontHalfHeight, texts[25 + sideOffset], 1);
        drawShadowText(0, bufferWidth - 2, 1 + fontHalfHeight, texts[26 - sideOffset], -1);
        graphics.setColor(255, 255, 255);
        drawShadowText(0, 2, fontHeight() + fontHalfHeight - 2, texts[matchTeams[0]], 1);
        if (sideIdx > 0) {
            drawShadowText(0, bufferWidth - 2, fontHeight() + fontHalfHeight - 2, texts[matchTeams[1]], -1);
        }
    }

    final void computeSideIdx() {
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
        int i = 1;
        int i4 = bufferWidth / 5;
        if (screenName == "selectflag" | screenName == "cup_selectflag" & inGridSelect) {
            drawRatingStars(centerX - centerX / 2 + 8, 1, centerX / 9, selectedRating);
        }
        for (int i6 = 0; i6 < 4; i6++) {
            for (int i7 = 0; i7 < 4; i7++) {
                if (screenName == "selectflag") {
                    drawFlagIcon(i, 9 + (i4 * (i7 + 1)), 7 + (24 * (i6 + 1)), 0, false);
                    i++;
                    if ((matchTeams[0] - 1) % 4 == i7 && (matchTeams[0] - 1) / 4 == i6 && sideIdx > 0) {
                        drawSpinner(9 + (i4 * (i7 + 1)), 7 + (24 * (i6 + 1)), 20, false);
                    }
                    if ((matchTeams[1] - 1) % 4 == i7 && (matchTeams[1] - 1) / 4 == i6 && sideIdx > 1) {
                        drawSpinner(9 + (i4 * (i7 + 1)), 7 + (24 * (i6 + 1)), 20, true);
                    }
                    if ((matchTeams[sideIdx] - 1) % 4 == i7 && (matchTeams[sideIdx] - 1) / 4 == i6 && sideIdx < 2) {
                        if (sideIdx == 0) {
                            drawSpinner(9 + (i4 * (i7 + 1)), 7 + (24 * (i6 + 1)), 20, false);
                        }
                        else {
                            drawSpinner(9 + (i4 * (i7 + 1)), 7 + (24 * (i6 + 1)), 20, true);
                        }
                    }
                }
                else if (cupGrid[i7][i6] == 0) {
                    graphics.setColor(255, 255, 255);
                    graphics.drawArc(i4 * (i7 + 1) - 1, 7 + (24 * (i6 + 1)), 20, 20, 0, 360);
                }
                else {
                    drawFlagIcon(cupGrid[i7][i6], 9 + (i4 * (i7 + 1)), 7 + (24 * (i6 + 1)), 0, false);
                }
            }
        }
        if (inGridSelect) {
            drawSpinner(9 + (i4 * (cupCol + 1)), 7 + (24 * (cupRow + 1)), 20, false);
        }
        if (!isCupSelect && !inCupEdit && !inGridSelect) {
            drawSpinner(9 + (i4 * (cupCol + 1)), 7 + (24 * (cupRow + 1)), 20, false);
        }
        if (inCupEdit && inCupSwap) {
            drawSpinner(9 + (i4 * (cupCol + 1)), 7 + (24 * (cupRow + 1)), 20, false);
        }
    }

    final void drawSpinner(int i, int i2, int i3, boolean z) {
        int i4 = i3 >> 1;
        int angle = (int) ((System.currentTimeMillis() >> 2) % 360L);
        if (z) {
            angle -= 180;
        }
        for (int i5 = 0; i5 < 5; i5++) {
            if (!z) {
                graphics.setColor(i5 * 50, 255, i5 * 50);
            }
            else {
                graphics.setColor(255, i5 * 50, i5 * 50);
            }
            graphics.drawArc(i - i4, i2, i3, i3, angle - (30 * i5), 30);
            graphics.drawArc((i - i4) - 1, i2 - 1, i3 + 2, i3 + 2, angle - (30 * i5), 30);
        }
    }

    final int drawFlagIcon(int i, int i2, int i3, int i4, boolean z) {
        if (!drawEnabled) {
            return 0;
        }
        if (i2 > -10 & i2 < bufferWidth + 10) {
            drawLabelIcon(i, i2, i3, i4);
        }
        return i;
    }

    final void drawLabelIcon(int i, int i2, int i3, int i4) {
        if (i4 == 0) {
            int i5 = i2 - 10;
            int i6 = i3 - 0;
            graphics.setClip(i5, i6, 20, 20);
            if (i <= 8) {
                drawImageAt(0, i5 - ((i - 1) * 20), i6, 20);
            }
            else {
                drawImageAt(52, (i5 - ((i - 1) * 20)) + 160, i6, 20);
            }
            graphics.setClip(0, 0, bufferWidth, bufferHeight);
            return;
        }
        int i7 = i2 - 10;
        int i8 = i3 - 0;
        graphics.setClip(i7, i8, 20, 16);
        if (i <= 8) {
            drawImageAt(0, i7 - ((i - 1) * 20), i8, 20);
        }
        else {
            drawImageAt(52, (i7 - ((i - 1) * 20)) + 160, i8, 20);
        }
        graphics.setClip(0, 0, bufferWidth, bufferHeight);
    }

    final void drawRatingStars(int i, int i2, int i3, int i4) {
        i3--;
        computeSideIdx();
        clipPush();
        if (i4 > 8) {
            i4 = 8;
        }
        setFontStyle(0, 0, 8);
        graphics.setColor(190, 190, 200);
        drawRoundRectOp(3, i, i2 + 1, 9 * i3, fontHeight - 3, 8, 8);
        graphics.setClip(i + 1, i2 + 2, i4 * i3, fontHeight);
        graphics.setColor(0);
        drawShadowText(1, i + 3, i2 + fontHalfHeight, "***********", 1);
        graphics.setColor(255, 200, 0);
        drawShadowText(1, i + 3, i2 + fontHalfHeight, "***********", 1);
        clipPop();
    }

    final void drawMatchScreen() {
        drawBackground(1);
        drawMatchOptionsTitle();
        drawTitleLetters();
        drawSelectGrid();
    }

    final void drawMatchOptionsTitle() {
        graphics.setColor(255, 255, 0);
        setFontStyle(0, 1, 0);
        if (isCupSelect) {
            drawShadowText(1, centerX, (bufferHeight >> 2) - 20, texts[45 + mode], 0);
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

    final void drawArrowLeft(int i, int i2) {
        graphics.drawLine(i + 2, i2 - 4, i + 2, i2 + 4);
        graphics.drawLine(i + 1, i2 - 3, i + 1, i2 + 3);
        graphics.drawLine(i, i2 - 2, i, i2 + 2);
        graphics.drawLine(i - 1, i2 - 1, i - 1, i2 + 1);
        graphics.drawLine(i - 2, i2, i - 2, i2);
    }

    final void drawArrowRight(int i, int i2) {
        graphics.drawLine(i - 2, i2 - 4, i - 2, i2 + 4);
        graphics.drawLine(i - 1, i2 - 3, i - 1, i2 + 3);
        graphics.drawLine(i, i2 - 2, i, i2 + 2);
        graphics.drawLine(i + 1, i2 - 1, i + 1, i2 + 1);
        graphics.drawLine(i + 2, i2, i + 2, i2);
    }

    final void drawArrowUp(int i, int i2) {
        graphics.drawLine(i - 4, i2 + 2, i + 4, i2 + 2);
        graphics.drawLine(i - 3, i2 + 1, i + 3, i2 + 1);
        graphics.drawLine(i - 2, i2, i + 2, i2);
        graphics.drawLine(i - 1, i2 - 1, i + 1, i2 - 1);
        graphics.drawLine(i, i2 - 2, i, i2 - 2);
    }

    final void drawArrowDown(int i, int i2) {
        graphics.drawLine(i - 4, i2 - 2, i + 4, i2 - 2);
        graphics.drawLine(i - 3, i2 - 1, i + 3, i2 - 1);
        graphics.drawLine(i - 2, i2, i + 2, i2);
        graphics.drawLine(i - 1, i2 + 1, i + 1, i2 + 1);
        graphics.drawLine(i, i2 + 2, i, i2 + 2);
    }

    final void drawSideArrows(int i) {
        labelW = pulseOffset(5, true);
        if (drawEnabled) {
            drawPointer(1, bufferWidth - labelW, i);
            drawPointer(-1, labelW, i);
        }
    }

    final void drawPointer(int i, int i2, int i3) {
        if (i == 1) {
            graphics.drawLine(-10 + i2, i3 - 1, -4 + i2, i3 - 1);
            graphics.drawLine(-10 + i2, i3, -3 + i2, i3);
            graphics.drawLine(-10 + i2, i3 + 1, -4 + i2, i3 + 1);
            graphics.drawLine(-5 + i2, i3 - 2, -5 + i2, i3 + 2);
            graphics.drawLine(-6 + i2, i3 - 3, -6 + i2, i3 + 3);
            return;
        }
        graphics.drawLine(3 + i2, i3 - 1, 9 + i2, i3 - 1);
        graphics.drawLine(2 + i2, i3, 9 + i2, i3);
        graphics.drawLine(3 + i2, i3 + 1, 9 + i2, i3 + 1);
        graphics.drawLine(4 + i2, i3 - 2, 4 + i2, i3 + 2);
        graphics.drawLine(5 + i2, i3 - 3, 5 + i2, i3 + 3);
    }

    final int pulseOffset(int i, boolean z) {
        int i2;
        if (z) {
            i2 = 128 - abs(cosOf((int) (System.currentTimeMillis() / 5L % 360L)));
        }
        else {
            i2 = 128 - cosOf((int) (System.currentTimeMillis() / 5L % 360L));
        }
        return i2 * i / 128;
    }

    final void drawCupBracketScreen() {
        drawBackground(1);
        drawBracket(scrollX);
    }

    final boolean isEliminated(int i) {
        for (int i2 = 0; i2 < cupTeamCount; i2++) {
            if (remainingTeams[i2] == i) {
                return false;
            }
        }
        return true;
    }

    final void drawBracket(int i) {
        int step = rowHeights[0];
        graphics.setColor(255, 255, 255);
        for (int i3 = 0; i3 < 31; i3++) {
            if (i3 < 8) {
                drawPrimitive(5, 22 + i, -28 + step * (i3 + 2) + 5, 14, 0);
                if (i3 % 2 == 0) {
                    drawPrimitive(5, 37 + i, -28 + step * (i3 + 2) + 5, 0, step);
                }
                drawFlagIcon(bracket[i3], 12 + i, -28 + step * (i3 + 2) - 4, 1, false);
            }
            if (i3 >= 8 && i3 < 16) {
                drawPrimitive(5, 287 + i, -28 + step * (i3 - 8 + 2) + 5, 13, 0);
                if (i3 % 2 == 0) {
                    drawPrimitive(5, 287 + i, -28 + step * (i3 - 8 + 2) + 5, 0, step);
                }
                drawFlagIcon(bracket[i3], 312 + i, -28 + step * (i3 - 8 + 2) - 4, 1, false);
            }
            if (i3 >= 16 && i3 < 20) {
                int i4 = i3 - 16;
                drawPrimitive(5, 50 + i, -28 + (step * ((i4 << 1) + 2) + (step >> 1)) + 5, -13, 0);
                drawPrimitive(5, 72 + i, -28 + (step * ((i4 << 1) + 2) + (step >> 1)) + 5, 14, 0);
                if (i4 % 2 == 0) {
                    drawPrimitive(5, 87 + i, -28 + (step * ((i4 << 1) + 2) + (step >> 1)) + 5, 0, step << 1);
                }
                drawFlagIcon(bracket[i3], 62 + i, -28 + (step * ((i4 << 1) + 2) + (step >> 1)) - 6, 0, false);
            }
            if (i3 >= 20 && i3 < 24) {
                int i4 = i3 - 20;
                drawPrimitive(5, 250 + i, -28 + (step * ((i4 << 1) + 2) + (step >> 1)) + 5, -13, 0);
                drawPrimitive(5, 272 + i, -28 + (step * ((i4 << 1) + 2) + (step >> 1)) + 5, 14, 0);
                if (i4 % 2 == 0) {
                    drawPrimitive(5, 237 + i, -28 + (step * ((i4 << 1) + 2) + (step >> 1)) + 5, 0, step << 1);
                }
                drawFlagIcon(bracket[i3], 262 + i, -28 + (step * ((i4 << 1) + 2) + (step >> 1)) - 6, 0, false);
            }
            if (i3 >= 24 && i3 < 26) {
                int i4 = i3 - 24;
                drawPrimitive(5, 100 + i, -28 + (step * (i4 * 4 + 3) + (step >> 1)) + 5, -13, 0);
                drawPrimitive(5, 122 + i, -28 + (step * (i4 * 4 + 3) + (step >> 1)) + 5, 14, 0);
                if (i4 % 2 == 0) {
                    drawPrimitive(5, 137 + i, -28 + (step * (i4 * 4 + 3) + (step >> 1)) + 5, 0, step << 2);
                }
                drawFlagIcon(bracket[i3], 112 + i, -28 + (step * (i4 * 4 + 3) + (step >> 1)) - 6, 0, false);
            }
            if (i3 >= 26 && i3 < 28) {
                int i4 = i3 - 26;
                drawPrimitive(5, 200 + i, -28 + (step * (i4 * 4 + 3) + (step >> 1)) + 5, -13, 0);
                drawPrimitive(5, 222 + i, -28 + (step * (i4 * 4 + 3) + (step >> 1)) + 5, 14, 0);
                if (i4 % 2 == 0) {
                    drawPrimitive(5, 187 + i, -28 + (step * (i4 * 4 + 3) + (step >> 1)) + 5, 0, step << 2);
                }
                drawFlagIcon(bracket[i3], 212 + i, -28 + (step * (i4 * 4 + 3) + (step >> 1)) - 6, 0, false);
            }
            if (i3 == 28) {
                drawPrimitive(5, 151 + i, -28 + step * 5 + (step >> 1) + 5, -6, 0);
                drawFlagIcon(bracket[i3], 134 + i, -28 + step * 5 + (step >> 1) - 2, 1, false);
            }
            if (i3 == 29) {
                drawPrimitive(5, 178 + i, -28 + step * 5 + (step >> 1) + 5, -6, 0);
                drawFlagIcon(bracket[i3], 186 + i, -28 + step * 5 + (step >> 1) - 2, 1, false);
            }
            if (i3 == 30) {
                drawFlagIcon(bracket[i3], 162 + i, -28 + step * 5 + (step >> 1) - 6, 0, false);
            }
        }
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

    final void drawTeamBanner(int i) {
        drawBackground(1);
        graphics.setColor(255, 255, 255);
        setFontStyle(0, 1, 16);
        drawShadowText(1, centerX, centerY - 20, texts[i], 0);
        drawFlagIcon(i, centerX, centerY - 8, 0, true);
        graphics.setColor(255, 255, 0);
        setFontStyle(0, 1, 8);
        drawShadowText(1, centerX, centerY + 30, texts[57], 0);
    }

    final void drawTeamBannerTwoLines(int i) {
        drawBackground(1);
        graphics.setColor(255, 255, 255);
        setFontStyle(0, 1, 16);
        drawShadowText(1, centerX, centerY - 20, texts[i], 0);
        drawFlagIcon(i, centerX, centerY - 8, 0, true);
        graphics.setColor(255, 255, 0);
        setFontStyle(0, 1, 8);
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
        int i = bufferHeight / 10;
        graphics.setColor(255, 0, 0);
        drawRoundRectOp(4, 10, i * (optionIdx + 3) + 1 - (fontHalfHeight + 1), bufferWidth - 20, fontHeight(), 10, 10);
        graphics.setColor(255, 255, 255);
        setFontStyle(0, 0, 8);
        graphics.setColor(255, 255, 0);
        drawShadowText(0, centerX, i * 2 + 6, texts[68], 0);
        graphics.setColor(255, 255, 255);
        highlightOption(1);
        drawShadowText(0, centerX, i * 4, new StringBuffer().append(texts[69]).append(" - ").append(upKeyName).toString(), 0);
        highlightOption(2);
        drawShadowText(0, centerX, i * 5, new StringBuffer().append(texts[70]).append(" - ").append(downKeyName).toString(), 0);
        highlightOption(3);
        drawShadowText(0, centerX, i * 6, new StringBuffer().append(texts[71]).append(" - ").append(leftKeyName).toString(), 0);
        getKeyName(keyLeftCode);
        highlightOption(4);
        drawShadowText(0, centerX, i * 7, new StringBuffer().append(texts[72]).append(" - ").append(rightKeyName).toString(), 0);
        highlightOption(5);
        drawShadowText(0, centerX, i * 8, new StringBuffer().append(texts[73]).append(" - ").append(fireKeyName).toString(), 0);
    }

    final void highlightOption(int i) {
        if (waitingKey) {
            if (optionIdx == i) {
                graphics.setColor(255, 0, 0);
                return;
            }
            graphics.setColor(255, 255, 255);
        }
    }

    final void drawMatchSetup() {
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
        int i = bufferWidth >> 3;
        int i2 = bufferHeight >> 3;
        graphics.setColor(255, 255, 255);
        setFontStyle(0, 1, 16);
        drawShadowText(0, centerX, (bufferHeight >> 2) - 10, texts[matchTeams[0]], 0);
        drawShadowText(0, centerX, (bufferHeight >> 2) + 22 - 6, texts[matchTeams[1]], 0);
        graphics.setColor(255, 255, 255);
        setFontStyle(0, 0, 8);
        drawShadowText(0, i * 5, 8 + (i2 * 4), new StringBuffer().append(texts[27]).append(":").toString(), -1);
        drawShadowText(0, i * 5, 8 + (i2 * 5), new StringBuffer().append(texts[28]).append(":").toString(), -1);
        drawShadowText(0, centerX, 14 + (i2 * 6), texts[31], 0);
        graphics.setColor(255, 255, 0);
        setFontStyle(0, 1, 8);
        drawShadowText(2, centerX, ((bufferHeight >> 2) + 13) - 9, texts[61], 0);
        setFontStyle(0, 0, 8);
        drawShadowText(0, i * 6, 8 + (i2 * 4), new StringBuffer().append(Integer.toString(matchLengths[lengthIdx])).append(" ").append(texts[101]).toString(), 0);
        for (int i3 = 1; i3 <= gamePeriods; i3++) {
            if (singleMode) {
                graphics.setColor(255, 255 - (i3 * 40), 0);
            }
            else {
                graphics.setColor(220, 220, 220);
            }
            drawRoundRectOp(4, (i * 6) - 15 + (i3 * 6) - 3, 6 + (i2 * 5), 5, 5, 10, 10);
        }
        graphics.setColor(255, 255, 0);
        graphics.setColor(btnRightColor[0]);
        drawPrimitive(2, 2 + (bufferWidth / 6), 5 + (4 + (i2 * 6)), 5, 9);
        graphics.setColor(btnRightColor[1]);
        drawPrimitive(2, 2 + ((bufferWidth / 6) * 5), 5 + (4 + (i2 * 6)), 5, 9);
        drawImageAt(60, bufferWidth / 6, 4 + (i2 * 6), anchorLeftTop);
        drawImageAt(60, (bufferWidth / 6) * 5, 4 + (i2 * 6), anchorLeftTop);
        graphics.setColor(100, 255, 100);
        if (subMenuIdx < 5) {
            drawSideArrows(8 + (i2 * (subMenuIdx + 1)));
            return;
        }
        if (subMenuIdx == 5) {
            drawSideArrows(16 + (i2 * (subMenuIdx + 1)));
        }
    }

    final void drawTeamMenu() {
        drawBackground(1);
        drawTeamOptions(centerX, centerY);
    }

    final void drawTeamOptions(int i, int i2) {
        if (!drawEnabled) {
            return;
        }
        setFontStyle(0, 1, 8);
        int i3 = (i2 - ((4 * lineSpacing) >> 1)) + fontHalfHeight;
        drawMenuItem(1, matchMenuIdx);
        drawShadowText(0, i, i3 + fontHalfHeight, texts[39], 0);
        drawMenuItem(2, matchMenuIdx);
        drawShadowText(0, i, i3 + (lineSpacing * 1) + fontHalfHeight, texts[35], 0);
        drawMenuItem(3, matchMenuIdx);
        if (singleMode | !singleMode & !isCupMode) {
            drawShadowText(0, i, i3 + (lineSpacing << 1) + fontHalfHeight, texts[44], 0);
            return;
        }
        drawShadowText(0, i, i3 + (lineSpacing << 1) + fontHalfHeight, texts[54], 0);
    }

    final void drawRosterScreen() {
        drawBackground(1);
        graphics.setColor(255, 255, 255);
        drawRoundRectOp(4, 4, 4 + (centerY >> 1) - 8, bufferWidth - 10, 16, 20, 20);
        graphics.setColor(0);
        setFontStyle(0, 1, 16);
        drawShadowText(0, centerX, 2 + (centerY >> 1) + 1, texts[myTeamIdx], 0);
        drawRosterList();
        drawStatusBar(texts[38], false);
    }

    final void drawRosterList() {
        if (!drawEnabled) {
            return;
        }
        graphics.setColor(255, 230 - abs(cosOf((int) ((System.currentTimeMillis() >> 3) % 360L))), 0);
        setFontStyle(64, 0, 8);
        if (teamScrollTop > 0) {
            drawArrowUp(centerX, centerY - 12);
        }
        if (teamScrollTop + visibleRows < playersPerTeam) {
            drawArrowDown(centerX, (centerY + (12 * visibleRows)) - 3);
        }
        computeSideIdx();
        for (int i3 = teamScrollTop; i3 < visibleRows + teamScrollTop; i3++) {
            highlightCupCell(i3, 12, isHomeTeam);
            if (playerPositions[sideOffset][i3].compareTo("P") == 0) {
                graphics.setColor(gradePColor);
                drawRoundRectOp(4, bufferWidth - 21, (centerY + (12 * (i3 - teamScrollTop))) - 6, 19, 12, 10, 10);
                graphics.setColor(255, 255, 255);
                drawShadowText(0, bufferWidth - 11, centerY + (12 * (i3 - teamScrollTop)), texts[40], 0);
            }
            if (playerPositions[sideOffset][i3].compareTo("D") == 0) {
                graphics.setColor(gradeDColor);
                drawRoundRectOp(4, bufferWidth - 21, (centerY + (12 * (i3 - teamScrollTop))) - 6, 19, 12, 10, 10);
                graphics.setColor(255, 255, 255);
                drawShadowText(0, bufferWidth - 11, centerY + (12 * (i3 - teamScrollTop)), texts[41], 0);
            }
            if (playerPositions[sideOffset][i3].compareTo("C") == 0) {
                graphics.setColor(gradeCColor);
                drawRoundRectOp(4, bufferWidth - 21, (centerY + (12 * (i3 - teamScrollTop))) - 6, 19, 12, 10, 10);
                graphics.setColor(255, 255, 255);
                drawShadowText(0, bufferWidth - 11, centerY + (12 * (i3 - teamScrollTop)), texts[42], 0);
            }
            if (playerPositions[sideOffset][i3].compareTo("A") == 0) {
                graphics.setColor(gradeAColor);
                drawRoundRectOp(4, bufferWidth - 21, (centerY + (12 * (i3 - teamScrollTop))) - 6, 19, 12, 10, 10);
                graphics.setColor(255, 255, 255);
                drawShadowText(0, bufferWidth - 11, centerY + (12 * (i3 - teamScrollTop)), texts[43], 0);
            }
            graphics.setColor(255, 255, 255);
            drawShadowText(0, 4, 1 + centerY + (12 * (i3 - teamScrollTop)), Integer.toString(playerRating[sideOffset][i3]), 1);
            if (yellowCards[sideOffset][i3] > 0) {
                graphics.setColor(255, 255, 0);
            }
            if (redCards[sideOffset][i3] > 0) {
                graphics.setColor(255, 0, 0);
            }
            if (injured[sideOffset][i3]) {
                graphics.setColor(100, 100, 100);
            }
            if (sentOff[sideOffset][i3]) {
                graphics.setColor(9, 200, 255);
            }
            graphics.setClip(0, 0, bufferWidth - 26, bufferHeight);
            drawShadowText(0, textWidth(Integer.toString(playerRating[sideOffset][i3])) + 8, 1 + centerY + (12 * (i3 - teamScrollTop)), playerNames[sideOffset][i3], 1);
            graphics.setClip(0, 0, bufferWidth, bufferHeight);
        }
    }

    final void highlightCupCell(int i, int i2, boolean z) {
        if (inFormationEdit) {
            if (formationPhase == 0) {
                if (formationSlot[formationPhase] == i) {
                    graphics.setColor(230 - abs(cosOf((int) (System.currentTimeMillis() / 10L % 360L))), 0, 0);
                    if (z) {
                        drawRoundRectOp(4, 1, (centerY + (i2 * (i - teamScrollTop))) - 6, bufferWidth - 24, 12, 10, 10);
                        return;
                    }
                    drawRoundRectOp(4, 1, (centerY + (i2 * (i - teamScrollTop))) - 6, bufferWidth - 24, 12, 10, 10);
                    return;
                }
            }
            else if (formationPhase == 1) {
                if (formationSlot[0] == i) {
                    graphics.setColor(255, 0, 0);
                    if (z) {
                        drawRoundRectOp(4, 1, (centerY + (i2 * (i - teamScrollTop))) - 6, bufferWidth - 24, 12, 10, 10);
                    }
                    else {
                        drawRoundRectOp(4, 1, (centerY + (i2 * (i - teamScrollTop))) - 6, bufferWidth - 24, 12, 10, 10);
                    }
                }
                if (formationSlot[formationPhase] == i) {
                    graphics.setColor(0, 230 - abs(cosOf((int) (System.currentTimeMillis() / 10L % 360L))), 0);
                    if (z) {
                        drawRoundRectOp(4, 1, (centerY + (i2 * (i - teamScrollTop))) - 6, bufferWidth - 24, 12, 10, 10);
                        return;
                    }
                    drawRoundRectOp(4, 1, (centerY + (i2 * (i - teamScrollTop))) - 6, bufferWidth - 24, 12, 10, 10);
                }
            }
        }
    }

    final void setMatchPlan(int i) {
        cupTeamCount = i;
        int i2 = 0;
        if (cupRound > 1) {
            for (int i3 = 0; i3 < cupTeamCount; i3++) {
                if (pairScores[0][i3] < pairScores[1][i3]) {
                    remainingTeams[i2] = pairTeams[1][i3];
                }
                else {
                    remainingTeams[i2] = pairTeams[0][i3];
                }
                i2++;
            }
        }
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
        if (cupRound == 5) {
            pairTeams[0][0] = bracket[30] = remainingTeams[0];
        }
    }

    final void drawResultBoard(int i, int i2, int i3, int i4) {
        drawBackground(1);
        drawFlagIcon(i, bufferWidth >> 2, centerY - 5, 0, true);
        drawFlagIcon(i2, (bufferWidth >> 2) * 3, centerY - 5, 0, true);
        graphics.setColor(255, 255, 255);
        setFontStyle(0, 0, 8);
        drawShadowText(1, bufferWidth >> 2, centerY - 20, texts[i], 0);
        drawShadowText(1, (bufferWidth >> 2) * 3, centerY - 20, texts[i2], 0);
        graphics.setColor(255, 255, 0);
        setFontStyle(0, 1, 16);
        drawShadowText(1, bufferWidth >> 2, centerY + 30, Integer.toString(i3), 0);
        drawShadowText(1, (bufferWidth >> 2) * 3, centerY + 30, Integer.toString(i4), 0);
        setFontStyle(0, 0, 8);
    }

    final void changeOption(String str) {
        if (subMenuIdx == 3) {
            if (str == "left") {
                lengthIdx--;
                if (lengthIdx < 0) {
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
            if (str == "left") {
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
            if (str == "left") {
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
        refreshControls();
    }

    final void refreshControls() {
        setControlMode();
        try {
            setKitColors(0, matchTeams[0]);
            setKitColors(1, matchTeams[1]);
        }
        catch (Exception e) {
        }
    }

    final void setControlMode() {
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

    final void setKitColors(int i, int i2) {
        if (i2 == 1) {
            if (useAltKit[i]) {
                setButtonColors(true, i, 16777215, 16777215, 16777215, 24859);
            }
            else {
                setButtonColors(false, i, 24859, 24859, 24859, 16777215);
            }
        }
        if (i2 == 2) {
            if (useAltKit[i]) {
                setButtonColors(true, i, 16777215, 16777215, 16777215, 12322816);
            }
            else {
                setButtonColors(false, i, 12322816, 12322816, 12322816, 16777215);
            }
        }
        if (i2 == 3) {
            if (useAltKit[i]) {
                setButtonColors(true, i, 11699802, 11699802, 11699802, 11017784);
            }
            else {
                setButtonColors(false, i, 11017784, 11017784, 11017784, 16777215);
            }
        }
        if (i2 == 4) {
            if (useAltKit[i]) {
                setButtonColors(true, i, 12130839, 12130839, 12130839, 479945);
            }
            else {
                setButtonColors(false, i, 479945, 479945, 479945, 16777215);
            }
        }
        if (i2 == 5) {
            if (useAltKit[i]) {
                setButtonColors(true, i, 16763904, 16763904, 16763904, 13158);
            }
            else {
                setButtonColors(false, i, 16763904, 16763904, 16763904, 16777215);
            }
        }
        if (i2 == 6) {
            if (useAltKit[i]) {
                setButtonColors(true, i, 13382451, 13382451, 13382451, 0);
            }
            else {
                setButtonColors(false, i, 13382451, 13382451, 13382451, 16777215);
            }
        }
        if (i2 == 7) {
            if (useAltKit[i]) {
                setButtonColors(true, i, 16665856, 16665856, 16665856, 2706592);
            }
            else {
                setButtonColors(false, i, 2706592, 2706592, 2706592, 16777215);
            }
        }
        if (i2 == 8) {
            if (useAltKit[i]) {
                setButtonColors(true, i, 13369344, 13369344, 13369344, 0);
            }
            else {
                setButtonColors(false, i, 13369344, 13369344, 13369344, 16777215);
            }
        }
        if (i2 == 9) {
            if (useAltKit[i]) {
                setButtonColors(true, i, 7116257, 7116257, 7116257, 2834815);
            }
            else {
                setButtonColors(false, i, 2834815, 2834815, 2834815, 16777215);
            }
        }
        if (i2 == 10) {
            if (useAltKit[i]) {
                setButtonColors(true, i, 16759052, 16759052, 16759052, 418983);
            }
            else {
                setButtonColors(false, i, 418983, 418983, 418983, 16777215);
            }
        }
        if (i2 == 11) {
            if (useAltKit[i]) {
                setButtonColors(true, i, 11053223, 11053223, 11053223, 15537684);
            }
            else {
                setButtonColors(false, i, 15537684, 15537684, 15537684, 16777215);
            }
        }
        if (i2 == 12) {
            if (useAltKit[i]) {
                setButtonColors(true, i, 16236813, 16236813, 16236813, 5638511);
            }
            else {
                setButtonColors(false, i, 5638511, 5638511, 5638511, 16236813);
            }
        }
        if (i2 == 13) {
            if (useAltKit[i]) {
                setButtonColors(true, i, 0, 0, 0, 1652334);
            }
            else {
                setButtonColors(false, i, 0, 0, 0, 16777215);
            }
        }
        if (i2 == 14) {
            if (useAltKit[i]) {
                setButtonColors(true, i, 15537951, 15537951, 15537951, 0);
            }
            else {
                setButtonColors(false, i, 15537951, 15537951, 15537951, 16777215);
            }
        }
        if (i2 == 15) {
            if (useAltKit[i]) {
                setButtonColors(true, i, 16777215, 16777215, 16777215, 7611296);
            }
            else {
                setButtonColors(false, i, 7611296, 7611296, 7611296, 16777215);
            }
        }
        if (i2 == 16) {
            if (useAltKit[i]) {
                setButtonColors(true, i, 16777215, 16777215, 16777215, 0);
                return;
            }
            setButtonColors(false, i, 0, 0, 0, 16777215);
        }
    }

    final void setButtonColors(boolean z, int i, int i2, int i3, int i4, int i5) {
        btnTopColor[i] = i2;
        btnBottomColor[i] = i3;
        btnLeftColor[i] = i4;
        btnRightColor[i] = i5;
    }

    final void clearGrid() {
        for (int i = 0; i < 4; i++) {
            for (int i2 = 0; i2 < 4; i2++) {
                cupGrid[i2][i] = 0;
            }
        }
    }

    final void resetMatch() {
        cupTeamCount = 16;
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

    final void scrollRoster(int i, boolean z) {
        if (i >= visibleRows + teamScrollTop || i < teamScrollTop) {
            if (!z) {
                if (i < visibleRows + teamScrollTop) {
                    teamScrollTop = 0;
                    return;
                }
                if (teamScrollTop < playersPerTeam - visibleRows) {
                    teamScrollTop++;
                    return;
                }
            }
            else if (z) {
                if (i < teamScrollTop) {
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

    final void swapPlayers(int i, int i2, int i3) {
        int statA = playerStatA[i][i2];
        int statB = playerStatB[i][i2];
        int statC = playerStatC[i][i2];
        int statD = playerStatD[i][i2];
        int statE = playerStatE[i][i2];
        int rating = playerRating[i][i2];
        int yellow = yellowCards[i][i2];
        int red = redCards[i][i2];
        int susp = suspended[i][i2];
        String str = playerNames[i][i2];
        String str2 = playerPositions[i][i2];
        boolean z = injured[i][i2];
        boolean z2 = sentOff[i][i2];
        playerStatA[i][i2] = playerStatA[i][i3];
        playerStatB[i][i2] = playerStatB[i][i3];
        playerStatC[i][i2] = playerStatC[i][i3];
        playerStatD[i][i2] = playerStatD[i][i3];
        playerStatE[i][i2] = playerStatE[i][i3];
        playerRating[i][i2] = playerRating[i][i3];
        yellowCards[i][i2] = yellowCards[i][i3];
        redCards[i][i2] = redCards[i][i3];
        suspended[i][i2] = suspended[i][i3];
        playerNames[i][i2] = playerNames[i][i3];
        playerPositions[i][i2] = playerPositions[i][i3];
        injured[i][i2] = injured[i][i3];
        sentOff[i][i2] = sentOff[i][i3];
        playerStatA[i][i3] = statA;
        playerStatB[i][i3] = statB;
        playerStatC[i][i3] = statC;
        playerStatD[i][i3] = statD;
        playerStatE[i][i3] = statE;
        playerRating[i][i3] = rating;
        yellowCards[i][i3] = yellow;
        redCards[i][i3] = red;
        suspended[i][i3] = susp;
        playerNames[i][i3] = str;
        playerPositions[i][i3] = str2;
        injured[i][i3] = z;
        sentOff[i][i3] = z2;
    }

    final void loadLanguage() {
        openStore("Lang");
        if (readRecord(1) == "null") {
            closeStore();
            return;
        }
        currentLevel = Integer.parseInt(readRecord(1));
        closeStore();
    }

    final void saveLanguage() {
        deleteStore("Lang");
        openStore("Lang");
        appendRecord(Integer.toString(currentLevel));
        closeStore();
    }

    final void loadKeys() {
        keyUpCode = upKey;
        keyDownCode = downKey;
        keyLeftCode = leftKey;
        keyRightCode = rightKey;
        keyFireCode = 53;
        keyAltCode = 48;
        openStore("Keys");
        if (readRecord(1) == "null") {
            closeStore();
            return;
        }
        int i = 0;
        try {
            i = Integer.parseInt(readRecord(1)) - 256;
        }
        catch (Exception e) {
        }
        if (i > -255) {
            keyUpCode = i;
        }
        try {
            i = Integer.parseInt(readRecord(2)) - 256;
        }
        catch (Exception e2) {
        }
        if (i > -255) {
            keyDownCode = i;
        }
        try {
            i = Integer.parseInt(readRecord(3)) - 256;
        }
        catch (Exception e3) {
        }
        if (i > -255) {
            keyLeftCode = i;
        }
        try {
            i = Integer.parseInt(readRecord(4)) - 256;
        }
        catch (Exception e4) {
        }
        if (i > -255) {
            keyRightCode = i;
        }
        try {
            i = Integer.parseInt(readRecord(5)) - 256;
        }
        catch (Exception e5) {
        }
        if (i > -255) {
            keyFireCode = i;
        }
        try {
            i = Integer.parseInt(readRecord(6)) - 256;
        }
        catch (Exception e6) {
        }
        if (i > -255) {
            keyAltCode = i;
        }
        closeStore();
    }

    final void saveKeys() {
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
            buildCupGrid(randomBelow(9) + 1);
            isCupSelect = false;
            inCupEdit = false;
            inGridSelect = true;
            cupCol = 0;
            cupRow = 0;
        }
    }

    final void buildCupGrid(int i) {
        int i2 = 1;
        if (i > 0) {
            openResource("/dat/grp");
            for (int i3 = 1; i3 < i; i3++) {
                readLine();
            }
            String readLine = readLine();
            for (int i4 = 0; i4 < (teamCount >> 2); i4++) {
                for (int i5 = 0; i5 < (teamCount >> 2); i5++) {
                    cupGrid[i5][i4] = parseIntSafe(splitField(readLine, i2, ','));
                    i2++;
                }
            }
            closeResource();
            return;
        }
        for (int i6 = 0; i6 < (teamCount >> 2); i6++) {
            for (int i7 = 0; i7 < (teamCount >> 2); i7++) {
                cupGrid[i7][i6] = i2;
                i2++;
            }
        }
    }

    final int parseIntSafe(String str) {
        try {
            return Integer.parseInt(str);
        }
        catch (Exception e) {
            return 0;
        }
    }

    final void loadPlayerRow(int i, String str, boolean z) {
        int i2 = 1;
        if (z) {
            i2 = 0;
        }
        playerNames[i2][i] = splitField(str, 1, ',');
        playerPositions[i2][i] = splitField(str, 2, ',');
        playerStatA[i2][i] = parseIntSafe(splitField(str, 3, ','));
        playerStatB[i2][i] = parseIntSafe(splitField(str, 4, ','));
        playerStatE[i2][i] = parseIntSafe(splitField(str, 5, ','));
        playerStatD[i2][i] = parseIntSafe(splitField(str, 6, ','));
        playerStatC[i2][i] = parseIntSafe(splitField(str, 7, ','));
        playerRating[i2][i] = parseIntSafe(splitField(str, 8, ','));
    }

    final void loadTeamPlayers(int i, boolean z) {
        openResource("/dat/team");
        for (int i2 = 0; i2 < (i - 1) * 12; i2++) {
            readLine();
        }
        for (int i3 = 0; i3 < playersPerTeam; i3++) {
            loadPlayerRow(i3, readLine(), z);
        }
        closeResource();
    }

    final void handleFormationTap() {
        int i = 1;
        computeSideIdx();
        if (!inFormationEdit) {
            formationPhase = 0;
            teamScrollTop = 0;
            inFormationEdit = true;
            return;
        }
        if (formationPhase < 1) {
            if (redCards[sideOffset][formationSlot[0]] > 0 || injured[sideOffset][formationSlot[0]] || sentOff[sideOffset][formationSlot[0]]) {
                i = 0;
            }
            if (i != 0) {
                formationPhase++;
                formationSlot[1] = formationSlot[0];
                return;
            }
        }
        else {
            if (redCards[sideOffset][formationSlot[1]] > 0 || injured[sideOffset][formationSlot[1]] || sentOff[sideOffset][formationSlot[1]]
                    || (matchStats[sideOffset][2] > 300000 & formationSlot[1] > 4)
                    || (matchStats[sideOffset][1] > 0 & formationSlot[1] > 4)) {
                i = 0;
            }
            if (i != 0) {
                System.gc();
                inFormationEdit = false;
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
                    swapPlayers(sideOffset, formationSlot[0], formationSlot[1]);
                }
            }
        }
    }

    final void handleCupTap() {
        if (isCupSelect) {
            confirmCupChoice();
            applyKit(cupGrid[0][0]);
            return;
        }
        if (inGridSelect) {
            isCupSelect = false;
            inGridSelect = false;
            inCupEdit = false;
            return;
        }
        if (inCupEdit) {
            if (!inCupSwap) {
                inCupSwap = true;
                return;
            }
            cupGrid[cupCol][cupRow] = selectedTeam;
            selectedTeam = nextOpponent(true);
            inCupSwap = false;
            if (isGridFull()) {
                isCupSelect = false;
                inCupEdit = false;
                inGridSelect = true;
                inCupSwap = false;
                cupCol = 0;
                cupRow = 0;
                applyKit(cupGrid[cupCol][cupRow]);
                return;
            }
        }
        else if (!isCupSelect && !inGridSelect && !inCupEdit) {
            myTeamIdx = cupGrid[cupCol][cupRow];
            startCup();
        }
    }

    final boolean isGridFull() {
        for (int i = 0; i < 4; i++) {
            for (int i2 = 0; i2 < 4; i2++) {
                if (cupGrid[i2][i] == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    // Steps through team numbers in the given direction, skipping those already placed in the grid.
    final int nextOpponent(boolean z) {
        int i2 = 0;
        int taken;
        do {
            if (z) {
                i2++;
            }
            else {
                i2--;
            }
            if (selectedTeam + i2 < 1) {
                i2 = teamCount - selectedTeam;
            }
            if (selectedTeam + i2 > teamCount) {
                i2 = -(selectedTeam - 1);
            }
            taken = 0;
            for (int i3 = 0; i3 < 4 && taken == 0; i3++) {
                for (int i4 = 0; i4 < 4 && taken == 0; i4++) {
                    if (cupGrid[i4][i3] == selectedTeam + i2) {
                        taken = 1;
                    }
                }
            }
            if (i2 == 0) {
                return selectedTeam;
            }
        }
        while (taken != 0);
        return selectedTeam + i2;
    }

    final void startCup() {
        cupRound = 1;
        setCupRound(cupRound);
        screenName = "eurocup";
        System.gc();
    }

    final void setCupRound(int i) {
        if (i == 1) {
            setMatchPlan(16);
            return;
        }
        if (i == 2) {
            setMatchPlan(8);
            return;
        }
        if (i == 3) {
            setMatchPlan(4);
            return;
        }
        if (i == 4) {
            setMatchPlan(2);
            return;
        }
        if (i == 5) {
            setMatchPlan(1);
            wonCup = isCupWinner(myTeamIdx);
        }
    }

    final boolean isCupWinner(int i) {
        if (cupTeamCount == 1 && remainingTeams[0] == i) {
            return true;
        }
        return false;
    }

    final void drawTitleOverlay(String str, String str2) {
        setFontStyle(64, 1, 0);
        graphics.setColor(255, 0, 0);
        drawShadowText(0, centerX + 1, centerY + 1, texts[61], 0);
        drawShadowText(0, centerX + 1, centerY - 1, texts[61], 0);
        drawShadowText(0, centerX - 1, centerY + 1, texts[61], 0);
        drawShadowText(0, centerX - 1, centerY - 1, texts[61], 0);
        graphics.setColor(255, 255, 255);
        drawShadowText(0, centerX, centerY, texts[61], 0);
        setFontStyle(64, 1, 16);
        drawShadowText(0, centerX, 44, str, 0);
        drawShadowText(0, centerX, bufferHeight - 50, str2, 0);
    }

    final void advanceAnim() {
        animFrame += 2;
        if (animFrame > 10) {
            animFrame = 0;
        }
    }

    final void resetStats(int i) {
        matchStats[i][0] = 0;
        matchStats[i][1] = 0;
        formationSlot[0] = 0;
        formationSlot[1] = 0;
        cupScorePos = 0;
        cupScore = 0;
    }

    final void updateBestStat() {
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
        if (messageTimer > 0) {
            drawShadowText(0, centerX, centerY, messageText, 0);
            messageTimer--;
        }
    }

    final void showMessage(String str, int i, int i2) {
        messageTimer = i;
        messageText = str;
    }

    final void setupCamera() {
        setFontStyle(0, 1, 8);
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
        for (int i = 0; i <= 1; i++) {
            for (int i2 = 0; i2 < playersPerTeam; i2++) {
                yellowCards[i][i2] = 0;
                redCards[i][i2] = 0;
                suspended[i][i2] = 0;
                injured[i][i2] = false;
                sentOff[i][i2] = false;
            }
        }
    }

    final String formatTime(long j, int i, int i2) {
        long j2 = j / 60000L;
        long j3 = j - (j2 * 60000L);
        long j4 = j3 / 1000L;
        long j5 = (j3 - (j4 * 1000L)) / 10L;
        String str = "";
        String minutes;
        if (j2 < 10L) {
            minutes = new StringBuffer().append("0").append(j2).toString();
        }
        else {
            minutes = new StringBuffer().append("").append(j2).toString();
        }
        String seconds;
        if (j4 < 10L) {
            seconds = new StringBuffer().append("0").append(j4).toString();
        }
        else {
            seconds = new StringBuffer().append("").append(j4).toString();
        }
        String hundredths;
        if (j5 < 10L) {
            hundredths = new StringBuffer().append("0").append(j5).toString();
        }
        else {
            hundredths = new StringBuffer().append("").append(j5).toString();
        }
        if (i <= 1 & i2 >= 1) {
            str = new StringBuffer().append(str).append(minutes).toString();
            if (i2 > 1) {
                str = new StringBuffer().append(str).append(":").toString();
            }
        }
        if (i <= 2 & i2 >= 2) {
            str = new StringBuffer().append(str).append(seconds).toString();
            if (i2 > 2) {
                str = new StringBuffer().append(str).append(":").toString();
            }
        }
        if (i <= 3 & i2 >= 3) {
            str = new StringBuffer().append(str).append(hundredths).toString();
            if (i2 > 3) {
                str = new StringBuffer().append(str).append(":").toString();
            }
        }
        return str;
    }

    final void initBoards() {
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
        matchTeams[0] = 1;
        matchTeams[1] = 1;
        for (int i = 0; i < 6; i++) {
            matchLengths[i] = 2 + (i * 2);
        }
        clearGrid();
        gradePColor = packColor(200, 200, 50);
        gradeDColor = packColor(50, 150, 200);
        gradeCColor = packColor(50, 200, 50);
        gradeAColor = packColor(200, 50, 50);
    }

    final boolean simulateMatch(int i, int i2, int[] iArr, boolean z) {
        iArr[0] = 0;
        iArr[1] = 0;
        int i4 = 0;
        try {
            for (; i4 <= matchLengths[lengthIdx] * 4; i4++) {
                iArr[0] += randomBelow(3) + 1;
                iArr[1] += randomBelow(3) + 1;
            }
            if (iArr[0] == iArr[1] && z) {
                if (randomBelow(90) > randomBelow(90)) {
                    iArr[0]++;
                    return true;
                }
                iArr[1]++;
            }
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    final void findTeamSlot(int i) {
        for (int i2 = 0; i2 < cupTeamCount / 2; i2++) {
            if (pairTeams[0][i2] == i || pairTeams[1][i2] == i) {
                matchTeams[0] = pairTeams[0][i2];
                matchTeams[1] = pairTeams[1][i2];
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
        if (!isEliminated(myTeamIdx)) {
            findTeamSlot(myTeamIdx);
            scores[0] = 0;
            scores[1] = 0;
            colorSetIdx = 2;
            refreshControls();
            return;
        }
        lostCup = true;
    }

    final void nextMatchStage() {
        if (sideIdx < 1) {
            sideIdx++;
            if (matchTeams[sideIdx - 1] != 1) {
                matchTeams[sideIdx] = 1;
            }
            else {
                matchTeams[sideIdx] = 2;
            }
            applyKit(matchTeams[sideIdx]);
            return;
        }
        myTeamIdx = matchTeams[1];
        if (isHomeTeam) {
            myTeamIdx = matchTeams[0];
        }
        subMenuIdx = 3;
        colorSetIdx = 4;
        refreshControls();
        screenName = "matchoption";
        images[0] = null;
        images[52] = null;
        System.gc();
        loadImage(60, "shirt");
    }

    final void runPauseLoop() {
        startFrame();
        graphics.setColor(255, 255, 255);
        setFontStyle(0, 1, 0);
        graphics.drawString(texts[36], centerX, (centerY - fontHalfHeight) - 2, 17);
        flushFrame();
        graphics.setColor(0);
        setFontStyle(0, 0, 8);
        if (images[0] == null) {
            loadImage(0, "team");
        }
        if (images[52] == null) {
            loadImage(52, "team1");
        }
        while (!isActionHeld() & !isKeyHeld(keyFireCode)) {
            clearScreen();
            drawResultBoard(matchTeams[0], matchTeams[1], scores[0], scores[1]);
            flushFrame();
            waitFrame(100);
        }
        if (resetOnExit) {
            resetMatch();
        }
        clearAllKeys();
    }

    final void reloadTeamAssets() {
        images[1] = null;
        System.gc();
        loadImage(0, "team");
        loadImage(52, "team1");
    }

    final void handleMainMenu() {
        if (menuSel == 1) {
            reloadTeamAssets();
            resetOnExit = false;
            singleMode = true;
            sideIdx = 0;
            matchTeams[0] = 1;
            matchTeams[1] = 1;
            gamePeriods = 3;
            screenName = "selectflag";
            applyKit(matchTeams[sideIdx]);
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
            showScrollList(new StringBuffer().append("/dat/h").append(currentLevel).toString(), 1);
            loadImage(1, "title");
            return;
        }
        if (menuSel == 5) {
            showScrollList(new StringBuffer().append("/dat/a").append(currentLevel).toString(), 0);
            loadImage(1, "title");
            return;
        }
        if (menuSel == 6) {
            backRequested = true;
        }
    }

    final void handleMatchMenu() {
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
        selectedTeams[0] = matchTeams[0];
        selectedTeams[1] = matchTeams[1];
        teamNames[0] = texts[matchTeams[0]];
        teamNames[1] = texts[matchTeams[1]];
        loadScreenAssets(true);
        simulateMatch(matchTeams[0], matchTeams[1], scores, !singleMode);
        loadScreenAssets(false);
        runPauseLoop();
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
        cupRound++;
        setCupRound(cupRound);
        screenName = "eurocup";
    }

    final void advanceCupAfterMatch() {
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
        if (screenName == "mainmenu") {
            exitRequested = true;
        }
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
            if (images[1] == null) {
                loadImage(1, "title");
            }
        }
    }

    final void loadTitleImages() {
        images[0] = null;
        images[52] = null;
        System.gc();
        loadImage(1, "title");
    }

    final void sortRank() {
        for (int i4 = 0; i4 < 23; i4++) {
            if (pActive[i4]) {
                for (int i5 = i4 + 1; i5 <= 23; i5++) {
                    if (pActive[i5] && (pY[i4] < pY[i5] & pRank[i4] < pRank[i5] | pY[i4] > pY[i5] & pRank[i4] > pRank[i5])) {
                        int i6 = pRank[i4];
                        pRank[i4] = pRank[i5];
                        pRank[i5] = i6;
                    }
                }
            }
        }
        for (int i7 = 0; i7 <= 23; i7++) {
            rankOrder[pRank[i7]] = i7;
        }
    }

    final void drawPlayerBar(int i) {
        int i2 = (pScreenX[i] - 2) - (pSize[i] << 4);
        if (pShotCharge[i] > 0) {
            if (pShotCharge[i] < 15) {
                graphics.setColor(0, 255, 0);
                drawPrimitive(2, i2, pScreenY[i] - 35, 4, 35);
            }
            else {
                graphics.setColor(255, 0, 0);
                drawPrimitive(2, i2, pScreenY[i] - ((pShotCharge[i] - 15) << 1), 4, (pShotCharge[i] - 15) << 1);
            }
            graphics.setColor(0, 0, 0);
            drawPrimitive(1, i2, pScreenY[i] - 35, 4, 35);
        }
    }

    final void updateFacing(int i, int i2) {
        if (i == 0) {
            pStateX[i2] = signum(pMoveX[i2]);
        }
        else {
            pStateY[i2] = signum(pMoveY[i2]);
        }
        if (pIndex[0] == i2 && stepCount < 5 && pMoveX[i2] == 0 && pMoveY[i2] == 0) {
            if (i == 0) {
                pMoveX[i2] = signum(pMoveX[i2]);
            }
            else {
                pMoveY[i2] = signum(pMoveY[i2]);
            }
        }
        if (usePrediction && pRole[0] != i2 && signum(pPrevY[i2] >> 7) == signum(pStateY[i2])
                && signum(pPrevX[i2] >> 7) == signum(pStateX[i2])) {
            if (i == 0) {
                pMoveY[i2] = signum(pPrevY[i2] >> 7);
                return;
            }
            pMoveX[i2] = signum(pPrevX[i2] >> 7);
        }
    }

    final int playerDist(int i, int i2) {
        int i3 = pX[i] - pX[i2];
        int i4 = pY[i] - pY[i2];
        return isqrt(i3 * i3 + i4 * i4);
    }

    final int distanceTo(int i, int i2, int i3) {
        int i4 = pX[i] - i2;
        int i5 = pY[i] - i3;
        return isqrt(i4 * i4 + i5 * i5);
    }

    final int avgDist(int i, int i2) {
        return (abs(pX[i] - pX[i2]) + abs(pY[i] - pY[i2])) >> 1;
    }

    final void computeDelta(int i, int i2) {
        pDiffX[i] = pGoalX[i] - pX[i];
        pDiffY[i] = pGoalY[i] - pY[i];
        if (pDiffX[i] > 100) {
            pMoveX[i] = 1;
        }
        else if (pDiffX[i] < -100) {
            pMoveX[i] = -1;
        }
        else if (pStateTag[i] == stateNormal | pStateTag[i] == stateSpecial) {
            pDesiredX[i] = pDiffX[i];
        }
        if (pDiffY[i] > 100) {
            pMoveY[i] = 1;
            return;
        }
        if (pDiffY[i] < -100) {
            pMoveY[i] = -1;
            return;
        }
        if (pStateTag[i] == stateNormal | pStateTag[i] == stateSpecial) {
            pDesiredY[i] = pDiffY[i];
        }
    }

    final void attachBall(int i) {
        pX[0] = pX[i] + (pSize[i] << 6) + (pSize[i] << 3);
        pY[0] = pY[i] + (pDeltaY[i] << 6) - 2;
    }

    final void swapBoardNames(int i) {
        if (i == 1) {
            for (int i2 = 1; i2 <= 22; i2++) {
                yellowCards[pTeam[i2]][pSlot[i2] - 1] = pSavedA[i2];
                redCards[pTeam[i2]][pSlot[i2] - 1] = pSavedB[i2];
                suspended[pTeam[i2]][pSlot[i2] - 1] = pSavedC[i2];
                playerRating[pTeam[i2]][pSlot[i2] - 1] = pSavedD[i2];
                playerNames[pTeam[i2]][pSlot[i2] - 1] = pSavedName[i2];
                playerPositions[pTeam[i2]][pSlot[i2] - 1] = pSavedNameB[i2];
                playerStatC[pTeam[i2]][pSlot[i2] - 1] = pSpeed[i2];
                playerStatD[pTeam[i2]][pSlot[i2] - 1] = pPower[i2];
                playerStatE[pTeam[i2]][pSlot[i2] - 1] = pSkill[i2];
                playerStatB[pTeam[i2]][pSlot[i2] - 1] = pAgility[i2];
            }
            return;
        }
        for (int i3 = 1; i3 <= 22; i3++) {
            pSavedA[i3] = yellowCards[pTeam[i3]][pSlot[i3] - 1];
            pSavedB[i3] = redCards[pTeam[i3]][pSlot[i3] - 1];
            pSavedC[i3] = suspended[pTeam[i3]][pSlot[i3] - 1];
            pSavedD[i3] = playerRating[pTeam[i3]][pSlot[i3] - 1];
            pSavedName[i3] = playerNames[pTeam[i3]][pSlot[i3] - 1];
            pSavedNameB[i3] = playerPositions[pTeam[i3]][pSlot[i3] - 1];
            pSpeed[i3] = playerStatC[pTeam[i3]][pSlot[i3] - 1];
            pPower[i3] = playerStatD[pTeam[i3]][pSlot[i3] - 1];
            pSkill[i3] = playerStatE[pTeam[i3]][pSlot[i3] - 1];
            pAgility[i3] = playerStatB[pTeam[i3]][pSlot[i3] - 1];
        }
    }

    final int angleToBall(int i) {
        int i2 = pBallX[i] - pY[0];
        int i3 = pBallGoalX[i] - pX[0];
        int isqrt = isqrt(i2 * i2 + i3 * i3);
        if (isqrt != 0) {
            return findAngle((i2 << 7) / isqrt, (i3 << 7) / isqrt);
        }
        return 0;
    }

    final void resetPlayerFlags(int i, int i2) {
        pWaitX[i] = 0;
        pWaitY[i] = 0;
        pStateTag[i] = i2;
    }

    final void spawnPlayer(int i, int i2, int i3, int i4, int i5, int i6) {
        playerBodies[i3] = new PlayerGroup(6);
        pMaxRun[i3] = 400;
        pStamina[i3] = 50;
        pSlot[i3] = i3 - (i * 11);
        pRank[i3] = i3;
        pX[i3] = i5;
        pFrame[i3] = 0;
        pY[i3] = i6;
        pDesiredX[i3] = 0;
        pSpeedLimit[i3] = 0;
        pDesiredY[i3] = 0;
        pHeight[i3] = 0;
        pJump[i3] = 0;
        pFall[i3] = 0;
        pSize[i3] = i2;
        pDeltaX[i3] = 0;
        pDeltaY[i3] = 0;
        pWaitX[i3] = 0;
        pWaitY[i3] = 0;
        pStateTag[i3] = stateNormal;
        pHitTimer[i3] = 0;
        pShotCharge[i3] = 0;
        pTeam[i3] = i;
        pInGame[i3] = true;
    }

    final int countActive(int i) {
        int i2 = 0;
        for (int i3 = 1; i3 < 12; i3++) {
            if (pInGame[i3 + (11 * i)]) {
                i2++;
            }
        }
        return i2;
    }

    final void resetPlayers() {
        for (int i = 0; i <= 1; i++) {
            for (int i2 = 1; i2 < 6; i2++) {
                pHitTimer[i2 + (11 * i)] = 0;
                pShotCharge[i2 + (11 * i)] = 0;
                pFlashTimer[i2 + (11 * i)] = 0;
                pCooldown[i2 + (11 * i)] = 0;
                resetPlayerFlags(i2 + (11 * i), stateNormal);
                pTagged[i2 + (11 * i)] = false;
            }
        }
    }

    // Shows the given image with a wavy reveal effect for the given number of milliseconds.
    final void loadPatchedTitle(String str, int i) {
        Image image = null;
        byte[] readResourceBytes = readResourceBytes(new StringBuffer().append(str).append(".png").toString());
        if (readResourceBytes != null) {
            try {
                image = Image.createImage(readResourceBytes, 0, readResourceBytes.length);
            }
            catch (Exception e) {
                System.out.println(new StringBuffer().append("LoadBob Failed From Res: ").append(str).toString());
            }
        }
        long currentTimeMillis = System.currentTimeMillis();
        image.getHeight();
        int width = centerX - (image.getWidth() / 2);
        int i2 = centerY;
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, bufferWidth, bufferHeight);
        do {
            int elapsed = (int) (System.currentTimeMillis() - currentTimeMillis);
            int i3 = (elapsed << 10) >> 10;
            if (i3 > 1000) {
                i3 = 1000;
            }
            int height3 = (image.getHeight() * i3) >> 10;
            graphics.fillRect(0, i2 - height3, bufferWidth, (height3 << 1) + 2);
            graphics.setClip(0, i2 - height3, bufferWidth, height3);
            graphics.drawImage(image, width, i2 - height3, 20);
            for (int i4 = 0; i4 < height3; i4 += 2) {
                graphics.setClip(0, i2 + i4, bufferWidth, 1);
                graphics.drawImage(image, width + cosOf(((elapsed >> 2) + (i4 << 7)) % 360) / (20 - ((i4 << 4) / height3)), (i2 - height3) + (i4 << 1) + 1, 20);
            }
            graphics.setClip(0, 0, bufferWidth, bufferHeight);
            flushFrame();
        }
        while (System.currentTimeMillis() - currentTimeMillis < i);
        System.gc();
    }

    final void initGame() {
        setupScreen(getWidth(), getHeight());
        startFrame();
        initTrig();
        readResourceIndex("/dat/res");
        currentLevel = 0;
        loadLanguage();
        System.out.println(currentLevel);
        if (currentLevel != 0) {
            selectLevel(currentLevel, true);
        }
        else {
            selectLevel(1, true);
        }
        saveLanguage();
        loadPatchedTitle("mf", 4000);
        loadTeamRatings();
        loadKeys();
        initLayout();
        showSplash();
        images[2] = null;
        System.gc();
        loadPalette("/dat/back");
        loadMode = true;
        loadImage(2, "splash");
        loadMode = false;
        upKeyName = getKeyName(keyUpCode);
        downKeyName = getKeyName(keyDownCode);
        leftKeyName = getKeyName(keyLeftCode);
        rightKeyName = getKeyName(keyRightCode);
        fireKeyName = getKeyName(keyFireCode);
    }

    final void handleKeyOptions() {
        if (waitingKey && getHeldKey() != 0) {
            int key = getHeldKey();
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

    final void startShot(int i, int i2) {
        if (pFrame[i] < 10) {
            if (pDirection[i] == 1) {
                int dx = (cameraDist - 128) * pSize[i] - pX[i];
                int dy = 0 - pY[i];
                pSpeedLimit[i] = 5500;
                pDesiredX[i] = dx * 3 / 2;
                pDesiredY[i] = dy * 3 / 2;
            }
            else {
                pSpeedLimit[i] = 4500;
            }
            pickX = pX[i];
            pickY = (pY[i] << 1) / 3;
            pFrame[i] = 10;
        }
    }

    final void menuUp() {
        if (screenName == "mainmenu") {
            clearUpKey();
            menuSel--;
            if (menuSel < 1) {
                menuSel = menuCount;
            }
        }
        else if (screenName == "selectflag") {
            clearUpKey();
            prevTeamKit();
        }
        else if (screenName == "matchoption") {
            clearUpKey();
            subMenuIdx--;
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
            if (inGridSelect || inCupEdit && inCupSwap) {
                cupRow--;
                if (cupRow < 0) {
                    cupRow = 3;
                }
                applyKit(cupGrid[cupCol][cupRow]);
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
            nextTeamKit();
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
                applyKit(cupGrid[cupCol][cupRow]);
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
                applyKit(cupGrid[cupCol][cupRow]);
                return;
            }
            if (inCupEdit && !inCupSwap) {
                selectedTeam = nextOpponent(false);
            }
        }
        else if (screenName == "eurocup" && scrollX <= -stepSize) {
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
                applyKit(cupGrid[cupCol][cupRow]);
                return;
            }
            if (inCupEdit && !inCupSwap) {
                selectedTeam = nextOpponent(true);
            }
        }
        else if (screenName == "eurocup" && scrollX > -(324 - bufferWidth)) {
            scrollX -= stepSize;
        }
    }

    final void menuSelect() {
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
            saveKeys();
            screenName = "mainmenu";
            loadTitleImages();
            mainNeedsRefresh = true;
            return;
        }
        if (screenName == "matchmenu") {
            clearCancelKey();
            matchQuit = true;
            backRequested = true;
            return;
        }
        if (screenName == "formation") {
            clearCancelKey();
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
            if (!isCupSelect && !inGridSelect && !inCupEdit) {
                isCupSelect = false;
                inCupEdit = false;
                inGridSelect = true;
            }
        }
        else if (screenName == "eurocup") {
            clearCancelKey();
            backRequested = true;
        }
    }
}
