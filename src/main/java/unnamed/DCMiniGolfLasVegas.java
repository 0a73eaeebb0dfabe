/*
 * Runs a mini-golf game as a state machine keyed by the shared integer sm_gameState.
 * keyWasPressed, keyWasReleased and doCommandAction gather input as bits in inputFlags;
 * logicUpdate acts on them for the current state and calls changeGameState, which prepares text
 * boxes, menus, music and soft keys for the new state. doDraw paints each state from the same
 * fields, while a CourseView engine plays each hole in fixed 40-unit steps. Game-wide values live
 * in slots of the static sm_vars array; a game in progress is kept in record "z" and the unlocked
 * courses in record "x". updateStartUp must run first, because it creates the engine, allocates
 * sm_vars, loads saved data and builds the menus that later states draw.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DCMiniGolfLasVegas extends GameMIDlet implements GameMode
{


    public static final boolean MEM_DEBUG = false;
    public static final boolean USE_GAME_BACKGROUND = true;
    public static final boolean DEBUG_VERBOSE = false;
    public static final boolean SKIP_BONUS_CELEBRATION = false;

    private static final int[][] highscores = {{44, 9}, {45, 9}, {46, 9}};

    /**
     * Set to 1 by transitions that leave to GS_TOOLKIT_MENU; the next modeUpdate then sends menu
     * key 2 to menuMode once and sets it back to 0.
     */
    private int modeRequest = 0;

    /**
     * Created once by updateCommands and shared by all instances; doCommandAction tells OK-type
     * presses from back-type ones by comparing references with these slots.
     */
    private static Command[] commands;

    /**
     * Icon for the in-play pause soft key (commands[5]), loaded once during start-up.
     */
    private Image commandIcon;

    private static boolean canvasHeightChanged = false;

    public static final int VAR_SELECTED_TRACK = 8;

    public static final int VAR_LOADING_PERCENT = 24;

    public static final int VAR_CHEATCODE = 25;

    public static final int VAR_CHEAT_ON = 26;

    /**
     * Slots used as named variables: 4 music source now playing, 5 engine clock, 6 menu flow (0 or
     * 1), 7 course, 8 track, 9 number of human players, 12 score-accepted flag, 15..18 text box
     * width, height, x and y, 19..21 score-table first row, row count and spacing, 22 save flag,
     * 23 state read from the save, 24 loading percent, 25 cheat register, 26 cheat flag.
     */
    public static int[] sm_vars;

    public static final int VAR_FALSE = 0;

    public static final int VAR_TRUE = 1;

    /**
     * Set by the play states when a back command arrives; the next logicUpdate saves, opens a
     * pause menu and clears it. updateLoading and updateMusic also read it, so loading aborts and
     * music stops while it is set.
     */
    private static boolean paused;

    public static final int GS_TOOLKIT_MENU = 39;

    /**
     * Written only by updateStartUp's first step and by changeGameState here, so music, menus and
     * soft keys follow every later change.
     */
    public static int sm_gameState;

    /**
     * Shared by every random draw in the class: each draw adds one and multiplies by the same
     * constant, letting the product wrap in 32 bits. Drawing background pattern 6 also advances
     * it.
     */
    private static int randomSeed = 1231312;

    /**
     * Created once in updateStartUp; it loads, steps and paints each hole.
     */
    private static CourseView gameEngine;

    // Timing
    private int frameTime;

    /**
     * When set, direction actions produce the same bits as keys 1, 3, 7 and 9 instead of the plain
     * direction bits; a release in that mode turns it off.
     */
    private boolean keyModifier = false;

    /**
     * Regular holes are tracks 0..8; finishing track 8 sends the state-16 handler to the final
     * results.
     */
    public static final int LAST_TRACK = 8;

    /**
     * Loaded after the final results when a human wins outright.
     */
    public static final int BONUS_TRACK = 9;

    /**
     * initTrack loads engine level 10 × course + track.
     */
    public static final int TRACKS_PER_COURSE = 10;

    /**
     * Makes updateMusic replay the current source even when it has not changed.
     */
    public boolean forceMusicRestart = false;

    /**
     * Built by changeGameState(16): one row per rank holding the rank and name, the round score
     * with a leading "+ ", and the total; paintScoreTable draws them.
     */
    public String[][] scoreRows;

    /**
     * Input bits: 0x1/0x2/0x4/0x8 keys 1, 3, 7 and 9; 0x10 with 0x100 up, 0x20 with 0x200 down,
     * 0x40 with 0x400000 left, 0x80 with 0x800000 right; 0x400 FIRE or key 5; 0x800 key 0; 0x1000
     * star; 0x1000000 OK-type and 0x2000000 back-type commands. Most handlers zero it after
     * reading, and changeGameState zeroes it on every transition.
     */
    private static int inputFlags;

    /**
     * Compared with the VAR_CHEATCODE register, which keyWasPressed fills four bits per key press
     * on the main menu.
     */
    public static final int CHEAT_CODE = 0x78632646;

    /**
     * Packs the last drawn screen number in the high 16 bits and the MicroUI mode in the low bits,
     * so drawOverlay can spot a display change.
     */
    private static int lastDisplayKey;

    // Ball colour of each player
    private int[] ballColors = {0, 1, 2, 3};

    /**
     * Indexed by player; set in changeGameState(15), for computers in endTurn, and for the bonus
     * track in the state-21 handler.
     */
    private int[] roundScores = new int[4];

    /**
     * Indexed by player; accumulated once per hole in endTurn, or directly after the bonus track.
     */
    private int[] totalScores = new int[4];

    /**
     * Position to player index; endTurn sorts it so position 0 holds the highest total. Saved with
     * the game.
     */
    private int[] rankOrder = {0, 1, 2, 3};

    /**
     * Indexed by colour; marks colours already taken during the colour menu, so each player gets a
     * different ball.
     */
    private boolean[] pickedColors = new boolean[4];

    // Current player
    private int turnIndex;

    /**
     * Set by changeGameState only for the move from the main menu to the toolkit menu and from
     * state 11 to state 4; cleared on every other transition.
     */
    public static boolean skipRightSoftKey = false;

    /**
     * Set by changeGameState on the move from start-up state 2 to the toolkit menu.
     */
    public static boolean skipSoftKeys = false;

    /**
     * Eight colours for the title-bar bands; paintTitleBar folds a 16-step cycle onto these
     * indices.
     */
    private int[] menuColors;

    /**
     * Marker image of which only a third of the height is drawn at a time through a clip; a third
     * of its height also sets gaps in the list and score-table layouts.
     */
    private Image scrollBar;

    private static Font smallFont;

    /**
     * Body text font; onStartUpBegin makes it the same object as smallFont.
     */
    private static Font bodyFont;

    private static Font boldFont;

    /**
     * Title lines cycled by paintTitleBar; it must hold at least one line whenever a title bar is
     * drawn.
     */
    private String[] titleLines;

    /**
     * Width available for wrapping title text, set once in initializeMenus.
     */
    private int titleWidth;

    /**
     * First visible row of the current menu list; paintMenuList clamps and adjusts it every frame.
     */
    public int scrollOffset = 0;

    /**
     * Loaded from record "x" as eight bytes and written back when a course is unlocked; only
     * course 0 starts open.
     */
    private boolean[] unlockedCourses = {true, false, false, false, false, false, false, false};

    /**
     * Grows by ms each tick; paintMenuList caps it at 1024 and uses it to grow the course-preview
     * frame.
     */
    private int animTime;

    /**
     * Course shown in the preview last frame, or -1; a change restarts the preview animation.
     */
    private int lastSelectedCourse;

    /**
     * Three preview images, indexed by the course menu selection in states 6 and 10.
     */
    private Image[] coursePreviews;

    /**
     * Thirteen tiles cut from one strip: index 0 is the idle image and 1..12 are four sets of
     * three animation images.
     */
    private Image[] backgroundTiles;

    /**
     * Fifteen texts: three labels, then three values per ball colour; set to null when any line is
     * too wide.
     */
    private String[] tipLines;

    /**
     * Columns of background tiles, four more than fit the screen.
     */
    private int tilesAcross;

    /**
     * Rows of background tiles, four more than fit the screen.
     */
    private int tilesDown;

    /**
     * Background clock in ms, capped per tick; it wraps at 35000 and each wrap moves to the next
     * pattern.
     */
    private int backgroundPhase;

    /**
     * Animation pattern 0..11 used by paintTiledBackground.
     */
    private int backgroundPattern;

    // Menu images
    private Image[] menuIcons;

    // Banners
    private Image[] hudImages;

    // Ball icons
    private Image[] ballImages;

    /**
     * Three logo layers: [0] is drawn on top, [1] and [2] alternate beneath it.
     */
    private Image[] logoImages;

    public static final CourseView getGameEngine()
    {
        return DCMiniGolfLasVegas.gameEngine;
    }

    /**
     * Writes save record "z". It does nothing while the cheat is on, so a cheated session never
     * overwrites the stored game. Any exception ends the write silently.
     */
    private final void saveGame()
    {
        if (DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_CHEAT_ON] == DCMiniGolfLasVegas.VAR_TRUE)
        {
            return;
        }

        try
        {
            // Save game option
            DataOutputStream writer = RecordStorage.openOutputRecord("z");

            // Record layout, which loadGame must read in exactly this order: save flag; then,
            // only if the flag is VAR_TRUE: sm_vars[12], game state, sm_vars[6..9], four players ×
            // (colour, round, total, rank), turnIndex, CourseView.time, 40 engine vars, engine
            // state and state start, and finally two bytes per entity.
            writer.writeInt(DCMiniGolfLasVegas.sm_vars[22]);

            // With the flag off only the flag is written, so a later load finds nothing else to
            // restore.
            if (DCMiniGolfLasVegas.sm_vars[22] == DCMiniGolfLasVegas.VAR_TRUE)
            {
                writer.writeInt(DCMiniGolfLasVegas.sm_vars[12]);
                writer.writeInt(DCMiniGolfLasVegas.sm_gameState);

                writer.writeInt(DCMiniGolfLasVegas.sm_vars[6]);
                writer.writeInt(DCMiniGolfLasVegas.sm_vars[7]);
                writer.writeInt(DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_SELECTED_TRACK]);
                writer.writeInt(DCMiniGolfLasVegas.sm_vars[9]);

                // All four player slots are written, computers included, in slot order 0..3.
                for (int index = 0; index < 4; index++)
                {
                    writer.writeInt(ballColors[index]);
                    writer.writeInt(roundScores[index]);
                    writer.writeInt(totalScores[index]);
                    writer.writeInt(rankOrder[index]);
                }

                writer.writeInt(turnIndex);

                writer.writeInt(CourseView.time);

                // Exactly 40 engine values; loadGame reads the same count, so changing one side
                // alone shifts every later field.
                for (int i = 0; i < 40; ++i)
                {
                    writer.writeInt(CourseView.vars[i]);
                }

                writer.writeInt(CourseView.state);
                writer.writeInt(CourseView.stateStart);

                // The number of entities is not stored, so loadGame must see an entities array of
                // the same length, that is the same track loaded, to read these back.
                if (CourseView.entities != null)
                {
                    for (int i = 0; i < CourseView.entities.length; i++)
                    {
                        // write keeps only the low 8 bits of each entry.
                        writer.write(CourseView.entities[i][0]);
                        writer.write(CourseView.entities[i][5]);
                    }
                }
            }

            // Reached only when every write succeeded; an exception skips it and goes to the empty
            // catch.
            RecordStorage.closeStreams();
        }
        catch (Exception ioException)
        {
        }
    }

    /**
     * Reads save record "z" in the order saveGame writes it. A failure stops at that field: fields
     * read before it keep their new values, and later fields keep their old ones.
     */
    private final void loadGame()
    {
        try
        {
            // Open file
            DataInputStream reader = RecordStorage.openInputRecord("z");

            // Save game option
            DCMiniGolfLasVegas.sm_vars[22] = reader.readInt();

            // Only a set flag carries a game; otherwise the other fields keep their current
            // values.
            if (DCMiniGolfLasVegas.sm_vars[22] == DCMiniGolfLasVegas.VAR_TRUE)
            {
                DCMiniGolfLasVegas.sm_vars[12] = reader.readInt();
                // The saved sm_gameState goes into slot 23, not into sm_gameState; the state-32
                // handler later decides whether to enter it.
                DCMiniGolfLasVegas.sm_vars[23] = reader.readInt();

                // Read data
                DCMiniGolfLasVegas.sm_vars[6] = reader.readInt();
                DCMiniGolfLasVegas.sm_vars[7] = reader.readInt();
                DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_SELECTED_TRACK] = reader.readInt();
                DCMiniGolfLasVegas.sm_vars[9] = reader.readInt();

                for (int index = 0; index < 4; index++)
                {
                    ballColors[index] = reader.readInt();
                    roundScores[index] = reader.readInt();
                    totalScores[index] = reader.readInt();
                    rankOrder[index] = reader.readInt();
                }

                turnIndex = reader.readInt();

                CourseView.time = reader.readInt();

                for (int i = 0; i < 40; ++i)
                {
                    CourseView.getVars()[i] = reader.readInt();
                }

                CourseView.state = reader.readInt();
                CourseView.stateStart = reader.readInt();

                // The number of pairs read is the current entities length, so this part restores
                // correctly only once the saved track is loaded; the state-32 handler calls
                // loadGame again after initTrack for that reason.
                if (CourseView.entities != null)
                {
                    for (int i = 0; i < CourseView.entities.length; i++)
                    {
                        // read returns 0..255 for each byte, or -1 at end of stream; the cast
                        // keeps the low 8 bits.
                        CourseView.entities[i][0] = (byte) reader.read();
                        CourseView.entities[i][5] = (byte) reader.read();
                    }
                }
            }

            RecordStorage.closeStreams();
        }
        catch (Exception ioException)
        {
        }
    }

    public final void onShutdown()
    {
        // Only a hole in play (states 14, 21 and 24) is saved as resumable; leaving from any other
        // state leaves record "z" as it was.
        switch (DCMiniGolfLasVegas.sm_gameState)
        {
            case 14:
            case 21:
            case 24:
                // Save game state
                DCMiniGolfLasVegas.sm_vars[22] = DCMiniGolfLasVegas.VAR_TRUE;
                saveGame();
                break;

            default:
                break;
        }
    }

    public final void onStartUpBegin()
    {
        CourseView.getImage(-2147483644, 0);

        // bodyFont shares this small plain font; the medium bold font is used in this class only
        // for wrapping title lines.
        DCMiniGolfLasVegas.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        DCMiniGolfLasVegas.bodyFont = DCMiniGolfLasVegas.smallFont;
        DCMiniGolfLasVegas.boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    }

    public final void onStartUpEnd()
    {
        CourseView.reset();
    }

    public final boolean updateStartUp(int ms, int frameTime)
    {
        this.frameTime = frameTime;

        switch (DCMiniGolfLasVegas.sm_gameState)
        {
            case 0:

                DCMiniGolfLasVegas.sm_gameState = 1;

                resetFrameTiming();

                break;

            case 1:

                // Everything in this block runs once, on the first state-1 frame; a non-null
                // gameEngine marks it done.
                if (gameEngine == null)
                {
                    gameEngine = new CourseView(0, 0, DCMiniGolfLasVegas.sm_screenWidth, DCMiniGolfLasVegas.sm_screenHeight);

                    // Allocated before loadGame, which writes into it. A size of 27 covers the
                    // highest index used, 26 (VAR_CHEAT_ON).
                    DCMiniGolfLasVegas.sm_vars = new int[27];

                    // Saved game
                    loadGame();

                    // initializeMenus loads every image and text that the menus, title bar and
                    // background draw, so it must finish before any state painted by drawOverlay.
                    initializeMenus();
                    // Starts the menu music, since state 1 maps to the menu source.
                    updateMusic();

                    try
                    {
                        // Record "x" holds one byte per course, and a byte equal to VAR_TRUE
                        // unlocks it. If the record is missing or short, the bytes not read keep
                        // the field's defaults.
                        DataInputStream reader = RecordStorage.openInputRecord("x");
                        for (int index = 0; index < 8; index++)
                        {
                            unlockedCourses[index] = (reader.readByte() == DCMiniGolfLasVegas.VAR_TRUE);
                        }
                        RecordStorage.closeStreams();
                    }
                    catch (Exception e)
                    {
                    }

                    commandIcon = ResourceReader.loadImage(-2147483645);

                    // Build lookup tables
                    CourseView.initTables();
                    // Discards presses made while this block was loading, so they do not skip the
                    // splash.
                    inputFlags = 0;
                }

                // Leaves the first screen once frameTime passes 2000 or any input bit is set.
                if (frameTime > 2000 || inputFlags != 0)
                {
                    resetFrameTiming();
                    changeGameState(2);
                    this.frameTime = frameTime;
                }
                break;

            case 2:
            {
                // The second screen waits until frameTime passes 5000 or an OK-type command
                // arrives; returning false ends start-up.
                if (frameTime > 5000 || (inputFlags & 0x1000000) != 0)
                {
                    // Change game state
                    changeGameState(GS_TOOLKIT_MENU);

                    inputFlags = 0;

                    return false;
                }

                break;
            }

            default:
                break;
        }

        return true;
    }

    public final void drawStartUpContent(Graphics graphics)
    {
        switch (DCMiniGolfLasVegas.sm_gameState)
        {
            case 0:
            case 1:

                // States 0 and 1 show a white screen with the start-up image centred and text 108
                // one and a half font heights above the bottom; later start-up states show the
                // animated sunburst.
                graphics.setColor(0xFEFEFE);
                graphics.fillRect(0, 0, DCMiniGolfLasVegas.sm_screenWidth, DCMiniGolfLasVegas.sm_screenHeight);

                graphics.drawImage(CourseView.getImage(-2147483644, 0), DCMiniGolfLasVegas.sm_screenWidth >> 1, DCMiniGolfLasVegas.sm_screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);

                graphics.setColor(0x010101);
                graphics.setFont(DCMiniGolfLasVegas.bodyFont);
                graphics.drawString(
                        ResourceReader.readText(108),
                        DCMiniGolfLasVegas.sm_screenWidth >> 1,
                        DCMiniGolfLasVegas.sm_screenHeight - ((DCMiniGolfLasVegas.bodyFont.getHeight() * 3) / 2),
                        Graphics.TOP | Graphics.HCENTER);
                break;

            default:

                paintSunburst(graphics);
                break;
        }
    }

    public int[][] getHighscoreTables()
    {
        return DCMiniGolfLasVegas.highscores;
    }

    public String getFormattedScore(int score0, int score1, int score2)
    {
        // Only the third argument is shown; the first two are ignored.
        return "" + score2;
    }


    public final void refreshMenu()
    {
        boolean prevEnabled = musicPlayer.enabled;

        // Music is enabled when settings slot 3 reads 0.
        musicPlayer.setEnabled(RecordStorage.getSlotA(3) == 0);

        if (musicPlayer.enabled != prevEnabled)
        {
            // When the music setting changes, the stored source is invalidated so updateMusic
            // starts or stops playback at once.
            DCMiniGolfLasVegas.sm_vars[4] = -1;

            updateMusic();
        }
    }

    public static void memDebug(String something)
    {
    }

    public void modeActivated()
    {
        // Coming back in state 38 returns to the toolkit menu and queues the menu key for
        // modeUpdate; any other state enters the main menu.
        if (DCMiniGolfLasVegas.sm_gameState == 38)
        {
            changeGameState(GS_TOOLKIT_MENU);

            modeRequest = 1;
        }
        else
        {
            // Enter main menu
            changeGameState(5);

            modeRequest = 0;
        }
    }

    public void modeUpdate()
    {
        // Runs a queued request at most once: request 1 sends menu key 2, and any non-zero request
        // is then cleared.
        switch (modeRequest)
        {
            case 0:
                return;

            case 1:
                super.menuMode.handleMenuKey(2);
                break;

            default:
                break;
        }

        modeRequest = 0;
    }

    /**
     * Ends one player's turn. When every human (sm_vars[9]) has played, computer scores are filled
     * in, totals updated, the ranking re-sorted, and the scores screen shown. Otherwise the next
     * human's load starts.
     */
    private final void endTurn()
    {

        // turnIndex counts only human players here; computer slots, from sm_vars[9] to 3, never
        // take a turn.
        turnIndex++;
        if (turnIndex >= DCMiniGolfLasVegas.sm_vars[9])
        {
            turnIndex = 0;

            // Computer players get random scores
            for (int i = DCMiniGolfLasVegas.sm_vars[9]; i < 4; i++)
            {
                // Same step as every random draw in the class: add one, multiply, let the product
                // wrap in 32 bits.
                randomSeed = (randomSeed + 1) * -1644122275;

                // (randomSeed >>> 3) is non-negative, so the offset is 0, 1 or 2, and the sum is
                // clamped to 1..9 to index scoreTable 0..8. For example, engine value vars[22] = 8
                // plus offset 2 gives 10, clamped to 9, which reads scoreTable[8].
                int numHoles = Math.max(1, Math.min(9, CourseView.vars[22] + ((randomSeed >>> 3) % 3)));

                roundScores[i] = CourseView.scoreTable[numHoles - 1];

                randomSeed = (randomSeed + 1) * -1644122275;

                // Adds 50 times a draw from 0 to vars[39]; with vars[39] = 2 the bonus is 0, 50 or
                // 100.
                roundScores[i] += (50 * ((randomSeed >>> 3) % (CourseView.vars[39] + 1)));
            }

            // Human round scores were set in changeGameState(15); totals for all four players are
            // added here, once per hole.
            totalScores[0] += roundScores[0];
            totalScores[1] += roundScores[1];
            totalScores[2] += roundScores[2];
            totalScores[3] += roundScores[3];

            // For each position from the last down, any earlier position with a lower total is
            // swapped with it, leaving the highest total first. Totals 300, 500, 100 and 400 for
            // players 0..3 end as rankOrder {1, 3, 0, 2}.
            for (int i = 3; i >= 0; i--)
            {
                for (int j = i - 1; j >= 0; j--)
                {
                    if (totalScores[rankOrder[i]] > totalScores[rankOrder[j]])
                    {
                        int tempIndex = rankOrder[i];

                        rankOrder[i] = rankOrder[j];
                        rankOrder[j] = tempIndex;
                    }
                }
            }

            // Once every human has played the hole, the score table follows.
            changeGameState(16);
        }
        else
        {
            // turnIndex already points at the next human, so state 31 reloads the same track with
            // that player's ball colour.
            changeGameState(31);
        }
    }

    public void logicUpdate(int ms, int frameTime)
    {

        this.frameTime = frameTime;

        // A pause raised during the previous frame is handled first and ends this frame.
        if (DCMiniGolfLasVegas.paused)
        {

            musicPlayer.stopAllPlayback();

            switch (DCMiniGolfLasVegas.sm_gameState)
            {
                // A regular or bonus hole is saved as resumable and shows the two-item pause menu
                // (27); a state-24 hole gets the three-item menu (28).
                case 14:
                case 21:
                    DCMiniGolfLasVegas.sm_vars[22] = DCMiniGolfLasVegas.VAR_TRUE;
                    saveGame();
                    changeGameState(27);

                    break;

                case 24:
                    DCMiniGolfLasVegas.sm_vars[22] = DCMiniGolfLasVegas.VAR_TRUE;
                    saveGame();
                    changeGameState(28);
                    break;

                // Loading states leave the state and music alone.
                case 31:
                case 32:
                    break;

                // With paused still set, updateMusic chooses no source and stops playback.
                default:
                    updateMusic();
                    break;

            }

            // The flag is cleared only here, so updateLoading and updateMusic treat the whole
            // pausing frame as paused.
            DCMiniGolfLasVegas.paused = false;

            return;
        }

        switch (DCMiniGolfLasVegas.sm_gameState)
        {
            case 5:
                onFrameTick(ms, frameTime);

                if (((inputFlags & 0x1000000) != 0) || ((inputFlags & 0x400) != 0))
                {
                    // Without a saved game the menu lacks its first item, so one is added to keep
                    // the case numbers fixed: case 0 resumes through state 32, case 1 starts the
                    // flow with sm_vars[6] = 0, and case 2 starts the sm_vars[6] = 1 flow only
                    // when UnlockScreen.gameMode is 1.
                    switch (MicroUI.selectedIndex + ((DCMiniGolfLasVegas.sm_vars[22] == DCMiniGolfLasVegas.VAR_FALSE) ? 1 : 0))
                    {
                        case 0:
                        {
                            changeGameState(32);

                            break;
                        }
                        case 1:
                        {
                            // Prepare for new game
                            DCMiniGolfLasVegas.sm_vars[6] = 0;
                            changeGameState(6);

                            break;
                        }

                        case 2:
                        {
                            if (UnlockScreen.gameMode == 1)
                            {
                                DCMiniGolfLasVegas.sm_vars[6] = 1;
                                changeGameState(10);
                            }

                            break;
                        }

                        default:
                            break;
                    }
                }

                // Back leaves to the toolkit menu and queues the menu key for modeUpdate.
                if ((inputFlags & 0x2000000) != 0)
                {
                    changeGameState(GS_TOOLKIT_MENU);
                    modeRequest = 1;
                }

                super.menuMode.logicUpdate(ms, frameTime);

                // Input is zeroed every frame in menu states, so each press acts at most once.
                inputFlags = 0;
                return;

            case 6:
            case 10:
                onFrameTick(ms, frameTime);

                if ((inputFlags & 0x1000000) != 0 || (inputFlags & 0x400) != 0)
                {
                    // The save record is rewritten with the flag off before the lock check, so
                    // choosing any course ends the resumable game.
                    DCMiniGolfLasVegas.sm_vars[22] = DCMiniGolfLasVegas.VAR_FALSE;
                    saveGame();

                    // A locked course ignores the confirm; selectedIndex indexes unlockedCourses
                    // directly because the course menu lists courses 0..2 in order.
                    if (unlockedCourses[MicroUI.selectedIndex])
                    {
                        DCMiniGolfLasVegas.sm_vars[7] = MicroUI.selectedIndex;

                        // sm_vars[6] picks the flow: 0 goes on to the player-count menu (8), 1 to
                        // the track menu (11).
                        if (DCMiniGolfLasVegas.sm_vars[6] == 0)
                        {
                            changeGameState(8);
                        }
                        else
                        {
                            changeGameState(11);
                        }

                    }
                }

                if ((inputFlags & 0x2000000) != 0)
                {
                    changeGameState(5);
                }

                super.menuMode.logicUpdate(ms, frameTime);

                inputFlags = 0;
                return;

            case 8:
                onFrameTick(ms, frameTime);

                if ((inputFlags & 0x1000000) != 0 || (inputFlags & 0x400) != 0)
                {
                    // Menu item i means i + 1 human players; the remaining 4 - (i + 1) slots are
                    // played by the computer.
                    DCMiniGolfLasVegas.sm_vars[9] = MicroUI.selectedIndex + 1;

                    turnIndex = 0;

                    // A fresh array frees all four colours for the colour menu that follows.
                    pickedColors = new boolean[4];

                    changeGameState(9);
                }

                if ((inputFlags & 0x2000000) != 0)
                {
                    changeGameState(6);
                }

                super.menuMode.logicUpdate(ms, frameTime);

                inputFlags = 0;
                return;

            case 9:
                onFrameTick(ms, frameTime);

                // The pickedColors check ignores a colour that is already taken, so no two players
                // share a ball.
                if (((inputFlags & 0x1000000) != 0 || (inputFlags & 0x400) != 0) && !pickedColors[MicroUI.selectedIndex])
                {
                    pickedColors[MicroUI.selectedIndex] = true;
                    ballColors[turnIndex] = MicroUI.selectedIndex;
                    turnIndex++;

                    if (turnIndex < DCMiniGolfLasVegas.sm_vars[9])
                    {
                        // buildMenu redraws the colour menu for the next player, showing taken
                        // colours in the locked style.
                        buildMenu();
                    }
                    else
                    {
                        // Remaining colours go to the computer players
                        int slot = 0;

                        // Walks colours in order and gives each free one to the next computer
                        // player; player-- makes the same player try the next colour when one is
                        // taken. With humans holding colours 0 and 2, player 2 gets 1, colour 2 is
                        // skipped, and player 3 gets 3.
                        for (int player = turnIndex; player < 4; player++)
                        {
                            if (!pickedColors[slot])
                            {
                                ballColors[player] = slot;
                            }
                            else
                            {
                                player--;
                            }

                            slot = (slot + 1) % 4;
                        }

                        // resetRound sets track 0 and zeroes all scores before the first load.
                        resetRound();
                        changeGameState(31);
                    }
                }

                if ((inputFlags & 0x2000000) != 0)
                {
                    changeGameState(8);
                }

                super.menuMode.logicUpdate(ms, frameTime);

                inputFlags = 0;
                return;

            case 11:
                onFrameTick(ms, frameTime);
                if ((inputFlags & 0x1000000) != 0 || (inputFlags & 0x400) != 0)
                {
                    // The track menu's item index is the track number 0..8.
                    DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_SELECTED_TRACK] = MicroUI.selectedIndex;

                    turnIndex = 0;

                    randomSeed = (randomSeed + 1) * -1644122275;
                    // Shifting right before Math.abs keeps the value away from Integer.MIN_VALUE,
                    // so the colour index is always 0..3.
                    ballColors[0] = Math.abs(randomSeed >> 1) % 4;

                    changeGameState(31);
                }

                if ((inputFlags & 0x2000000) != 0)
                {
                    changeGameState(10);
                }

                super.menuMode.logicUpdate(ms, frameTime);

                inputFlags = 0;
                return;

            case 12:
                onFrameTick(ms, frameTime);

                // FIRE advances only once pollTextbox reports the text finished; the OK command
                // advances at once.
                if ((pollTextbox() && ((inputFlags & 0x400) != 0)) || ((inputFlags & 0x1000000) != 0))
                {
                    changeGameState(13);
                }

                inputFlags = 0;
                return;


            case 13:

                onFrameTick(ms, frameTime);

                if ((pollTextbox() && ((inputFlags & 0x400) != 0)) || ((inputFlags & 0x1000000) != 0))
                {
                    changeGameState(14);
                }

                inputFlags = 0;
                return;

            case 14:
            case 21:
            case 24:
            {
                // sm_vars[5] is the engine clock, kept within frameTime - 400 and frameTime + 40
                // so a stall runs at most ten catch-up steps. For example, frameTime 1000 with the
                // clock at 500 is raised to 600 and then stepped ten times to 1000.
                if (DCMiniGolfLasVegas.sm_vars[5] < (frameTime - 400))
                {
                    DCMiniGolfLasVegas.sm_vars[5] = (frameTime - 400);
                }

                if (DCMiniGolfLasVegas.sm_vars[5] > (frameTime + 40))
                {
                    DCMiniGolfLasVegas.sm_vars[5] = (frameTime + 40);
                }

                // Each pass hands the engine exactly 40 units, however long the frame was.
                while (DCMiniGolfLasVegas.sm_vars[5] < frameTime)
                {
                    DCMiniGolfLasVegas.sm_vars[5] += 40;

                    // Result 11 ends the hole; any other result keeps stepping.
                    if (gameEngine.update(inputFlags, 40) != 11)
                    {
                        continue;
                    }

                    CourseView.reset();

                    inputFlags = 0;

                    // State 14 is a regular hole and goes to its result text (15); state 21 is the
                    // bonus track and ends the round here; state 24 goes to 26.
                    if (DCMiniGolfLasVegas.sm_gameState == 14)
                    {
                        changeGameState(15);
                    }
                    else if (DCMiniGolfLasVegas.sm_gameState == 21)
                    {
                        // The bonus score is added straight to the total, without endTurn.
                        roundScores[turnIndex] = CourseView.vars[30];
                        totalScores[turnIndex] += roundScores[turnIndex];

                        DCMiniGolfLasVegas.sm_vars[12] = DCMiniGolfLasVegas.VAR_FALSE;

                        // A score is submitted only without the cheat and when gameplayMode
                        // exists; a result of 1 sets sm_vars[12], which state 22 uses to add a
                        // message.
                        if (
                                DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_CHEAT_ON] == DCMiniGolfLasVegas.VAR_FALSE
                                        &&
                                        super.gameplayMode != null && super.gameplayMode.submitScore(DCMiniGolfLasVegas.sm_vars[7], new int[]{totalScores[turnIndex]}, null) == 1)
                        {
                            DCMiniGolfLasVegas.sm_vars[12] = DCMiniGolfLasVegas.VAR_TRUE;
                        }

                        changeGameState(22);
                    }
                    else
                    {
                        changeGameState(26);
                    }

                    // break leaves the stepping loop right after the state change, so no more
                    // steps run for the finished hole.
                    break;
                }

                // Back during play only raises paused; the next logicUpdate saves and opens the
                // pause menu.
                if ((inputFlags & 0x2000000) != 0)
                {
                    // Pause game
                    DCMiniGolfLasVegas.paused = true;

                    return;
                }
                break;
            }

            case 15:

                onFrameTick(ms, frameTime);

                if ((pollTextbox() && ((inputFlags & 0x400) != 0)) || ((inputFlags & 0x1000000) != 0))
                {
                    endTurn();
                }

                inputFlags = 0;
                return;

            case 16:
            {
                onFrameTick(ms, frameTime);

                // 0x1000400 tests the OK-command bit and the FIRE bit together.
                if ((inputFlags & 0x1000400) != 0)
                {
                    // With gameMode below 1, finishing the track whose index equals the
                    // application property "Stage" ends play: the save is cleared, the toolkit
                    // menu is entered and UnlockScreen handles request 200.
                    if (
                            (UnlockScreen.gameMode < 1)
                                    &&
                                    (
                                            DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_SELECTED_TRACK]
                                                    ==
                                                    Integer.parseInt(getAppProperty("Stage"))
                                    )
                            )
                    {
                        DCMiniGolfLasVegas.sm_vars[22] = DCMiniGolfLasVegas.VAR_FALSE;
                        saveGame();

                        changeGameState(GS_TOOLKIT_MENU);
                        modeRequest = 1;

                        UnlockScreen.instance.handleRequest(200);
                        return;
                    }

                    inputFlags = 0;

                    // Prepare for the next hole
                    DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_SELECTED_TRACK]++;
                    turnIndex = 0;
                    // Round scores restart at zero for the next hole; totals carry over.
                    roundScores = new int[4];

                    // Finishing track 8 makes the track 9, past LAST_TRACK, so the final results
                    // follow.
                    if (DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_SELECTED_TRACK] > DCMiniGolfLasVegas.LAST_TRACK)
                    {
                        changeGameState(17);
                    }
                    else
                    {
                        changeGameState(31);
                    }
                }

                // Up and down scroll the table: sm_vars[19] is the first visible row, kept within
                // 0..4 - sm_vars[20] so the visible rows stay within the four players.
                if ((inputFlags & 0x10) != 0 && DCMiniGolfLasVegas.sm_vars[19] > 0)
                {
                    DCMiniGolfLasVegas.sm_vars[19]--;
                }

                if ((inputFlags & 0x20) != 0 && DCMiniGolfLasVegas.sm_vars[19] < 4 - DCMiniGolfLasVegas.sm_vars[20])
                {
                    DCMiniGolfLasVegas.sm_vars[19]++;
                }

                inputFlags = 0;
                return;
            }

            case 17:
                onFrameTick(ms, frameTime);

                if ((pollTextbox() && ((inputFlags & 0x400) != 0)) || ((inputFlags & 0x1000000) != 0))
                {
                    // The bonus track is offered only when the top two totals differ and the
                    // leader is a human (index below the human count); a tie or a computer winner
                    // ends the game and clears the save.
                    if (
                            totalScores[rankOrder[0]] != totalScores[rankOrder[1]]
                                    &&
                                    rankOrder[0] < DCMiniGolfLasVegas.sm_vars[9]
                            )
                    {
                        // The winner becomes the current player, so the bonus track loads with
                        // their ball.
                        turnIndex = rankOrder[0];
                        changeGameState(18);
                    }
                    else
                    {
                        DCMiniGolfLasVegas.sm_vars[22] = DCMiniGolfLasVegas.VAR_FALSE;
                        saveGame();

                        changeGameState(GS_TOOLKIT_MENU);
                        modeRequest = 1;
                    }
                }

                inputFlags = 0;
                return;

            case 18:
                onFrameTick(ms, frameTime);

                if ((pollTextbox() && ((inputFlags & 0x400) != 0)) || ((inputFlags & 0x1000000) != 0))
                {
                    DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_SELECTED_TRACK] = DCMiniGolfLasVegas.BONUS_TRACK;
                    // Loading with track 9 gives engine level 10 × course + 9.
                    changeGameState(31);
                }

                inputFlags = 0;
                return;

            case 19:
                onFrameTick(ms, frameTime);

                if ((pollTextbox() && ((inputFlags & 0x400) != 0)) || ((inputFlags & 0x1000000) != 0))
                {
                    changeGameState(20);
                }

                inputFlags = 0;
                return;

            case 20:
                onFrameTick(ms, frameTime);

                if ((pollTextbox() && ((inputFlags & 0x400) != 0)) || ((inputFlags & 0x1000000) != 0))
                {
                    changeGameState(21);
                }

                inputFlags = 0;
                return;

            case 22:
                onFrameTick(ms, frameTime);

                if ((pollTextbox() && ((inputFlags & 0x400) != 0)) || ((inputFlags & 0x1000000) != 0))
                {
                    // The finished game's save is cleared before the final screen (23).
                    DCMiniGolfLasVegas.sm_vars[22] = DCMiniGolfLasVegas.VAR_FALSE;
                    saveGame();

                    changeGameState(23);
                    return;
                }

                break;

            case 23:
                onFrameTick(ms, frameTime);

                if ((inputFlags & 0x1000400) != 0)
                {
                    changeGameState(GS_TOOLKIT_MENU);
                    modeRequest = 1;
                }

                inputFlags = 0;
                return;

            case 25:
                onFrameTick(ms, frameTime);

                if ((pollTextbox() && ((inputFlags & 0x400) != 0)) || ((inputFlags & 0x1000000) != 0))
                {
                    changeGameState(24);
                }

                inputFlags = 0;
                return;

            case 26:
                if ((pollTextbox() && ((inputFlags & 0x400) != 0)) || ((inputFlags & 0x1000000) != 0))
                {
                    changeGameState(11);
                }

                inputFlags = 0;
                return;

            // Game paused
            case 27:
                onFrameTick(ms, frameTime);

                if ((inputFlags & 0x1000000) != 0 || (inputFlags & 0x400) != 0)
                {
                    switch (MicroUI.selectedIndex)
                    {
                        case 0:
                            // Resume the running hole
                            if (DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_SELECTED_TRACK] == DCMiniGolfLasVegas.BONUS_TRACK)
                            {
                                // The bonus track resumes in state 21, any other track in state
                                // 14.
                                changeGameState(21);
                                break;
                            }

                            changeGameState(14);
                            break;

                        case 1:
                            changeGameState(GS_TOOLKIT_MENU);
                            modeRequest = 1;
                            break;

                        default:
                            break;
                    }
                }

                super.menuMode.logicUpdate(ms, frameTime);

                inputFlags = 0;
                return;

            case 28:
                onFrameTick(ms, frameTime);

                if ((inputFlags & 0x1000000) != 0 ||
                        (inputFlags & 0x400) != 0)
                {
                    switch (MicroUI.selectedIndex)
                    {
                        // Item 0 resumes state 24, item 1 reloads the track through state 31, item
                        // 2 leaves to the toolkit menu.
                        case 0:
                            changeGameState(24);
                            break;

                        case 1:
                            changeGameState(31);
                            break;

                        case 2:
                            changeGameState(GS_TOOLKIT_MENU);
                            modeRequest = 1;
                            break;

                        default:
                            break;
                    }
                }

                super.menuMode.logicUpdate(ms, frameTime);

                inputFlags = 0;
                return;

            case 30:
                onFrameTick(ms, frameTime);

                if ((pollTextbox() && ((inputFlags & 0x400) != 0)) || ((inputFlags & 0x1000000) != 0))
                {
                    changeGameState(5);
                }

                inputFlags = 0;
                return;

            case 31:
            {
                // Show loading status
                updateLoading(1);

                // On failure initTrack has already switched to the toolkit menu; the engine is
                // reset and the frame ends.
                if (!initTrack())
                {
                    CourseView.reset();

                    inputFlags = 0;
                    return;
                }

                if (DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_SELECTED_TRACK] == DCMiniGolfLasVegas.BONUS_TRACK)
                {
                    CourseView.vars[9] = 3;
                }

                // sm_vars[6] = 1 shows text 25 and then plays state 24. The bonus track shows the
                // player text (19) only with more than one human, then 20 and 21; a regular hole
                // does the same with 12, 13 and 14.
                if (DCMiniGolfLasVegas.sm_vars[6] == 1)
                {
                    changeGameState(25);
                }
                else if (DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_SELECTED_TRACK] == DCMiniGolfLasVegas.BONUS_TRACK)
                {
                    if (DCMiniGolfLasVegas.sm_vars[9] <= 1)
                    {
                        changeGameState(20);
                    }
                    else
                    {
                        changeGameState(19);
                    }
                }
                else
                {
                    if (DCMiniGolfLasVegas.sm_vars[9] <= 1)
                    {
                        changeGameState(13);
                    }
                    else
                    {
                        changeGameState(12);
                    }
                }

                // Input is cleared, then one engine step with no input runs so the loaded hole is
                // painted behind the first text box.
                inputFlags = 0;

                // Show first frame
                gameEngine.update(inputFlags, 40);

                return;
            }

            case 32:
            {
                updateLoading(1);

                // The first read restores course, track, colours and turn, so initTrack loads the
                // saved hole for the saved player.
                loadGame();

                // If a pause arrives while loading, the state stays 32 and the next frame tries
                // again.
                if (!updateLoading(2))
                {
                    return;
                }

                if (!initTrack())
                {
                    CourseView.reset();

                    inputFlags = 0;
                    return;
                }

                // Restore the saved game state
                loadGame();

                // Only game states 12..26, read into slot 23 by loadGame, are entered from a save.
                if (DCMiniGolfLasVegas.sm_vars[23] >= 12 && DCMiniGolfLasVegas.sm_vars[23] <= 26)
                {
                    changeGameState(DCMiniGolfLasVegas.sm_vars[23]);
                }

                inputFlags = 0;

                gameEngine.update(inputFlags, 40);

                return;
            }

            case 41:
                return;

            default:

                // Unlisted states only advance the animation timers.
                onFrameTick(ms, frameTime);

                break;
        }
    }

    public final void paintSunburst(Graphics graphics)
    {
        // Background
        graphics.setColor(0x7A1010);
        graphics.fillRect(0, 0, DCMiniGolfLasVegas.sm_screenWidth, DCMiniGolfLasVegas.sm_screenHeight);

        // Pinwheel
        int theta = 0;

        graphics.setColor(0xFF8900);
        for (int i = 0; i < 3; i++)
        {
            // Each of the three beams turns at its own speed, (i + 1) × frameTime / 8, with a
            // 16-step phase offset; table indices are masked to 0..1023.
            theta = (((i + 1) * frameTime) >>> 3) + (i << 4);
            int width = (DCMiniGolfLasVegas.sm_screenWidth >> 4) + (i << 2);

            int x0 = (((CourseView.cosineTable[(theta) & 0x3ff] * DCMiniGolfLasVegas.sm_screenWidth) >> 11) + (DCMiniGolfLasVegas.sm_screenWidth >> 1));
            int x1 = x0 - width;
            int x2 = x0 + width;

            // The apex x is then replaced by a fixed point at 2/6, 3/6 or 4/6 of the width, so
            // only the top edge sweeps; the apex sits a quarter of the screen height below the
            // bottom.
            x0 = (i + 2) * DCMiniGolfLasVegas.sm_screenWidth / 6;

            graphics.fillTriangle(x1, 0, x2, 0, x0, (DCMiniGolfLasVegas.sm_screenHeight * 5) / 4);
        }

        // Lines

        int t = frameTime >>> 2;

        graphics.setColor(0xBD2F00);

        for (int layer = 0; layer < 2; layer++)
        {
            // The centre of each line fan drifts with t; the second layer uses an index 512 lower.
            int x0 = (DCMiniGolfLasVegas.sm_screenWidth >> 1) + (((CourseView.cosineTable[(t) & 0x3ff] * DCMiniGolfLasVegas.sm_screenWidth) >> 14));
            // Index 256 - t reads the table a quarter of the 1024-step range away from t, giving
            // the second coordinate of the drift.
            int y0 = (DCMiniGolfLasVegas.sm_screenHeight >> 1) + (((CourseView.cosineTable[(256 - t) & 0x3ff] * DCMiniGolfLasVegas.sm_screenWidth) >> 14));

            t -= 512;

            for (int i = 0; i < 32; i++)
            {
                theta = ((i << 4) + (frameTime >> 7));
                int dx = ((CourseView.cosineTable[(theta) & 0x3ff] * DCMiniGolfLasVegas.sm_screenWidth) >> 10);
                int dy = ((CourseView.cosineTable[(256 - theta) & 0x3ff] * DCMiniGolfLasVegas.sm_screenWidth) >> 10);
                graphics.drawLine(x0 - dx, y0 - dy, x0 + dx, y0 + dy);
            }
        }

        // The logo base alternates between logoImages[2] and [1] every 256 units of frameTime;
        // logoImages[0] is drawn over it.
        Image logo = logoImages[1];

        if ((frameTime & 0x100) == 0)
        {
            logo = logoImages[2];
        }

        // Draw logo
        graphics.drawImage(logo, DCMiniGolfLasVegas.sm_screenWidth >> 1, DCMiniGolfLasVegas.sm_screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
        graphics.drawImage(logoImages[0], DCMiniGolfLasVegas.sm_screenWidth >> 1, DCMiniGolfLasVegas.sm_screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);

        drawSymbols(graphics);
    }

    private void drawSymbols(Graphics graphics)
    {

        // Used only for its size: the offsets below keep each symbol within half this image's
        // width and height of the screen centre.
        Image suits = CourseView.getImage(-2147483641, 0);

        // Symbols
        for (int i = 0; i < 2; i++)
        {
            // step changes every 128 units, and the second symbol runs eight steps ahead of the
            // first.
            int step = (frameTime >>> 7) + (i << 3);

            // frame cycles through three images and spot changes every third step, so a symbol
            // plays its three frames in one place and then jumps. Step 7 gives frame 1 at spot 2.
            int frame = step % 3;
            int spot = step / 3;
            // The spot is scrambled with the random generator's multiplier; >>> keeps it
            // non-negative so % yields 0 to width - 1, and then half the width is subtracted.
            int xoff = (((spot * -1644122275) >>> 2) % suits.getWidth()) - (suits.getWidth() >> 1);
            int yoff = (((spot * -1644122275) >>> 4) % suits.getHeight()) - (suits.getHeight() >> 1);

            graphics.drawImage(CourseView.getImage((-2147483459 + frame), 0), (DCMiniGolfLasVegas.sm_screenWidth >> 1) + xoff, (DCMiniGolfLasVegas.sm_screenHeight >> 1) + yoff, Graphics.VCENTER | Graphics.HCENTER);
        }

    }

    public void doDraw(Graphics graphics, boolean forcedRepaint)
    {

        // Menu states draw the background and menu through drawOverlay; paintTitleBar runs last so
        // the title bar covers the top of whatever was drawn.
        switch (DCMiniGolfLasVegas.sm_gameState)
        {
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 27:
            case 28:
                drawOverlay(graphics);
                paintTitleBar(graphics);
                return;

            // Text states draw the hole first and the text box over it.
            case 12:
            case 13:
            case 15:
            case 19:
            case 20:
            case 25:
            case 26:
                gameEngine.paint(graphics);
                drawTextbox(graphics);
                return;

            case 14:
            case 21:
            case 24:
                gameEngine.paint(graphics);
                return;

            case 16:

                paintScoreTable(graphics);
                return;

            case 17:
            case 18:
            case 22:
            case 30:
            case 41:
                drawOverlay(graphics);
                drawTextbox(graphics);
                paintTitleBar(graphics);
                return;

            case 23:
            {
                drawOverlay(graphics);

                // The logo is centred half a banner height below the middle of the screen.
                int y = (DCMiniGolfLasVegas.sm_screenHeight >> 1) + (hudImages[1].getHeight() >> 1);

                Image logo = logoImages[1];

                if ((frameTime & 0x100) == 0)
                {
                    logo = logoImages[2];
                }

                graphics.drawImage(logo, DCMiniGolfLasVegas.sm_screenWidth >> 1, y, Graphics.VCENTER | Graphics.HCENTER);

                // flash alternates 0 and 1 every 256 units, switching between two ball image ids 4
                // apart.
                int flash = (frameTime >> 8) & 0x01;
                int ballImageId = -2147483627 + ballColors[turnIndex];
                int offset = CourseView.getImage(ballImageId, 0).getHeight() >> 2;

                graphics.drawImage(
                        CourseView.getImage(ballImageId + (flash * 4), 0),
                        DCMiniGolfLasVegas.sm_screenWidth >> 1,
                        y + offset,
                        (Graphics.BOTTOM | Graphics.HCENTER));

                drawSymbols(graphics);
                paintTitleBar(graphics);
                return;
            }

            // Loading states draw the background and the progress bar, with no title bar.
            case 31:
            case 32:

                drawOverlay(graphics);

                paintLoadingBar(graphics);

                break;

            default:

                break;
        }
    }

    private final int listHeight()
    {

        // For example, a 208-pixel screen, 30-pixel banner and 18-pixel marker give horizon 208 -
        // 30 - 2 - 12 = 164 and a list height of 164 - 15 = 149.
        int horizon = DCMiniGolfLasVegas.sm_screenHeight - hudImages[1].getHeight() - 2 - (2 * scrollBar.getHeight()) / 3;

        return (horizon - (20 - scrollBar.getHeight() / 3 + 1));
    }

    private final void paintScoreTable(Graphics graphics)
    {

        drawOverlay(graphics);
        paintTitleBar(graphics);

        graphics.setFont(DCMiniGolfLasVegas.bodyFont);

        // Each score box holds two text lines plus 4 pixels.
        int boxHeight = ((2 * DCMiniGolfLasVegas.bodyFont.getHeight()) + 4);

        int width = DCMiniGolfLasVegas.sm_screenWidth - 10;
        int rowY = hudImages[1].getHeight() + 2;

        // Scroll marker at the top
        if (DCMiniGolfLasVegas.sm_vars[19] > 0)
        {
            // Clipping to a third of the marker's height shows only its top third above the first
            // row.
            graphics.setClip(0, rowY, DCMiniGolfLasVegas.sm_screenWidth, scrollBar.getHeight() / 3);
            graphics.drawImage(scrollBar, DCMiniGolfLasVegas.sm_screenWidth >> 1, rowY, Graphics.TOP | Graphics.HCENTER);
            graphics.setClip(0, 0, DCMiniGolfLasVegas.sm_screenWidth, DCMiniGolfLasVegas.sm_screenHeight);
        }

        rowY += (3 + scrollBar.getHeight() / 3);

        // Draws sm_vars[20] rows starting at row sm_vars[19]; row i belongs to the player at rank
        // i.
        for (int i = DCMiniGolfLasVegas.sm_vars[19]; i < (DCMiniGolfLasVegas.sm_vars[20] + DCMiniGolfLasVegas.sm_vars[19]); i++)
        {
            // Outline
            graphics.setColor(0x110003);
            graphics.drawRect(3, rowY - 2, width + 4, boxHeight + 4);

            // Human players get the orange and yellow frame, computer players the blue one.
            if (rankOrder[i] < DCMiniGolfLasVegas.sm_vars[9])
            {
                graphics.setColor(0x5E5353);
                graphics.drawRect(2, rowY - 3, width + 4, boxHeight + 4);

                graphics.setColor(0xFFE753);
                graphics.drawRect(3, rowY - 2, width + 2, boxHeight + 2);

                graphics.setColor(0xFF6910);
                graphics.drawRect(4, rowY - 1, width, boxHeight);

                graphics.setColor(0xFF6910);
                graphics.fillRect(5, rowY, width - 1, DCMiniGolfLasVegas.bodyFont.getHeight() + 2);

                graphics.setColor(0xFFE753);
                graphics.fillRect(5, rowY + DCMiniGolfLasVegas.bodyFont.getHeight() + 2, width - 1, DCMiniGolfLasVegas.bodyFont.getHeight() + 1);

                drawShadowText(scoreRows[i][1], (5 + width - 2), rowY + 1, Graphics.TOP | Graphics.RIGHT, 0xFEFEFE, 0x680112, graphics);
                drawShadowText(scoreRows[i][2], (5 + width - 2), rowY + 1 + DCMiniGolfLasVegas.bodyFont.getHeight() + 2, Graphics.TOP | Graphics.RIGHT, 0xFEFEFE, 0x680112, graphics);
                drawShadowText(scoreRows[i][0], 7, rowY + 1 + DCMiniGolfLasVegas.bodyFont.getHeight() + 2, Graphics.TOP | Graphics.LEFT, 0xFEFEFE, 0x680112, graphics);
            }
            else
            {
                // Outline
                graphics.setColor(0x5E5353);
                graphics.drawRect(2, rowY - 3, width + 4, boxHeight + 4);

                graphics.setColor(0x9DC9E7);
                graphics.drawRect(3, rowY - 2, width + 2, boxHeight + 2);

                graphics.setColor(0x407B94);
                graphics.drawRect(4, rowY - 1, width, boxHeight);

                graphics.setColor(0x407B94);
                graphics.fillRect(5, rowY, width - 1, DCMiniGolfLasVegas.bodyFont.getHeight() + 2);

                graphics.setColor(0x9DC9E7);
                graphics.fillRect(5, rowY + DCMiniGolfLasVegas.bodyFont.getHeight() + 2, width - 1, DCMiniGolfLasVegas.bodyFont.getHeight() + 1);

                drawShadowText(scoreRows[i][1], (5 + width - 2), rowY + 1, Graphics.TOP | Graphics.RIGHT, 0xFEFEFE, 0x001A25, graphics);
                drawShadowText(scoreRows[i][2], (5 + width - 2), rowY + 1 + DCMiniGolfLasVegas.bodyFont.getHeight() + 2, Graphics.TOP | Graphics.RIGHT, 0xFEFEFE, 0x001A25, graphics);
                drawShadowText(scoreRows[i][0], 7, rowY + 1 + DCMiniGolfLasVegas.bodyFont.getHeight() + 2, Graphics.TOP | Graphics.LEFT, 0xFEFEFE, 0x001A25, graphics);
            }

            // The ball is clipped to the header strip, to 80% of its width and shifted left by a
            // tenth, with a vertical crop per colour given in 59ths of its height.
            int ball = ballColors[rankOrder[i]];
            Image ballImage = ballImages[ball];
            int cropY = 0;

            if (ball == 0)
            {
                cropY = (ballImage.getHeight() * 23) / 59;
            }

            if (ball == 2)
            {
                cropY = (ballImage.getHeight() * 23) / 59;
            }

            if (ball == 1)
            {
                cropY = (ballImage.getHeight() * 16) / 59;
            }

            if (ball == 3)
            {
                cropY = (ballImage.getHeight() * 20) / 59;
            }

            graphics.setClip(5, rowY, (ballImage.getWidth() * 8) / 10, DCMiniGolfLasVegas.bodyFont.getHeight() + 2);
            graphics.drawImage(ballImage, 5 - (ballImage.getWidth() / 10), rowY - cropY, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, DCMiniGolfLasVegas.sm_screenWidth, DCMiniGolfLasVegas.sm_screenHeight);

            // Row pitch is the box height plus 11 pixels plus the spacing sm_vars[21] set in
            // changeGameState(16).
            rowY += (boxHeight + 1 + DCMiniGolfLasVegas.sm_vars[21] + 10);
        }

        // The last row's extra spacing is taken back so the bottom marker sits right under the
        // last box.
        rowY -= DCMiniGolfLasVegas.sm_vars[21];

        // Scroll marker at the bottom
        if ((DCMiniGolfLasVegas.sm_vars[19] + DCMiniGolfLasVegas.sm_vars[20]) < 4)
        {
            // Drawing the image one third higher and clipping to the next third shows its middle
            // third as the bottom marker.
            graphics.setClip(0, rowY, DCMiniGolfLasVegas.sm_screenWidth, scrollBar.getHeight() / 3);
            graphics.drawImage(scrollBar, DCMiniGolfLasVegas.sm_screenWidth >> 1, rowY - (scrollBar.getHeight() / 3), Graphics.TOP | Graphics.HCENTER);
            graphics.setClip(0, 0, DCMiniGolfLasVegas.sm_screenWidth, DCMiniGolfLasVegas.sm_screenHeight);
        }
    }

    public void initTextbox(String text)
    {
        //
        // Lays out the textbox used for messages and instructions.
        //

        // Region
        sm_vars[15] = DCMiniGolfLasVegas.sm_screenWidth - 10;
        // Slots 15..18 hold width, height, x and y; drawTextbox reads them back every frame.
        sm_vars[16] = DCMiniGolfLasVegas.sm_screenHeight - 20 - 8;

        // Textbox
        sm_vars[17] = 5;

        sm_vars[18] = hudImages[1].getHeight() + 4;

        // The top is pushed down by the ball icon's height less 10, leaving room for the icon
        // drawTextbox pins to the box's top-right corner.
        sm_vars[18] += ballImages[0].getHeight() - 10;

        // Height is what remains below the top. With a 208-pixel screen, 30-pixel banner and
        // 24-pixel ball: top 30 + 4 + 14 = 48, height 208 - 28 - 48 = 132.
        sm_vars[16] -= sm_vars[18];

        // MicroUI is reset first, so any menu it held is replaced by the text area.
        MicroUI.reset();

        MicroUI.setupTextArea(
                sm_vars[17],
                sm_vars[18],
                sm_vars[15],
                sm_vars[16],
                0,
                1,
                new int[3]
        );

        // Show message
        MicroUI.setText(text);
    }

    public void drawTextbox(Graphics graphics)
    {
        // Show the textbox
        int x = sm_vars[17];

        int y = sm_vars[18];
        int width = sm_vars[15];
        int height = sm_vars[16];

        graphics.setColor(0x110003);
        graphics.drawRect(x - 2, y - 2, width + 4, height + 4);

        graphics.setColor(0x5E5353);
        graphics.drawRect(x - 3, y - 3, width + 4, height + 4);

        graphics.setColor(0xFFE753);
        graphics.drawRect(x - 2, y - 2, width + 2, height + 2);

        graphics.setColor(0xFF6910);
        graphics.drawRect(x - 1, y - 1, width, height);

        graphics.setColor(0xFEFEFE);
        graphics.fillRect(x, y, width - 1, height - 1);

        MicroUI.scroll(0);
        RecordStorage.ready = true;
        MicroUI.paint(graphics);

        // The current player's ball is anchored bottom-right 8 pixels below the box top, so most
        // of it stands above the box.
        graphics.drawImage(ballImages[ballColors[turnIndex]],
                DCMiniGolfLasVegas.sm_screenWidth - 5 - 3,
                y + 5 + 3,
                Graphics.BOTTOM | Graphics.RIGHT);
    }

    public final boolean pollTextbox()
    {
        // A scroll key zeroes all of inputFlags, so the caller's FIRE test in the same frame sees
        // nothing.
        if ((inputFlags & 0x10) != 0)
        {
            MicroUI.scroll(-1);
            inputFlags = 0;
        }

        if ((inputFlags & 0x20) != 0)
        {
            MicroUI.scroll(1);
            inputFlags = 0;
        }

        // Callers let FIRE close the text only when this reports true.
        return MicroUI.isFinished();
    }

    public static boolean updateLoading(int percentLoaded)
    {
        try
        {
            // Yields to other threads between loading steps.
            Thread.yield();
        }
        catch (Exception init_ex)
        {
        }

        // While paused it reports failure, and initTrack then leaves for the toolkit menu.
        if (DCMiniGolfLasVegas.paused)
        {
            return false;
        }

        // Repaints only when the percentage changes, so repeated calls with the same value do no
        // drawing.
        if (DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_LOADING_PERCENT] != percentLoaded)
        {
            DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_LOADING_PERCENT] = percentLoaded;

            getGameMidlet().doForceRepaint();
        }

        return true;
    }

    private void paintLoadingBar(Graphics graphics)
    {

        // The bar is four fifths of the width, a twentieth of the width tall, and starts a tenth
        // in; e.g. a 176-pixel screen gives a 140 × 8 bar at x 17.
        int width = (4 * DCMiniGolfLasVegas.sm_screenWidth) / 5;
        int barHeight = DCMiniGolfLasVegas.sm_screenWidth / 20;
        int logoY = (DCMiniGolfLasVegas.sm_screenHeight >> 1) + (barHeight << 1);
        int top = logoY + (barHeight << 1);

        // Logo
        graphics.drawImage(logoImages[1], DCMiniGolfLasVegas.sm_screenWidth >> 1, logoY - (logoImages[1].getHeight() >> 1), Graphics.VCENTER | Graphics.HCENTER);
        graphics.drawImage(logoImages[0], DCMiniGolfLasVegas.sm_screenWidth >> 1, logoY - (logoImages[1].getHeight() >> 1), Graphics.VCENTER | Graphics.HCENTER);

        // Progress bar
        int left = DCMiniGolfLasVegas.sm_screenWidth / 10;

        // Border
        graphics.setColor(0x5E5353);
        graphics.drawRect(left - 3, top - 3, width + 6, barHeight + 6);

        graphics.setColor(0xFFE81D);
        graphics.drawRect(left - 2, top - 2, width + 4, barHeight + 4);

        graphics.setColor(0x34030B);
        graphics.drawRect(left - 1, top - 1, width + 2, barHeight + 2);

        graphics.setColor(0x800404);
        graphics.drawRect(left, top, width, barHeight);

        // Background
        graphics.setColor(0x110003);
        graphics.fillRect(left + 1, top + 1, width - 1, barHeight - 1);

        // Below 100 the fill scales with the percentage; e.g. width 140 at 50 percent gives 50 ×
        // 139 / 100 = 69, filled 68 pixels wide. At 100 the full inner width is kept.
        if (DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_LOADING_PERCENT] < 100)
        {
            width = (DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_LOADING_PERCENT] * (width - 1)) / 100;
        }

        graphics.setColor(0xEB1F00);
        graphics.fillRect(left + 1, top + 1, width - 1, barHeight - 1);
    }

    public void keyWasPressed(int keyCode, int gameAction)
    {
        // Keys are ignored while a track loads.
        if (DCMiniGolfLasVegas.sm_gameState == 31)
        {
            return;
        }

        // Digit keys map directly; other keys fall through to their game action. Up and down set a
        // short bit (0x10, 0x20) and a held bit (0x100, 0x200); left and right set 0x40 or 0x80
        // and 0x400000 or 0x800000.
        switch (keyCode)
        {
            case -23:
                break;

            case '*':
                inputFlags |= 0x1000;

                break;

            case '0':
                inputFlags |= 0x800;

                break;

            case '1':
                inputFlags |= 0x1;

                break;

            case '2':
                inputFlags |= 0x10;
                inputFlags |= 0x100;

                break;

            case '3':
                inputFlags |= 0x2;

                break;

            case '4':
                inputFlags |= 0x40;
                inputFlags |= 0x400000;

                break;

            case '5':
                inputFlags |= 0x400;

                break;

            case '6':
                inputFlags |= 0x80;
                inputFlags |= 0x800000;

                break;

            case '7':
                inputFlags |= 0x4;

                break;

            case '8':
                inputFlags |= 0x20;
                inputFlags |= 0x200;

                break;

            case '9':
                inputFlags |= 0x8;

                break;

            default:
                switch (gameAction)
                {
                    case Canvas.UP:
                        // With the modifier set, each direction sets the bit of the matching
                        // corner key instead.
                        if (keyModifier)
                        {
                            inputFlags |= 0x1;
                        }
                        else
                        {
                            inputFlags |= 0x10;
                            inputFlags |= 0x100;
                        }

                        break;

                    case Canvas.LEFT:
                        if (keyModifier)
                        {
                            inputFlags |= 0x4;
                        }
                        else
                        {
                            inputFlags |= 0x40;
                            inputFlags |= 0x400000;
                        }

                        break;

                    case Canvas.RIGHT:
                        if (keyModifier)
                        {
                            inputFlags |= 0x2;
                        }
                        else
                        {
                            inputFlags |= 0x80;
                            inputFlags |= 0x800000;
                        }

                        break;

                    case Canvas.DOWN:
                        if (keyModifier)
                        {
                            inputFlags |= 0x8;
                        }
                        else
                        {
                            inputFlags |= 0x20;
                            inputFlags |= 0x200;
                        }

                        break;

                    case Canvas.FIRE:
                        inputFlags |= 0x400;

                        break;

                    default:
                        break;
                }

                break;
        }

        // Only up and down keys are forwarded to menuMode, and only in menu states.
        if (
                (DCMiniGolfLasVegas.sm_gameState == 5) ||
                        (DCMiniGolfLasVegas.sm_gameState == 6) ||
                        (DCMiniGolfLasVegas.sm_gameState == 10) ||
                        (DCMiniGolfLasVegas.sm_gameState == 11) ||
                        (DCMiniGolfLasVegas.sm_gameState == 8) ||
                        (DCMiniGolfLasVegas.sm_gameState == 9) ||
                        (DCMiniGolfLasVegas.sm_gameState == 27) ||
                        (DCMiniGolfLasVegas.sm_gameState == 28)
                )
        {
            if (
                    keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM8 ||
                            gameAction == Canvas.UP || gameAction == Canvas.DOWN
                    )
            {
                super.menuMode.keyWasPressed(keyCode, gameAction);
            }
        }

        if (DCMiniGolfLasVegas.sm_gameState == 5 && DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_CHEAT_ON] == DCMiniGolfLasVegas.VAR_FALSE)
        {

            // Each key shifts the low four bits of keyCode - '0' into the register, which then
            // holds the last eight presses; key '5' adds nibble 5. A match turns the cheat on,
            // shows state 30 and unlocks all eight courses, which are not written to record "x"
            // while the cheat is on.
            DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_CHEATCODE] <<= 4;
            DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_CHEATCODE] |= (keyCode - '0') & 0x00F;

            if (DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_CHEATCODE] == CHEAT_CODE)
            {
                DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_CHEAT_ON] = DCMiniGolfLasVegas.VAR_TRUE;
                changeGameState(30);
                for (int index = 0; index < 8; index++)
                {
                    unlockedCourses[index] = true;
                }
            }
        }
    }

    public void keyWasRepeated(int keyCode, int gameAction) {}

    public void keyWasReleased(int keyCode, int gameAction)
    {
        // A release clears only the held bit for up and down and the 0x40 or 0x80 bit for left and
        // right; the other bits set on press stay until inputFlags is zeroed.
        switch (keyCode)
        {
            case -23:
                return;

            case '0':
                inputFlags &= ~0x800;

                return;

            case '1':
                inputFlags &= ~0x1;

                return;

            case '2':
                inputFlags &= ~0x100;

                return;

            case '3':
                inputFlags &= ~0x2;

                return;

            case '4':
                inputFlags &= ~0x40;

                return;

            case '5':
                inputFlags &= ~0x400;

                return;

            case '6':
                inputFlags &= ~0x80;

                return;

            case '7':
                inputFlags &= ~0x4;

                return;

            case '8':
                inputFlags &= ~0x200;

                return;

            case '9':
                inputFlags &= ~0x8;

                return;

            default:
                switch (gameAction)
                {
                    case Canvas.UP:
                        if (keyModifier)
                        {
                            // With the modifier set, the release clears the corner-key bit and
                            // turns the modifier off.
                            inputFlags &= ~0x1;
                            keyModifier = false;
                        }
                        else
                        {
                            inputFlags &= ~0x100;
                        }

                        break;

                    case Canvas.LEFT:
                        if (keyModifier)
                        {
                            inputFlags &= ~0x4;
                            keyModifier = false;
                        }
                        else
                        {
                            inputFlags &= ~0x40;
                        }

                        break;

                    case Canvas.RIGHT:
                        if (keyModifier)
                        {
                            inputFlags &= ~0x2;
                            keyModifier = false;
                        }
                        else
                        {
                            inputFlags &= ~0x80;
                        }

                        break;

                    case Canvas.DOWN:
                        if (keyModifier)
                        {
                            inputFlags &= ~0x8;
                            keyModifier = false;
                        }
                        else
                        {
                            inputFlags &= ~0x200;
                        }

                        break;

                    case Canvas.FIRE:
                        inputFlags &= ~0x400;

                        break;

                    default:
                        break;
                }

                return;
        }
    }

    public void pointerWasPressed(int x, int y)
    {
        // Do nothing...
    }

    public void pointerWasReleased(int x, int y)
    {
        // Do nothing...
    }

    public void pointerWasDragged(int direction, int x, int y)
    {
        // Do nothing...
    }

    public void doCommandAction(Command command)
    {

        // Commands are ignored while a track loads, as keys are.
        if (DCMiniGolfLasVegas.sm_gameState == 31)
        {
            return;
        }

        // OK-type commands set 0x1000000 and back-type commands set 0x2000000; commands[6] sets
        // neither.
        if ((command == commands[1]) ||
                (command == commands[4]) ||
                (command == commands[2]) ||
                (command == commands[7]))
        {

            inputFlags |= 0x1000000;
        }

        if (command == commands[0] ||
                command == commands[3] ||
                command == commands[5])
        {

            inputFlags |= 0x2000000;
        }

    }

    public final void onFrameTick(int ms, int frameTime)
    {
        // Frame time
        this.frameTime = frameTime;

        // Animation
        animTime += ms;

        // Same readiness flag that drawTextbox sets and drawOverlay clears to skip a frame.
        RecordStorage.ready = true;

        // Background
        int step = Math.min(99, ms);

        // Capping ms at 99 per tick stops a stall from jumping the background far ahead. Each
        // pattern lasts 35000 units, and the twelve patterns then repeat.
        backgroundPhase += step;

        if (backgroundPhase > 35000)
        {
            backgroundPhase -= 35000;
            backgroundPattern++;
            backgroundPattern %= 12;
        }
    }

    /**
     * In the toolkit menu, a change of display mode skips one frame of drawing and clears
     * RecordStorage.ready. The key packs RecordStorage.getScreen() into the high 16 bits and
     * MicroUI.mode into the low bits.
     */
    public final void drawOverlay(Graphics graphics)
    {

        if (
                (DCMiniGolfLasVegas.sm_gameState == GS_TOOLKIT_MENU) &&
                        (lastDisplayKey != (((RecordStorage.getScreen() << 16) | MicroUI.mode)))
                )
        {
            // Allow another frame to pass
            lastDisplayKey = ((RecordStorage.getScreen() << 16) | MicroUI.mode);
            RecordStorage.ready = false;
            return;
        }

        // Outside the toolkit menu the key is still kept current, so entering it with an unchanged
        // screen and mode draws at once.
        lastDisplayKey = ((RecordStorage.getScreen() << 16) | MicroUI.mode);

        // Background
        if (MicroUI.mode == 2)
        {
            // Mode 2 gets a plain dark fill instead of the tiled background.
            graphics.setColor(0x180808);
            graphics.fillRect(0, 0, DCMiniGolfLasVegas.sm_screenWidth, DCMiniGolfLasVegas.sm_screenHeight);
        }
        else
        {
            paintTiledBackground(graphics);
        }

        if (MicroUI.mode == 1)
        {
            paintTitleBar(graphics);
            paintMenuList(graphics);
        }

        if (MicroUI.mode == 2)
        {
            paintTitleBar(graphics);
            graphics.setClip(0, 0, DCMiniGolfLasVegas.sm_screenWidth, DCMiniGolfLasVegas.sm_screenHeight);
        }
    }

    private void paintTiledBackground(Graphics graphics)
    {
        // Tiled animated background
        graphics.setColor(0x02020D);
        graphics.fillRect(0, 0, DCMiniGolfLasVegas.sm_screenWidth, DCMiniGolfLasVegas.sm_screenHeight);
        // The grid is centred and four tiles wider and taller than the screen, so shifting it by
        // up to one tile never exposes an edge.
        int openX = (DCMiniGolfLasVegas.sm_screenWidth - (tilesAcross * backgroundTiles[0].getWidth())) / 2;
        int openY = (DCMiniGolfLasVegas.sm_screenHeight - (tilesDown * backgroundTiles[0].getHeight())) / 2;

        // Patterns 1, 7, 3 and 11 also scroll the grid by up to one tile, a pixel per 100 phase
        // units; pattern 5 scrolls diagonally at twice that rate.
        if (backgroundPattern == 1)
        {
            openX -= ((backgroundPhase / 100) % backgroundTiles[0].getWidth());
        }
        else if (backgroundPattern == 7)
        {
            openX += ((backgroundPhase / 100) % backgroundTiles[0].getWidth());
        }
        else if (backgroundPattern == 3)
        {
            openY += ((backgroundPhase / 100) % backgroundTiles[0].getHeight());
        }
        else if (backgroundPattern == 11)
        {
            openY -= ((backgroundPhase / 100) % backgroundTiles[0].getHeight());
        }
        else if (backgroundPattern == 5)
        {
            openX -= ((backgroundPhase / 100) * 2 % backgroundTiles[0].getWidth());
            openY -= ((backgroundPhase / 100) * 2 % backgroundTiles[0].getHeight());
        }

        for (int x = 0; x < tilesAcross; x++)
        {
            int offset_y = openY;

            for (int y = 0; y < tilesDown; y++)
            {
                // Each pattern delays a tile's animation by 500 units per step of some distance,
                // so the animation spreads as a wave: Chebyshev distance from the centre for 10,
                // Manhattan for 0, forms measured from the edges for 4 and 8, columns for 1 and 7,
                // rows for 3 and 11, diagonals for 5.
                int time = 0;

                if (backgroundPattern == 10)
                {
                    int delta = Math.max(Math.abs((tilesAcross / 2) - x), Math.abs((tilesDown / 2) - y));
                    time = (backgroundPhase - (delta * 500));
                }
                else if (backgroundPattern == 4)
                {
                    int delta = Math.max((tilesAcross / 2) - Math.abs((tilesAcross / 2) - x),
                            (tilesDown / 2) - Math.abs((tilesDown / 2) - y));
                    time = (backgroundPhase - (delta * 500));
                }
                else if (backgroundPattern == 0)
                {
                    int delta = Math.abs((tilesAcross / 2) - x) + Math.abs((tilesDown / 2) - y);
                    time = (backgroundPhase - (delta * 500));
                }
                else if (backgroundPattern == 8)
                {
                    int delta = (tilesAcross / 2) + (tilesDown / 2) - Math.abs((tilesAcross / 2) - x) - Math.abs((tilesDown / 2) - y);
                    time = (backgroundPhase - (delta * 500));
                }
                else if (backgroundPattern == 1)
                {
                    time = (backgroundPhase - (x * 500));
                }
                else if (backgroundPattern == 7)
                {
                    int delta = tilesAcross - x;
                    time = (backgroundPhase - (delta * 500));
                }
                else if (backgroundPattern == 3)
                {
                    int delta = tilesDown - y;
                    time = (backgroundPhase - (delta * 500));
                }
                else if (backgroundPattern == 11)
                {
                    time = (backgroundPhase - (y * 500));
                }
                else if (backgroundPattern == 5)
                {
                    time = (backgroundPhase - ((y + x) * 500));
                }
                else if (backgroundPattern == 9)
                {
                    // Tiles with |y0| greater than |x0| keep time 0 and stay idle; the others get
                    // a spiral-like order, each step a fifth of 500 units.
                    int delta = 0;
                    int x0 = -tilesAcross / 2 + x;
                    int y0 = -tilesDown / 2 + y;

                    // Spiral order
                    if ((Math.abs(x0) >= Math.abs(y0)))
                    {
                        if (x0 < 0)
                        {
                            delta = (-x0 * 2) * (-x0 * 2 - 1) - x0 + y0 - 1;
                        }
                        else if (x0 > 0)
                        {
                            delta = ((x0 * 2 + 1) * (x0 * 2)) + x0 - y0;
                        }

                        time = (backgroundPhase - (((delta + 1) * 500) / 5));
                    }
                }
                else if (backgroundPattern == 6)
                {
                    // Pattern 6 draws a fresh random delay, 0..11 × 2500, for every tile on every
                    // paint, advancing the shared randomSeed.
                    randomSeed = (randomSeed + 1) * -1644122275;
                    time = (backgroundPhase - ((randomSeed >>> 10) % 12 * 500 * 5));
                }
                else if (backgroundPattern == 2)
                {
                    int delta;
                    int xOffset = y * tilesAcross;

                    // Pattern 2 snakes row by row, reversing direction on odd rows.
                    if ((y % 2) == 0)
                    {
                        delta = xOffset + x;
                    }
                    else
                    {
                        delta = xOffset + (tilesAcross - x);
                    }

                    time = (backgroundPhase - ((delta * 500) / 5));
                }

                int frame = 0;
                int tile = 0;

                // Outside 0 < time < 30000 a tile shows the idle image 0.
                if ((time <= 0) || (time >= 30000))
                {
                    tile = 0;
                    frame = 0;
                }
                else
                {
                    // tile picks one of four image sets, changing every 2500 units; within each
                    // 1250-unit cycle the image is 1 below 300, 2 below 400, 3 below 500, 2 again
                    // below 700 for patterns 2 and 9, then idle. For time 5300: set 2, cycle
                    // position 300, image 2, index 2 × 3 + 2 = 8.
                    tile = (time / 2500) % 4;
                    frame = time % 1250;

                    if (frame < 300)
                    {
                        frame = 1;
                    }
                    else if (frame < 400)
                    {
                        frame = 2;
                    }
                    else if (frame < 500)
                    {
                        frame = 3;
                    }
                    else if (frame < 700 && (backgroundPattern == 2 || backgroundPattern == 9))
                    {
                        frame = 2;
                    }
                    else
                    {
                        frame = 0;
                        tile = 0;
                    }
                }

                // 3 × tile + frame is 0 for the idle image or 1..12 for animated ones, within the
                // thirteen tiles.
                graphics.drawImage(backgroundTiles[(tile * 3) + frame], openX, offset_y, Graphics.TOP | Graphics.LEFT);

                offset_y += backgroundTiles[0].getHeight();
            }

            openX += backgroundTiles[0].getWidth();
        }
    }

    private final void resetRound()
    {
        // Starts a game at track 0 with all scores zero and player 0 to play.
        DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_SELECTED_TRACK] = 0;
        roundScores = new int[4];
        totalScores = new int[4];
        turnIndex = 0;
    }

    public boolean initTrack()
    {
        // Show loading status
        if (!DCMiniGolfLasVegas.updateLoading(1))
        {
            // Each failure leaves for the toolkit menu and queues the menu key; callers only reset
            // the engine and end the frame.
            changeGameState(GS_TOOLKIT_MENU);

            modeRequest = 1;

            return false;
        }

        ResourceReader.closeResources();

        // The engine loads level 10 × course + track with the current player's ball colour; e.g.
        // course 2, track 4 gives level 24.
        if (!gameEngine.load((DCMiniGolfLasVegas.TRACKS_PER_COURSE * DCMiniGolfLasVegas.sm_vars[7]) + DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_SELECTED_TRACK], ballColors[turnIndex]))
        {
            changeGameState(GS_TOOLKIT_MENU);

            modeRequest = 1;

            return false;
        }

        // Show loading status
        if (!DCMiniGolfLasVegas.updateLoading(100))
        {
            changeGameState(GS_TOOLKIT_MENU);

            modeRequest = 1;

            return false;
        }

        return true;
    }

    public final void changeGameState(int gameState)
    {
        skipRightSoftKey = false;

        // skipRightSoftKey holds only for this one transition and is cleared on every other.
        // skipSoftKeys is set but never cleared here.
        if (
                (gameState == GS_TOOLKIT_MENU &&
                        DCMiniGolfLasVegas.sm_gameState == 5) ||
                        (gameState == 4 &&
                                DCMiniGolfLasVegas.sm_gameState == 11)
                )
        {
            skipRightSoftKey = true;
        }

        // Set only on the move from start-up state 2 to the toolkit menu.
        if (
                (gameState == GS_TOOLKIT_MENU &&
                        DCMiniGolfLasVegas.sm_gameState == 2)
                )
        {
            skipSoftKeys = true;
        }

        // The old state was read above; from here on the new one is current.
        DCMiniGolfLasVegas.sm_gameState = gameState;

        // Reset input
        inputFlags = 0;

        // Update music
        updateMusic();

        // Each branch prepares the screen for the new state; states without their own branch get a
        // menu from buildMenu.
        switch (gameState)
        {
            case 12:
            case 19:
            {
                // Entering a player's turn text marks the game resumable and saves it.
                DCMiniGolfLasVegas.sm_vars[22] = DCMiniGolfLasVegas.VAR_TRUE;
                saveGame();

                // Text 117 with the 1-based player number serves both as title and as the box
                // text.
                String playername = ResourceReader.readTextArgs(117, new String[]{"" + (turnIndex + 1)});

                titleLines = TextEntryCanvas.wrapText(playername, titleWidth, boldFont);

                initTextbox(playername);
                break;
            }

            case 13:
            case 25:
            {
                String message;

                // Course 0 shows the track's own text (130 + track); other courses pick one of
                // texts 149..156, the >>> 1 keeping the draw non-negative.
                if (DCMiniGolfLasVegas.sm_vars[7] == 0)
                {
                    message = ResourceReader.readText(130 + DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_SELECTED_TRACK]);
                }
                else
                {
                    randomSeed = (randomSeed + 1) * -1644122275;
                    randomSeed = randomSeed >>> 1;
                    message = ResourceReader.readText(149 + (randomSeed % 8));
                }

                initTextbox(message);
                break;
            }

            case 14:
            case 21:
            case 24:
                // Play states have no text box or menu.
                MicroUI.reset();
                break;

            case 15:
            case 26:
            {
                // State 26 ends the single-track flow, so its save is cleared; state 15 saves the
                // hole as resumable.
                if (gameState == 26)
                {
                    DCMiniGolfLasVegas.sm_vars[22] = DCMiniGolfLasVegas.VAR_FALSE;
                    saveGame();
                }
                else
                {
                    DCMiniGolfLasVegas.sm_vars[22] = DCMiniGolfLasVegas.VAR_TRUE;
                    saveGame();
                }

                // The round score is taken from the engine here; totals are added only in
                // endTurn.
                roundScores[turnIndex] = CourseView.vars[30];

                randomSeed = (randomSeed + 1) * -1644122275;

                String prefix;

                // When engine value vars[23] is below vars[22], one of texts 109..111 is chosen at
                // random as a prefix.
                if (CourseView.vars[23] < CourseView.vars[22])
                {
                    prefix = ResourceReader.readText(109 + ((randomSeed >>> 10) % 3)) + " ";
                }
                else
                {
                    prefix = "";
                }

                String message;

                // Text 112 takes one argument; text 113 takes vars[23] and vars[30].
                if (CourseView.vars[23] == 1)
                {
                    message = prefix + ResourceReader.readTextArgs(
                            112,
                            new String[]{"" + CourseView.vars[30]});
                }
                else
                {
                    message = prefix + ResourceReader.readTextArgs(
                            113,
                            new String[]{"" + CourseView.vars[23], "" + CourseView.vars[30]});
                }

                initTextbox(message);

                break;
            }

            case 16:
            {
                // Saved with the flag unchanged, so a resumable game stays resumable while the
                // table shows.
                saveGame();

                titleLines = TextEntryCanvas.wrapText(ResourceReader.readText(114), titleWidth, boldFont);

                // Rows are two font lines plus 5 tall. With list height 149, an 18-pixel marker
                // and a 12-pixel font: (149 - 12) / 29 = 4 rows, count 4, spacing (29 - 16) / 4 =
                // 3.
                int rowHeight = DCMiniGolfLasVegas.bodyFont.getHeight() * 2 + 1 + 4;
                int rows = (listHeight() - 2 * scrollBar.getHeight() / 3) / rowHeight;

                // How many score rows fit on screen
                DCMiniGolfLasVegas.sm_vars[20] = Math.max(Math.min(4, rows), 1);
                DCMiniGolfLasVegas.sm_vars[19] = 0;

                if (rows < 2)
                {
                    // Below two rows no extra spacing is added.
                    DCMiniGolfLasVegas.sm_vars[21] = 0;
                }
                else
                {
                    DCMiniGolfLasVegas.sm_vars[21] = (rowHeight - rows * DCMiniGolfLasVegas.sm_vars[20]) / rows;
                }

                // Row i describes the player at rank i.
                scoreRows = new String[ballColors.length][3];

                for (int i = 0; i < ballColors.length; i++)
                {
                    if (rankOrder[i] < DCMiniGolfLasVegas.sm_vars[9])
                    {
                        // A single human gets an empty argument in text 115, so no number shows.
                        if (DCMiniGolfLasVegas.sm_vars[9] <= 1)
                        {
                            scoreRows[i][0] = (i + 1) + ". " + ResourceReader.readTextArgs(115, new String[]{""});
                        }
                        else
                        {
                            scoreRows[i][0] = (i + 1) + ". " + ResourceReader.readTextArgs(115, new String[]{"" + (rankOrder[i] + 1)});
                        }
                    }
                    else
                    {
                        // Computer players are named by their ball colour, text 89 + colour.
                        scoreRows[i][0] = (i + 1) + ". " + ResourceReader.readText(89 + ballColors[rankOrder[i]]);
                    }

                    scoreRows[i][1] = "+ " + roundScores[rankOrder[i]];
                    scoreRows[i][2] = "" + totalScores[rankOrder[i]];
                }

                break;
            }

            case 17:
            {
                saveGame();

                titleLines = TextEntryCanvas.wrapText(ResourceReader.readText(118), titleWidth, boldFont);

                String winner;

                // A tie for first shows text 119 and names no winner.
                if (totalScores[rankOrder[0]] == totalScores[rankOrder[1]])
                {
                    winner = ResourceReader.readText(119);
                }
                else
                {
                    // turnIndex becomes the winner, so drawTextbox shows their ball.
                    turnIndex = rankOrder[0];

                    if (turnIndex < DCMiniGolfLasVegas.sm_vars[9])
                    {
                        String text = ResourceReader.readText(120) + "\\n";

                        String color = ResourceReader.readText(89 + ballColors[turnIndex]);

                        String name;

                        if (DCMiniGolfLasVegas.sm_vars[9] <= 1)
                        {
                            name = color + " " + ResourceReader.readText(122);
                        }
                        else
                        {
                            name = color + " " + ResourceReader.readTextArgs(123, new String[]{"" + (turnIndex + 1)});
                        }

                        text = text + ResourceReader.readTextArgs(121, new String[]{name});

                        // Give the winner a new course!
                        if (
                                (DCMiniGolfLasVegas.sm_vars[7] < 2)
                                        &&
                                        !unlockedCourses[DCMiniGolfLasVegas.sm_vars[7] + 1]
                                )
                        {
                            // Only courses 1 and 2 can be unlocked this way, the one after the
                            // course just played, and only once.
                            unlockedCourses[DCMiniGolfLasVegas.sm_vars[7] + 1] = true;

                            try
                            {
                                // The record holds all eight flags as VAR_TRUE or VAR_FALSE bytes;
                                // with the cheat on it is not written.
                                if (DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_CHEAT_ON] == DCMiniGolfLasVegas.VAR_FALSE)
                                {
                                    DataOutputStream writer = RecordStorage.openOutputRecord("x");
                                    for (int index = 0; index < 8; index++)
                                    {
                                        writer.writeByte(unlockedCourses[index] ? DCMiniGolfLasVegas.VAR_TRUE : DCMiniGolfLasVegas.VAR_FALSE);
                                    }
                                    RecordStorage.closeStreams();
                                }
                            }
                            catch (Exception e)
                            {
                            }

                            text = text + "\\n\\n" + ResourceReader.readText(129);
                        }

                        winner = text;
                    }
                    else
                    {
                        // A computer winner is named by colour only.
                        String color = ResourceReader.readText(89 + ballColors[rankOrder[0]]);

                        winner = ResourceReader.readTextArgs(121, new String[]{color});
                    }
                }

                initTextbox(winner);

                break;
            }

            case 18:
                titleLines = TextEntryCanvas.wrapText(ResourceReader.readText(124), titleWidth, boldFont);

                initTextbox(ResourceReader.readText(125));

                break;

            case 20:
            {
                String message;

                if (DCMiniGolfLasVegas.sm_vars[7] == 0)
                {
                    message = ResourceReader.readText(139);
                }
                else
                {
                    randomSeed = (randomSeed + 1) * -1644122275;
                    randomSeed = randomSeed >> 1;
                    message = ResourceReader.readText(158 + (randomSeed % 1));
                }

                initTextbox(message);
                break;
            }

            case 22:
            {
                saveGame();

                titleLines = TextEntryCanvas.wrapText(ResourceReader.readText(126), titleWidth, boldFont);

                String message =
                        ResourceReader.readTextArgs(
                                127,
                                new String[]
                                        {
                                                "" + roundScores[turnIndex],
                                                "" + totalScores[turnIndex]
                                        });

                // Text 128 is appended only when the submitted score was accepted and the cheat is
                // off.
                if ((DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_CHEAT_ON] == DCMiniGolfLasVegas.VAR_FALSE) && DCMiniGolfLasVegas.sm_vars[12] == DCMiniGolfLasVegas.VAR_TRUE)
                {
                    message =
                            message +
                                    "\\n" +
                                    ResourceReader.readText(128);
                }

                initTextbox(message);

                break;
            }

            case 23:
                // The final screen's title is wrapped with bodyFont, unlike the other titles.
                titleLines = TextEntryCanvas.wrapText(ResourceReader.readText(120), titleWidth, bodyFont);
                break;

            case 30:
                titleLines = TextEntryCanvas.wrapText(ResourceReader.readText(163), titleWidth, boldFont);

                initTextbox(ResourceReader.readText(164));

                break;

            case 31:
            case 32:

                // Setting the music source to -1 makes updateMusic start the course music
                // afresh even if the same source was playing.
                DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_LOADING_PERCENT] = 0;

                // MicroUI is cleared so no menu or text box is left from the old state.
                MicroUI.reset();

                DCMiniGolfLasVegas.sm_vars[4] = -1;
                updateMusic();

                break;

            case 41:
                titleLines = TextEntryCanvas.wrapText(ResourceReader.readText(161), titleWidth, boldFont);

                initTextbox(ResourceReader.readText(162));

                break;

            default:
                buildMenu();
                break;
        }

        // Soft keys are set after the state's setup, from the new state.
        updateCommands();

        // Reset input
        inputFlags = 0;

        // Entering a play state starts the engine clock at now, so the stepping loop does not
        // catch up on time spent on text screens.
        switch (gameState)
        {
            case 14:
            case 21:
            case 24:
            {
                // Time of last update
                DCMiniGolfLasVegas.sm_vars[5] = frameTime;

                break;
            }

            default:
                break;
        }
    }

    public final void updateCommands()
    {
        // Commands are created once, on the first call; commands[5] has an empty label and is
        // shown with the pause icon during play.
        if (commands == null)
        {
            commands = new Command[8];

            commands[7] = new Command(ResourceReader.readText(36), Command.OK, 1);

            commands[0] = new Command(ResourceReader.readText(16), Command.BACK, 1);

            commands[1] = new Command(ResourceReader.readText(13), Command.OK, 1);

            commands[2] = new Command(ResourceReader.readText(18), Command.OK, 1);

            commands[3] = new Command(ResourceReader.readText(19), Command.BACK, 1);

            commands[4] = new Command(ResourceReader.readText(14), Command.OK, 1);

            commands[6] = new Command(ResourceReader.readText(29), Command.BACK, 1);

            commands[5] = new Command("", Command.BACK, 1);
        }

        // Remove all commands
        for (int i = 0; i < 8; i++)
        {
            // All eight are removed before the state's own set is added, so no soft key survives a
            // state change.
            gameCanvas.removeSoftKey(commands[i]);
        }

        switch (DCMiniGolfLasVegas.sm_gameState)
        {
            case 2:
                gameCanvas.setSoftKey(commands[7], null);
                return;

            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
                gameCanvas.setSoftKey(commands[1], null);
                gameCanvas.setSoftKey(commands[0], null);
                return;

            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 22:
            case 23:
            case 25:
            case 26:
            case 30:
                gameCanvas.setSoftKey(commands[4], null);
                return;

            case 14:
            case 21:
            case 24:
                gameCanvas.setSoftKey(commands[5], commandIcon);
                return;

            case 27:
            case 28:
                gameCanvas.setSoftKey(commands[1], null);
                return;

            case 41:
                gameCanvas.setSoftKey(commands[2], null);
                gameCanvas.setSoftKey(commands[3], null);
                break;

            default:
                break;
        }
    }

    public final void buildMenu()
    {
        int x = 0;

        int width = DCMiniGolfLasVegas.sm_screenWidth;

        // With item icons present, the text area narrows by 14 pixels and half an icon.
        if (MicroUI.getItemIcons() != null &&
                MicroUI.getItemIcons()[0] != null)
        {
            x = menuIcons[0].getWidth() >> 1;

            width = DCMiniGolfLasVegas.sm_screenWidth - 14;
        }

        width = width - x;

        MicroUI.reset();

        if (DCMiniGolfLasVegas.sm_gameState == 5)
        {
            int itemCount = 2;

            // Outside gameMode 1 the save flag is forced off, so the resume item does not appear
            // there.
            if (UnlockScreen.gameMode != 1)
            {
                DCMiniGolfLasVegas.sm_vars[22] = DCMiniGolfLasVegas.VAR_FALSE;
            }

            // The item layout must match the index offset in the state-5 handler.
            if (DCMiniGolfLasVegas.sm_vars[22] == DCMiniGolfLasVegas.VAR_TRUE)
            {
                itemCount += 1;
            }

            MicroUI.initMenu(itemCount, null, ResourceReader.readText(38), 0, 0, 0, width, DCMiniGolfLasVegas.sm_screenHeight, null);

            if (DCMiniGolfLasVegas.sm_vars[22] == DCMiniGolfLasVegas.VAR_TRUE)
            {
                MicroUI.setItem(0, menuIcons[15], ResourceReader.readText(39), 0);

                MicroUI.setItem(1, menuIcons[16], ResourceReader.readText(40), 0);

                MicroUI.setItem(2, menuIcons[17], ResourceReader.readText(41), 0);
            }
            else if (UnlockScreen.gameMode != 1)
            {
                MicroUI.setItem(0, menuIcons[16], ResourceReader.readText(40), 0);

                // Outside gameMode 1 the second item shows icon 28 and state 2, the style used for
                // locked entries.
                MicroUI.setItem(1, menuIcons[28], ResourceReader.readText(41), 2);
            }
            else
            {
                MicroUI.setItem(0, menuIcons[16], ResourceReader.readText(40), 0);

                MicroUI.setItem(1, menuIcons[17], ResourceReader.readText(41), 0);
            }

            super.menuMode.enterScreen(0, itemCount, null);
        }

        if (
                DCMiniGolfLasVegas.sm_gameState == 6 ||
                        DCMiniGolfLasVegas.sm_gameState == 10
                )
        {
            MicroUI.initMenu(3, null, ResourceReader.readText(43), 0, 0, 0, width, DCMiniGolfLasVegas.sm_screenHeight, null);

            for (int i = 0; i < 3; i++)
            {
                // Locked courses get icon 28 and state 2; the state-6/10 handler also ignores a
                // confirm on them.
                MicroUI.setItem(i, !unlockedCourses[i] ? menuIcons[28] : menuIcons[i], ResourceReader.readText(44 + i), !unlockedCourses[i] ? 2 : 0);
            }

            super.menuMode.enterScreen(0, 3, null);
        }

        if (DCMiniGolfLasVegas.sm_gameState == 11)
        {
            MicroUI.initMenu(9, null, ResourceReader.readText(47), 0, 0, 0, width, DCMiniGolfLasVegas.sm_screenHeight, null);

            for (int i = 0; i < 9; i++)
            {
                // Track names are texts 48 + 10 × course + i, so each course owns a block of ten
                // texts.
                MicroUI.setItem(i, menuIcons[i], ResourceReader.readText(48 + (DCMiniGolfLasVegas.sm_vars[7] * 10) + i), 0);
            }

            super.menuMode.enterScreen(0, 9, null);
        }

        if (
                DCMiniGolfLasVegas.sm_gameState == 8
                )
        {
            MicroUI.initMenu(4, null, ResourceReader.readText(83), 0, 0, 0, width, DCMiniGolfLasVegas.sm_screenHeight, null);

            for (int i = 0; i < 4; i++)
            {
                MicroUI.setItem(i, menuIcons[i], ResourceReader.readText(84 + i), 0);
            }

            super.menuMode.enterScreen(0, 4, null);
        }

        if (DCMiniGolfLasVegas.sm_gameState == 9)
        {
            String message;

            // Only 1 player
            if (DCMiniGolfLasVegas.sm_vars[9] <= 1)
            {
                message = ResourceReader.readTextArgs(88, new String[]{""});
            }
            else
            {
                message = ResourceReader.readTextArgs(88,
                        new String[]{" " + (turnIndex + 1)});
            }

            MicroUI.initMenu(4, null, message, 0, 0, 0, width, DCMiniGolfLasVegas.sm_screenHeight, null);

            for (int i = 0; i < 4; i++)
            {
                // Taken colours show icon 28 and state 2; free ones show their ball icon 20 + i.
                MicroUI.setItem(i, pickedColors[i] ? menuIcons[28] : menuIcons[20 + i], ResourceReader.readText(89 + i), pickedColors[i] ? 2 : 0);
            }

            super.menuMode.enterScreen(0, 4, null);
        }

        // The three-item pause menu for state 24; state 27's two-item menu leaves out the reload
        // item.
        if (DCMiniGolfLasVegas.sm_gameState == 28)
        {
            MicroUI.initMenu(3, null, ResourceReader.readText(78), 0, 0, 0, width, DCMiniGolfLasVegas.sm_screenHeight, null);

            MicroUI.setItem(0, menuIcons[15], ResourceReader.readText(79), 0);

            MicroUI.setItem(1, menuIcons[18], ResourceReader.readText(80), 0);

            MicroUI.setItem(2, menuIcons[19], ResourceReader.readText(81), 0);

            super.menuMode.enterScreen(0, 3, null);
        }

        if (
                DCMiniGolfLasVegas.sm_gameState == 27
                )
        {
            MicroUI.initMenu(2, null, ResourceReader.readText(78), 0, 0, 0, width, DCMiniGolfLasVegas.sm_screenHeight, null);

            MicroUI.setItem(0, menuIcons[15], ResourceReader.readText(79), 0);

            MicroUI.setItem(1, menuIcons[19], ResourceReader.readText(81), 0);

            super.menuMode.enterScreen(0, 2, null);
        }
    }

    /**
     * On menu screen 4 the title bar is the blinking logo; otherwise it is colour bands, banner
     * images and a cycling title line.
     */
    private void paintTitleBar(Graphics graphics)
    {
        if (RecordStorage.getScreen() == 4)
        {
            int x = DCMiniGolfLasVegas.sm_screenWidth >> 1;
            int y = (logoImages[1].getHeight() >> 1);

            int frame;

            if ((frameTime & 0x100) == 0)
            {
                frame = 1;
            }
            else
            {
                frame = 2;
            }

            // Draw logo
            graphics.drawImage(logoImages[frame], x, y, Graphics.VCENTER | Graphics.HCENTER);
            graphics.drawImage(logoImages[0], x, y, Graphics.VCENTER | Graphics.HCENTER);

            return;
        }

        // In menu modes the title comes from MicroUI; otherwise the lines last set by
        // changeGameState stay.
        if (MicroUI.mode == 1 || MicroUI.mode == 2)
        {
            titleLines = MicroUI.getTitleLines();
        }

        int height = hudImages[1].getHeight();
        // colorIndex advances one band every 128 units.
        int colorIndex = (frameTime >> 7);

        // Colour bands, mirrored top and bottom
        for (int i = 8 - 1; i > -1; i--)
        {
            // Folding (colorIndex + i) & 15 into 0..7 makes the colours run up and back;
            // colorIndex 5 with i 4 gives 9, folded to 6.
            int offset_i = (colorIndex + i) & 0x0F;

            if (offset_i > (8 - 1))
            {
                offset_i = 15 - offset_i;
            }

            graphics.setColor(menuColors[offset_i]);
            graphics.fillRect(0, (i * height) / 16, DCMiniGolfLasVegas.sm_screenWidth, ((i + 1) * height) / 16 - (i * height) / 16);

            // Band 15 - i repeats band i's colour, mirroring the top half in the bottom half.
            int i1 = 15 - i;

            graphics.fillRect(0, (i1 * height) / 16, DCMiniGolfLasVegas.sm_screenWidth, ((i1 + 1) * height) / 16 - (i1 * height) / 16);
        }

        // Edge strips are tiled across at the bottom strip's width, then the two end banners are
        // drawn over them.
        for (int x = 0; x < DCMiniGolfLasVegas.sm_screenWidth; x += hudImages[2].getWidth())
        {
            graphics.drawImage(hudImages[0], x, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(hudImages[2], x, height, Graphics.BOTTOM | Graphics.LEFT);
        }

        graphics.drawImage(hudImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(hudImages[3], DCMiniGolfLasVegas.sm_screenWidth, 0, Graphics.TOP | Graphics.RIGHT);

        // Title text
        graphics.setFont(DCMiniGolfLasVegas.bodyFont);

        // titleLines must hold at least one line; the shown line changes every 1024 units.
        int line = ((frameTime >> 10) % titleLines.length);

        drawShadowText(titleLines[line],
                DCMiniGolfLasVegas.sm_screenWidth >> 1,
                ((height - DCMiniGolfLasVegas.bodyFont.getHeight()) >> 1),
                Graphics.TOP | Graphics.HCENTER,
                0x93001C,
                0xFEFEFE,
                graphics);
    }

    /**
     * Draws the visible menu rows, the colour tips, the ball pyramid, the course preview and the
     * scroll markers.
     */
    private void paintMenuList(Graphics graphics)
    {
        int x1 = 0;

        int width = DCMiniGolfLasVegas.sm_screenWidth - 14;

        if (MicroUI.getItemIcons() != null &&
                MicroUI.getItemIcons()[0] != null)
        {
            // Icons shift the rows right by half an icon.
            x1 = menuIcons[0].getWidth() >> 1;
        }

        int areaHeight = listHeight();
        int listTop = hudImages[1].getHeight() + 2 + (scrollBar.getHeight() / 3);

        // On screen 4 the list starts below the logo instead of the banner.
        if (RecordStorage.getScreen() == 4)
        {
            listTop = logoImages[1].getHeight() + 2 + (scrollBar.getHeight() / 3);
            areaHeight = DCMiniGolfLasVegas.sm_screenHeight - logoImages[1].getHeight() - 2 - (2 * scrollBar.getHeight()) / 3 -
                    20;
        }

        if (DCMiniGolfLasVegas.sm_gameState == 6 || DCMiniGolfLasVegas.sm_gameState == 10)
        {
            // Leave room for the course preview
            areaHeight -= coursePreviews[MicroUI.selectedIndex].getHeight();
        }

        // Row height is one and a half font lines plus 4; a 12-pixel font gives 22.
        int rowHeight = (3 * bodyFont.getHeight() >> 1) + 4;
        int rowsAvailable = areaHeight / rowHeight;

        String texts[][] = MicroUI.getItemTexts();
        int totalRows = 0;

        // Only non-null item texts count as rows.
        for (int i = 0; i < texts.length; i++)
        {
            if (texts[i] != null)
            {
                totalRows++;
            }
        }

        // Limits
        scrollOffset = Math.max(0, Math.min(MicroUI.selectedIndex - 1, scrollOffset));

        // The clamp above keeps one row above the selection visible when moving up; lastRow is the
        // last row that fits.
        int lastRow = Math.min(totalRows - 1, scrollOffset + rowsAvailable - 1);

        // Keep the selection visible
        while ((MicroUI.selectedIndex > lastRow - 1) && (MicroUI.selectedIndex != (totalRows - 1)))
        {
            // Scrolls down until one row below the selection shows, unless the selection is the
            // last row. With 4 rows fitting, 9 items, selection 5 and offset 0, the offset rises
            // to 3 and rows 3..6 are drawn.
            scrollOffset++;
            lastRow = Math.min(totalRows - 1, scrollOffset + rowsAvailable - 1);
        }

        // Taps are mapped onto the rows as they are drawn here
        MicroUI.setRowArea(listTop, rowHeight, scrollOffset, lastRow);

        int textY = 0;

        for (int i = scrollOffset; i <= lastRow; i++)
        {
            if (i == MicroUI.selectedIndex)
            {
                // Selection animation
                for (int j = 0; j < (rowHeight + 1) / 3; j++)
                {
                    // glow is non-zero for at most three stripes at a time, so a bright band
                    // sweeps down the selected row once every 32 × 128 units.
                    int glow = 16 - j - ((frameTime >> 7) & 0x1F);

                    // Only highlight for 4 frames...
                    if (glow > 3 || glow < 0)
                    {
                        glow = 0;
                    }

                    // Stripe
                    if (MicroUI.getItemStates()[i] == 2)
                    {
                        // Disabled items (state 2) glow blue, the others orange.
                        graphics.setColor(5 + glow * 5, 80 + glow * 30, 100 + glow * 35);
                    }
                    else
                    {
                        graphics.setColor(222 + glow * 10, 30 + glow * 70, 12 - glow * 3);
                    }

                    graphics.fillRect(
                            7 + x1,
                            listTop + ((i - scrollOffset) * rowHeight) + (j * 3),
                            width - x1,
                            2);

                    // A dark one-pixel gap separates stripes, except after the last one.
                    if ((j + 1) < (rowHeight + 1) / 3)
                    {
                        graphics.setColor(0x2F030C);
                        graphics.fillRect(7 + x1,
                                listTop + ((i - scrollOffset) * rowHeight) + (j * 3) + 2,
                                width - x1,
                                1);
                    }
                }
            }
            else
            {
                // Background
                if (MicroUI.getItemStates()[i] == 2)
                {
                    graphics.setColor(0x022320);
                }
                else
                {
                    graphics.setColor(0x022320);
                }

                graphics.fillRect(
                        7 + x1,
                        listTop + ((i - scrollOffset) * rowHeight) + 1,
                        width - x1,
                        rowHeight - 2);

                graphics.setColor(0x0982A9);
            }

            // Render text
            if (i == MicroUI.selectedIndex)
            {
                if (MicroUI.getItemStates()[i] == 2)
                {
                    graphics.setColor(0xB3B3B3);
                }
                else
                {
                    graphics.setColor(0xFEFEFE);
                }
            }
            else if (MicroUI.getItemStates()[i] == 2)
            {
                graphics.setColor(0xB3B3B3);
            }
            else
            {
                graphics.setColor(0x83D5FE);
            }

            graphics.setFont(bodyFont);
            // The text colour just chosen is read back and passed as the fill colour.
            int shadowColor = graphics.getColor();
            // Multi-line item texts show one line at a time, changing every 1024 units.
            int line = ((frameTime >> 10) % texts[i].length);
            textY = listTop + ((i - scrollOffset) * rowHeight) + (bodyFont.getHeight() / 6);

            if (
                    MicroUI.getItemIcons() != null &&
                            MicroUI.getItemIcons()[0] != null
                    )
            {
                drawShadowText(
                        texts[i][line],
                        13 + menuIcons[0].getWidth(),
                        textY + 4,
                        Graphics.TOP | Graphics.LEFT,
                        shadowColor,
                        0x4B1520,
                        graphics);

                Image icon = MicroUI.getItemIcons()[i];

                // Rows without their own icon get menuIcons[24].
                if (icon != null)
                {
                    graphics.drawImage(icon,
                            8,
                            listTop + ((i - scrollOffset) * rowHeight) + (rowHeight >> 1),
                            Graphics.VCENTER | Graphics.LEFT);
                }
                else
                {
                    graphics.drawImage(menuIcons[24],
                            8,
                            listTop + ((i - scrollOffset) * rowHeight) + (rowHeight >> 1),
                            Graphics.VCENTER | Graphics.LEFT);
                }
            }
            else
            {
                // No image
                drawShadowText(texts[i][line],
                        8,
                        textY,
                        Graphics.TOP | Graphics.LEFT,
                        shadowColor,
                        0x4B1520,
                        graphics);
            }
        }

        //
        // Show some tips!!!
        //
        int tipsY = DCMiniGolfLasVegas.sm_screenHeight -
                20 -
                (bodyFont.getHeight() * 3) -
                6;

        // Tips and the ball pyramid show only on the colour menu, and only if they fit below the
        // last drawn row.
        if (
                DCMiniGolfLasVegas.sm_gameState == 9 &&
                        tipsY > (textY + bodyFont.getHeight())
                )
        {
            int boxWidth = DCMiniGolfLasVegas.sm_screenWidth - 10;
            int boxHeight = bodyFont.getHeight() * 3 + 4;

            // tipLines is null when initializeMenus found a line too wide; the pyramid is still
            // drawn.
            if (tipLines != null)
            {

                // Background
                graphics.setColor(0x400C18);
                graphics.fillRect(6, tipsY + 1, boxWidth - 2, boxHeight - 2);

                graphics.setFont(bodyFont);

                for (int i = 0; i < 3; i++)
                {
                    // Each of three lines pairs a label, tipLines 0..2, with the selected colour's
                    // value, tipLines 3 + 3 × colour + i.
                    drawShadowText(
                            tipLines[i] +
                            " " +
                            tipLines[((MicroUI.selectedIndex + 1) * 3) + i],
                            9,
                            DCMiniGolfLasVegas.sm_screenHeight -
                            20 -
                            (bodyFont.getHeight() * (3 - i)) -
                            3,
                            Graphics.TOP | Graphics.LEFT,
                            0x83D5FE,
                            0x4B1520,
                            graphics);
                }
            }

            int pyramidRight = DCMiniGolfLasVegas.sm_screenWidth - 16;
            int pyramidBottom = (tipsY + bodyFont.getHeight());

            // Ball pyramid
            Image ballImage = CourseView.getImage(-2147483609, 0);
            int halfBallWidth = ballImage.getWidth() >> 1;
            int halfBallHeight = (ballImage.getHeight() + 1) >> 1;

            // Nine balls form a 3 × 3 diamond, each step half a ball across and down.
            int startX = pyramidRight - halfBallWidth * 3;
            int startY = pyramidBottom - halfBallHeight * 7;

            for (int y = 0; y < 3; y++)
            {
                for (int x = 0; x < 3; x++)
                {
                    // A triangle wave from 0 to 7 and back, with 0 raised to 1, so the ball shades
                    // used are 1..7.
                    int shade = ((frameTime >> 7) + y - x) & 0x0F;

                    if (shade > 7)
                    {
                        shade = 15 - shade;
                    }

                    if (shade <= 0)
                    {
                        shade = 1;
                    }

                    graphics.drawImage(
                            CourseView.getImage(-2147483609, shade),
                            startX + halfBallWidth * y - halfBallWidth * x,
                            startY + halfBallHeight * (y + x),
                            Graphics.TOP | Graphics.LEFT);
                }
            }

            // The selected colour's ball flashes between two image ids 4 apart every 256 units.
            int flash = ((frameTime >> 8) & 0x1);
            graphics.drawImage(
                    CourseView.getImage(-2147483627 + MicroUI.selectedIndex + (flash * 4), 0),
                    DCMiniGolfLasVegas.sm_screenWidth - 16,
                    startY + bodyFont.getHeight(),
                    Graphics.BOTTOM | Graphics.RIGHT);
        }

        //
        // Show a preview of the course.
        //
        if (
                DCMiniGolfLasVegas.sm_gameState != 6 && DCMiniGolfLasVegas.sm_gameState != 10
                )
        {
            // Outside the course menus the preview animation is reset, so it grows again on the
            // next visit.
            animTime = 0;
            lastSelectedCourse = -1;
        }
        else
        {
            // The preview is centred between the end of the list and 20 pixels above the screen
            // bottom.
            int centerY = (DCMiniGolfLasVegas.sm_screenHeight - 20 + (listTop + (Math.min(rowsAvailable, totalRows) * rowHeight))) >> 1;

            if (lastSelectedCourse != MicroUI.selectedIndex)
            {
                lastSelectedCourse = MicroUI.selectedIndex;

                // Reset animation
                animTime = 0;
            }

            // animTime is capped at 1024, the value for a full-size frame.
            animTime = Math.min(1024, animTime);

            // Growing box
            Image image = coursePreviews[MicroUI.selectedIndex];
            // A 40-pixel image at animTime 512 gives (42 × 512) >> 10 = 21 pixels of frame height.
            int h1 = ((image.getHeight() + 2) * animTime) >> 10;

            // Yellow frame for a selectable course, blue for a locked one.
            if (MicroUI.getItemStates()[MicroUI.selectedIndex] != 2)
            {
                graphics.setColor(0xFFE753);
            }
            else
            {
                graphics.setColor(0x407B94);
            }

            graphics.drawRect(((DCMiniGolfLasVegas.sm_screenWidth - image.getWidth()) >> 1) - 1,
                    centerY - (image.getHeight() >> 1) - 1,
                    image.getWidth() + 1,
                    h1 - 1);

            if (DCMiniGolfLasVegas.sm_screenWidth > 128)
            {
                graphics.drawRect(((DCMiniGolfLasVegas.sm_screenWidth - image.getWidth()) >> 1) - 1,
                        centerY - (image.getHeight() >> 1) - 1,
                        image.getWidth() + 1,
                        h1 - 1);
            }

            graphics.drawImage(image, DCMiniGolfLasVegas.sm_screenWidth >> 1, centerY, Graphics.VCENTER | Graphics.HCENTER);
        }

        // Scroll marker at the top
        if (scrollOffset != 0)
        {
            // The top marker shows the scroll bar's top third just above the first row when rows
            // are hidden above.
            int y = listTop - (scrollBar.getHeight() / 3);
            graphics.setClip(0, y, DCMiniGolfLasVegas.sm_screenWidth, scrollBar.getHeight() / 3);
            graphics.drawImage(scrollBar,
                    DCMiniGolfLasVegas.sm_screenWidth / 2,
                    y,
                    Graphics.TOP | Graphics.HCENTER);
            graphics.setClip(0, 0, DCMiniGolfLasVegas.sm_screenWidth, DCMiniGolfLasVegas.sm_screenHeight);
        }

        // Scroll marker at the bottom
        if (lastRow != totalRows - 1)
        {
            // The bottom marker shows the middle third just below the last row slot when rows are
            // hidden below.
            int y = listTop + (rowsAvailable * rowHeight);

            graphics.setClip(0, y, DCMiniGolfLasVegas.sm_screenWidth, scrollBar.getHeight() / 3);
            graphics.drawImage(scrollBar,
                    DCMiniGolfLasVegas.sm_screenWidth / 2,
                    y - (scrollBar.getHeight() / 3),
                    Graphics.TOP | Graphics.HCENTER);
            graphics.setClip(0,
                    0,
                    DCMiniGolfLasVegas.sm_screenWidth,
                    DCMiniGolfLasVegas.sm_screenHeight);
        }
    }

    private void drawShadowText(String text, int x, int y, int anchor, int fillCol, int outlineCol, Graphics graphics)
    {
        // Shadow
        graphics.setColor(outlineCol);
        // Four diagonal offsets in the outline colour form the shadow, and the text goes on top in
        // the fill colour, which stays set afterwards.
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.drawString(text, x - 1, y + 1, anchor);

        // Text
        graphics.setColor(fillCol);
        graphics.drawString(text, x, y, anchor);
    }

    public void initializeMenus()
    {
        // Runs once; a non-null colour table marks the work done.
        if (menuColors != null)
        {
            return;
        }

        // Menu colors
        menuColors = new int[]
                {
                        0xFEFEFE,
                        0xFEFEFE,
                        0xFEFEFE,
                        0xFEFEFE,
                        0xFEE58D,
                        0xFECC1B,
                        0xF8A217,
                        0xF17913
                };

        menuIcons = new Image[29];
        // Twenty-nine menu icons from consecutive resource ids.
        for (int index = 0; index < 29; index++)
        {
            menuIcons[index] = ResourceReader.loadImage(-2147483488 + index);
        }

        // Banners
        hudImages = new Image[4];
        // [0] and [2] are strips tiled along the banner's top and bottom, [1] and [3] its left and
        // right ends; [1]'s size sets the banner height and the title width.
        hudImages[0] = ResourceReader.loadImage(-2147483455);
        hudImages[1] = ResourceReader.loadImage(-2147483454);
        hudImages[3] = ResourceReader.loadImage(-2147483453);
        hudImages[2] = ResourceReader.loadImage(-2147483456);

        coursePreviews = new Image[3];
        coursePreviews[0] = ResourceReader.loadImage(-2147483452);
        coursePreviews[1] = ResourceReader.loadImage(-2147483451);
        coursePreviews[2] = ResourceReader.loadImage(-2147483450);

        ballImages = new Image[4];
        for (int index = 0; index < 4; index++)
        {
            ballImages[index] = ResourceReader.loadImage(-2147483613 + index);
        }

        // Scrollbar
        scrollBar = ResourceReader.loadImage(-2147483647);

        // Background tiles
        Image bg = ResourceReader.loadImage(-2147483449);

        // The background image is a strip of thirteen equal frames; a 260-pixel strip on a
        // 176-pixel screen gives 20-pixel tiles and 176 / 20 + 4 = 12 tiles across.
        tilesAcross = (DCMiniGolfLasVegas.sm_screenWidth / (bg.getWidth() / 13)) + 4;
        tilesDown = (DCMiniGolfLasVegas.sm_screenHeight / bg.getHeight()) + 4;

        backgroundTiles = new Image[13];

        for (int index = 0; index < 13; index++)
        {
            // Each frame is copied onto its own tile, pre-filled with the backdrop colour, by
            // shifting the strip left by index frame widths.
            backgroundTiles[index] = Image.createImage(bg.getWidth() / 13, bg.getHeight());

            Graphics tileGraphics = backgroundTiles[index].getGraphics();

            tileGraphics.setColor(0x02020D);

            tileGraphics.fillRect(0, 0, backgroundTiles[index].getWidth(), backgroundTiles[index].getHeight());

            tileGraphics.drawImage(bg, -index * backgroundTiles[index].getWidth(), 0, Graphics.TOP | Graphics.LEFT);
        }

        backgroundPattern = 0;
        backgroundPhase = 0;

        // Tips
        tipLines = new String[]{
                ResourceReader.readText(93),
                ResourceReader.readText(94),
                ResourceReader.readText(95),
                ResourceReader.readText(96),
                ResourceReader.readText(97),
                ResourceReader.readText(98),
                ResourceReader.readText(99),
                ResourceReader.readText(100),
                ResourceReader.readText(101),
                ResourceReader.readText(102),
                ResourceReader.readText(103),
                ResourceReader.readText(104),
                ResourceReader.readText(105),
                ResourceReader.readText(106),
                ResourceReader.readText(107)
        };

        // Drop the tips if any line is too wide
        for (int index = 0; index < 4 && tipLines != null; index++)
        {
            for (int j = 0; j < 3; j++)
            {
                // Checks every label-plus-value line for all four colours against the width less
                // 18; break leaves the inner loop and the null test stops the outer one.
                if (bodyFont.stringWidth(tipLines[j] + " " + tipLines[((1 + index) * 3) + j]) > DCMiniGolfLasVegas.sm_screenWidth - 16 - 2)
                {
                    tipLines = null;
                    break;
                }
            }
        }

        logoImages = new Image[3];
        logoImages[0] = ResourceReader.loadImage(-2147483642);
        logoImages[1] = ResourceReader.loadImage(-2147483641);
        logoImages[2] = ResourceReader.loadImage(-2147483640);

        // Title width leaves room for both banner ends and 4 pixels on each side.
        titleWidth = DCMiniGolfLasVegas.sm_screenWidth - 8 - (2 * hudImages[1].getWidth());
    }

    public final void updateMusic()
    {

        int sourceIndex = -1;

        // While paused no source is chosen, so playback stops.
        if (!DCMiniGolfLasVegas.paused)
        {
            switch (DCMiniGolfLasVegas.sm_gameState)
            {
                case 1:
                case 2:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 30:
                case GS_TOOLKIT_MENU:
                    sourceIndex = -2147483448;
                    break;

                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 31:
                case 32:
                    // Game states play one source per course, offset by sm_vars[7].
                    sourceIndex = -2147483447 + DCMiniGolfLasVegas.sm_vars[7];
                    break;

                default:
                    break;
            }
        }

        // Only a change of source starts or stops music; -1 in sm_vars[4] means nothing is
        // playing.
        if (sourceIndex != sm_vars[4])
        {
            if (sourceIndex == -1)
            {
                musicPlayer.stopPlayback();
                sm_vars[4] = -1;
                return;
            }

            musicPlayer.playTrack(sourceIndex, -1);
            sm_vars[4] = sourceIndex;
            return;
        }

        // forceMusicRestart replays the current source even when it is unchanged.
        if (forceMusicRestart)
        {
            // Start music again
            musicPlayer.playTrack(sourceIndex, -1);
            sm_vars[4] = sourceIndex;
        }
    }

    public void keyReleased(int keyCode)
    {
        super.keyReleased(keyCode);
    }

    public static boolean getCanvasHeightChanged()
    {
        return canvasHeightChanged;
    }

    public static void setCanvasHeightChanged(boolean boolCanvasHeightChanged)
    {
        DCMiniGolfLasVegas.canvasHeightChanged = boolCanvasHeightChanged;
    }
}
