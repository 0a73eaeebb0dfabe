/*
 * Loads a level resource into a height-and-surface grid, then simulates and draws, in isometric
 * view, a ball that is aimed, charged, struck and rolled across it. All state is static; the
 * shared vars array holds view, map, ball, aim and score values, positions use 1024 units per cell
 * and angles 1024 steps per turn. After load prerenders the static ground into backBuffer, update
 * advances time, states, moveBall and the camera, and paint draws moving parts, ball, player and
 * HUD over the buffer. Images come from a 256-slot cache that wraps raw indexed pixels as PNG
 * bytes.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Instance methods and static helpers alike work on the static fields below, so only one course
 * exists at a time and the next load replaces it.
 */
public final class CourseView {
    /**
     * Phase of play driven by update: 0 aiming, 1 charging, 2 swing running down, 3 strike step, 4
     * rolling, 9 after a type 1 entity captures the ball, 10 and 12 end pauses of 2000 time units,
     * 11 finished, 14 while load runs and 13 once load has built the buffer.
     */
    public static int state;
    /**
     * Value of time when the current state began; states 1, 2, 9, 10 and 12 measure their
     * durations from it, and updateEntities sets it on a capture.
     */
    public static int stateStart;

    /**
     * Slots: 0 to 3 view rectangle, 6 shot power 0..1023, 7 aim angle, 8 club swing, 9 stroke
     * limit, 10 and 11 map size, 12 and 13 tee position, 15 to 17 ball position, 18 to 20 ball
     * velocity, 21 ball speed, 22 par, 23 strokes, 24 and 25 projection origin in cells, 26 and 27
     * buffer size, 28 and 29 start position, 30 score, 31 time of the last score, 32 hole index,
     * 36 player image offset, 37 image set.
     */
    public static int[] vars = new int[40];

    /**
     * Camera offset in pixels, subtracted from every projected position; updateCamera keeps it
     * between 0 and the buffer size minus the view size.
     */
    private static int scrollX;
    private static int scrollY;

    /**
     * Pixel size of one ground tile image, measured in load; the height is the image height plus
     * one, and most placement offsets are multiples of these.
     */
    private static int tileWidth;
    private static int tileHeight;

    /**
     * Half tile sizes used by every projection: a cell step in x adds halfTileWidth and
     * halfTileHeight, a step in y adds halfTileWidth and subtracts halfTileHeight. They are zero
     * until load derives them, so nothing may project before that.
     */
    private static int halfTileWidth = tileWidth / 2;
    private static int halfTileHeight = tileHeight / 2;

    /**
     * Image id per tile surface type, read through getFrame; types up to 11 get vars[37] added,
     * larger types use the id as stored.
     */
    public static int[] spriteIds;

    /**
     * Sixteen ground image ids for the current image set, chosen by loadLevel; getFrame picks one
     * per cell with ((x & 3) + (y << 2)) & 15, a repeating 4 × 4 pattern.
     */
    private static int[] groundIds;

    /**
     * Points for capturing the ball in a type 1 entity, indexed by strokes minus one: one stroke
     * gives 1000, nine give 200. getScore reads it with vars[23] - 1, so strokes must lie in 1..9
     * when it is read.
     */
    public static final int[] scoreTable = new int[]{1000, 900, 800, 700, 600, 500, 400, 300, 200};

    /**
     * Clock advanced by update's elapsed argument and restarted at 65536 by load; stateStart,
     * entityTimes, vars[31] and every animation are compared against it.
     */
    public static int time;

    /**
     * Prerendered course as a 1 × 1 grid of vars[26] × vars[27] images holding tiles, static
     * sprites and rails; paint blits it each frame and draws only moving parts on top.
     */
    public static Image[][] backBuffer;

    /**
     * Cell grid indexed [y][x]: the low byte is the ground level, where one level is 1024 height
     * units, and the high byte is the surface type. buildTileMap fills it and leaves row 0 and
     * column 0 at zero.
     */
    public static short[][] tileMap;
    /**
     * Per-cell value 0..127 from buildTileMap; drawing converts it to a palette level with (value
     * * 8 >> 7) + 1, so 0 gives level 1 and 127 gives 8, which getImage clamps to 7. Higher levels
     * use brighter palettes.
     */
    public static short[][] shadowMap;

    /**
     * Ball position on screen stored by drawBall and followed by updateCamera; loadLevel presets
     * it from the start entity types so load can set the first scroll.
     */
    private static int ballScreenX;
    private static int ballScreenY;

    /**
     * Aim turning speed for state 0, from -30 to 30; each update while a turn key is held moves it
     * one step further and adds half of it to vars[7], so turning speeds up the longer the key is
     * held.
     */
    private static int turnRate;

    /**
     * Level rectangles [type, x1, y1, x2, y2, level]; buildTileMap paints them in order, so a
     * later region overwrites earlier cells, and drawAnimatedRegions redraws types 16 to 20 each
     * frame.
     */
    private static byte[][] tileRegions;

    /**
     * Level objects: byte 0 type, bytes 1 and 2 cell, byte 3 height offset for drawing, byte 5
     * per-object state changed during play. updateEntities may rewrite the type, as when a
     * collected type 18 becomes 20.
     */
    public static byte[][] entities;

    /**
     * Time of each entity's last state change, parallel to entities; it drives animations, score
     * pop-ups and, for type 9, the stopping angle of the wheel.
     */
    private static int[] entityTimes;

    /**
     * Wall segments [cached length, x1, y1, x2, y2] in cells; byte 0 starts at zero and
     * collideRails stores a length there on first contact.
     */
    private static byte[][] rails;
    /**
     * Rectangles [target x, x1, y1, x2, y2, target y]; when the ball comes to rest inside one,
     * updateAimAngle points the aim at the centre of the target cell.
     */
    private static byte[][] aimZones;

    /**
     * 256-entry colour ramps built once by load and passed to drawParticles, which indexes them
     * with values 1..255.
     */
    public static int[] yellowGradient;
    public static int[] greenGradient;

    /**
     * 256 open-addressed slots holding raw resource bytes or created Images, with each slot's key
     * in imageCacheKeys; getImage creates both arrays when imageCache is null, and reset drops
     * only imageCache.
     */
    public static Object[] imageCache;
    public static int[] imageCacheKeys;

    /**
     * Eight palettes with entries packed as red << 24 | green << 16 | blue << 8, the layout
     * encodePng reads: level 0 is the file palette, levels 1 to 7 scale it by rising brightness.
     */
    public static int[][] shadedPalettes;

    /**
     * CRC-32 lookup table, built on the first call to crc32 and then kept.
     */
    private static int[] crcTable;
    /**
     * Entry i is floor(sqrt(i * 256)), that is 16·√i, so entry 255 is 255; sqrt rescales and
     * refines these values.
     */
    private static short[] sqrtTable;
    /**
     * Entry i holds about 1023·cos(2π·i/1024): index 0 is 1023, 256 is 0 and 512 is -1023. The
     * sine of angle a is read as cosineTable[256 - a & 1023]. Angles use 1024 steps per turn.
     */
    public static short[] cosineTable;

    /**
     * Interpolates each 8-bit channel of two packed RGB colors. from is the start color, to the end
     * color, and step/steps the fraction. step = 0 gives from and step = steps gives to. steps must
     * not be zero, and values outside 0..steps extrapolate without clamping. Example: steps = 256
     * and step = 128 give the per-channel midpoint.
     */
    public static final int blendColor(int from, int to, int steps, int step) {
        int r1 = (from >> 16) & 255;
        int g1 = (from >> 8) & 255;
        int b1 = from & 255;

        // Each channel is start + (end - start) * step / steps with integer division toward zero;
        // a channel going from 100 to 200 with steps 256 and step 64 gives 125.
        int r2 = ((((to >> 16) & 255) - r1) * step / steps) + r1;
        int g2 = ((((to >> 8) & 255) - g1) * step / steps) + g1;
        int b2 = (((to & 255) - b1) * step / steps) + b1;

        return (r2 << 16) | (g2 << 8) | b2;
    }

    /**
     * Whenever updateLoading reports false, load stops and returns false with the course only
     * partly built. The order is fixed. The tile size must come before loadLevel, which projects a
     * start entity with halfTileWidth. loadLevel must come before buildTileMap. buildTileMap must
     * come before resetBall, because getGroundHeight reads tileMap. It must also come before
     * buildBackground and preloadImages, which both read shadowMap.
     */
    public final boolean load(int levelId, int frameOffset) {
        // 14 marks a running load; update only moves the camera in it, and state 13 set later lets
        // update roll the ball before play starts.
        state = 14;
        ballScreenX = 0;
        ballScreenY = 0;
        time = 65536;

        // Dropping the old buffer makes buildBackground allocate a new one sized for this level.
        backBuffer = null;

        // vars[32] is the hole index 0..9, which the HUD shows plus one; vars[36] offsets the
        // player image ids used by drawPlayer and the preloads below.
        vars[32] = levelId % 10;
        vars[36] = frameOffset;

        // The ramps do not depend on the level, so they are built only on the first load; both are
        // created inside this one branch.
        if(yellowGradient == null) {
            greenGradient = new int[256];

            for(int i = 0; i < 256; i++) {
                greenGradient[i] = blendColor(16127198, 16711422, 256, i);
            }

            yellowGradient = new int[256];

            for(int i = 0; i < 256; i++) {
                yellowGradient[i] = blendColor(16762368, 16774400, 256, i);
            }
        }

        if(!DCMiniGolfLasVegas.updateLoading(5)) {
            return false;
        }

        // The second call hits the cache; the tile size must be known before loadLevel and
        // buildTileMap use the half sizes.
        tileWidth = getImage(-2147483538, 0).getWidth();
        tileHeight = getImage(-2147483538, 0).getHeight() + 1;

        halfTileWidth = tileWidth >> 1;
        halfTileHeight = tileHeight >> 1;

        if(!DCMiniGolfLasVegas.updateLoading(10)) {
            return false;
        }

        // The level id selects among consecutive resource ids; loadLevel reads the stream to the
        // end and closes it.
        loadLevel(ResourceReader.openResource(-2147483443 + levelId));
        ResourceReader.closeResources();

        if(!DCMiniGolfLasVegas.updateLoading(20)) {
            return false;
        }

        if(!buildTileMap()) {
            return false;
        }

        // The tee starts at the level's start position; strokes, score and the stroke limit of 9
        // are reset, and vars[31] = -10000 makes time - vars[31] large, so drawHud shows no recent
        // scoring.
        vars[12] = vars[28];
        vars[13] = vars[29];
        vars[23] = 0;
        vars[9] = 9;
        vars[30] = 0;
        vars[31] = -10000;

        resetBall();

        if(!DCMiniGolfLasVegas.updateLoading(DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_LOADING_PERCENT] + 5)) {
            return false;
        }

        if(!buildBackground()) {
            return false;
        }

        if(!DCMiniGolfLasVegas.updateLoading(DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_LOADING_PERCENT] + 5)) {
            return false;
        }

        // 13 is handled like the rolling state in update, so an update before play lets the ball
        // settle under moveBall.
        state = 13;

        // Starts the camera from the values loadLevel derived from a start entity, or from zero;
        // updateCamera clamps them on its first call.
        scrollX = -ballScreenX;
        scrollY = -ballScreenY;

        preloadImages();

        if(!DCMiniGolfLasVegas.updateLoading(DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_LOADING_PERCENT] + 5)) {
            return false;
        }

        // Requesting these player images now leaves them in the cache, which reset emptied during
        // buildBackground.
        getImage(-2147483639 + vars[36], 0);

        if(!DCMiniGolfLasVegas.updateLoading(98)) {
            return false;
        }

        getImage(-2147483631 + vars[36], 0);
        getImage(-2147483630 + vars[36], 0);

        return true;
    }

    /**
     * After this call, sqrt and anything reading cosineTable must wait for initTables. paint and
     * update call initTables when cosineTable is null, and getImage rebuilds the cache on its next
     * call.
     */
    public static final void reset() {
        imageCache = null;
        ResourceReader.closeResources();
        sqrtTable = null;
        cosineTable = null;
    }

    /**
     * Stores the view rectangle in vars[0..3], a 48 × 48 map in vars[10] and vars[11], and the
     * surface type to image id table used by getFrame.
     */
    public CourseView(int x, int y, int width, int height) {
        vars[0] = x;
        vars[1] = y;
        vars[2] = width;
        vars[3] = height;

        vars[10] = 48;
        vars[11] = 48;

        spriteIds = new int[]{-2147483553, -2147483538, -2147483535, -2147483532, -2147483529, -2147483526,
            -2147483511, 0, -2147483523, -2147483520, -2147483517, -2147483514, -2147483510, 0, 0, 0, -2147483509,
            -2147483508, -2147483507, -2147483506, -2147483609, -2147483511, -2147483510};
    }

    public static final int[] getVars() {
        return vars;
    }

    /**
     * Draws particleCount * intensity / 1024 squares around (x, y) from a fixed pseudo-random
     * sequence seeded by particleInfo, so equal arguments draw the same pattern. intensity is a
     * progress value below 1024: as it grows, more squares appear, they spread further, shrink and
     * take lower gradientColors indices. At 1024 or more nothing is drawn. Needs cosineTable.
     */
    public static final void drawParticles(int x, int y, int particleSpread, int intensity,
                                           int particleCount, int particleSize, int particleInfo,
                                           int[] gradientColors, Graphics g) {

        int randomSeed = -1644122275 + particleInfo;
        int particlesPerStream = particleCount * intensity >> 10;

        if(intensity < 1024) {
            for(int particleIndex = 0; particleIndex < particlesPerStream; particleIndex++) {
                int angleIndex = randomSeed >> 16 & 1023;
                // Each draw advances the seed with (seed + 1) * constant; bits from 16 up give a
                // direction 0..1023 and a speed 0..255, bits from 10 up a size variation 0..1023.
                randomSeed = (randomSeed + 1) * -1644122275;

                int speedValue = randomSeed >> 16 & 255;
                randomSeed = (randomSeed + 1) * -1644122275;

                int sizeVariation = randomSeed >> 10 & 1023;
                // Size shrinks with intensity: particleSize 4, intensity 512 and variation 0 give
                // 4 - (4 * 1536 >> 12) = 3.
                int particleSizeCurrent = particleSize - (particleSize * (3 * intensity + sizeVariation) >> 12);

                // Distance grows with speed, spread and intensity: speed 255, intensity 512 and
                // spread 48 give (255 * 512 * 48 - 512) >> 18 = 23 pixels.
                int distanceVariation = (speedValue * intensity * particleSpread - intensity) >> 18;

                // The index falls from 255 at speed 0 and intensity 0 to 1 at speed 255 and
                // intensity 1023, so it stays inside the 256-entry ramps.
                int temperatureIndex = 255 - ((speedValue * 4 + intensity) * 255 >> 11);

                // cosineTable[angle] gives the x (cosine) part and cosineTable[256 - angle] the y
                // (sine) part, both scaled by 1024.
                int posX = x + (distanceVariation * cosineTable[angleIndex] >> 10);
                int posY = y + (distanceVariation * cosineTable[256 - angleIndex & 1023] >> 10);

                g.setColor(gradientColors[temperatureIndex]);
                g.fillRect(posX, posY, particleSizeCurrent, particleSizeCurrent);
            }
        }
    }

    /**
     * Draws the top bar: four star slots centred in the view that also carry score digits, left
     * and right panels tiled with fillers to the view edges, the stroke count on the right and the
     * hole number on the left.
     */
    private static final void drawHud(Graphics g) {
        Image digitTable = getImage(-2147483499, 0);
        Image timeDigits = getImage(-2147483498, 0);

        Image hudLeft = getImage(-2147483497, 0);
        Image hudRight = getImage(-2147483496, 0);

        Image powerIcon = getImage(-2147483495, 0);
        Image spinIcon = getImage(-2147483494, 0);

        Image hudMiddleElement = getImage(-2147483493, 0);

        Image starEmpty = getImage(-2147483492, 0);
        Image starFull = getImage(-2147483491, 0);
        Image starAlmostEmpty = getImage(-2147483490, 0);
        Image starHalfEmpty = getImage(-2147483489, 0);

        // Digits come from vars[30] starting at the thousands, so at most the lower four digits of
        // the score are shown.
        int score = vars[30];

        int starWidth = starEmpty.getWidth();

        int divisor = 1000;
        int digitWidth = digitTable.getWidth() / 10;

        for(int i = 0; i < 4; i++) {
            int starX = (vars[2] >> 1) + (i - 2) * starWidth;
            int timeLeft;
            Image star;

            // For star i the count starts at vars[31] plus (i + 1) * 300: before that the star
            // blinks every 16 time units, for the next 100 it shows starFull, then starEmpty. With
            // i = 0 and a score 350 units ago, timeLeft is 50, so starFull.
            if((timeLeft = time - vars[31] - (i + 1) * 300) < 0) {
                if((timeLeft >> 4 & 1) == 0) {
                    star = starAlmostEmpty;
                } else {
                    star = starHalfEmpty;
                }
            } else if(timeLeft < 100) {
                star = starFull;
            } else {
                star = starEmpty;
            }

            g.drawImage(star, starX, 0, Graphics.TOP | Graphics.LEFT);

            if((star == starEmpty) || (star == starFull)) {
                int digitY = starEmpty.getHeight() - digitTable.getHeight() >> 1;
                int digitX = starX + (starWidth - digitWidth >> 1);

                g.setClip(digitX, digitY, digitWidth, digitTable.getHeight());
                // The strip holds digits 0..9 side by side; clipping to one cell and shifting the
                // strip left by digit * digitWidth shows that digit, and the clip returns to the
                // view rectangle afterwards.
                g.drawImage(digitTable, digitX - score / divisor % 10 * digitWidth, digitY,
                    Graphics.TOP | Graphics.LEFT);
                g.setClip(vars[0], vars[1], vars[2], vars[3]);

                // divisor drops only after a digit is drawn, so a blinking star passes the
                // thousands digit on to the next star.
                divisor /= 10;
            }
        }

        // The left panel ends where the stars begin; fillers repeat leftward until one has been
        // drawn past x = 0.
        int leftX = vars[2] / 2 - 2 * starWidth - hudLeft.getWidth();
        g.drawImage(hudLeft, leftX, 0, Graphics.TOP | Graphics.LEFT);

        while(leftX >= 0) {
            leftX -= hudMiddleElement.getWidth();
            g.drawImage(hudMiddleElement, leftX, 0, Graphics.TOP | Graphics.LEFT);
        }

        // The right panel starts where the stars end, and fillers repeat up to the view's right
        // edge.
        int rightX = (vars[2] >> 1) + 2 * starWidth;
        g.drawImage(hudRight, rightX, 0, Graphics.TOP | Graphics.LEFT);

        for(int x = rightX + hudRight.getWidth(); x < vars[2]; x += hudMiddleElement.getWidth()) {
            g.drawImage(hudMiddleElement, x, 0, Graphics.TOP | Graphics.LEFT);
        }

        int strokesY = starEmpty.getHeight() / 2;
        int strokesX = (vars[2] >> 1) + 2 * starWidth + hudRight.getWidth() / 2;

        g.drawImage(spinIcon, strokesX, strokesY - spinIcon.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        drawNumber(vars[23], strokesX + spinIcon.getWidth() + 1, strokesY, false, g);

        // vars[32] is levelId % 10, so the hole number is 1..10, and 10 is shown as the single
        // cell drawNumber uses for -1.
        int holeNumber = vars[32] + 1;

        int holeY = starEmpty.getHeight() / 2;
        int holeCenterX = (vars[2] >> 1) - 2 * starWidth - hudLeft.getWidth() / 2;
        int holeX = holeCenterX - timeDigits.getWidth() / 12;

        g.drawImage(powerIcon, holeX - powerIcon.getWidth() - 1, holeY - powerIcon.getHeight() / 2,
            Graphics.TOP | Graphics.LEFT);

        if(holeNumber < 10) {
            drawNumber(holeNumber, holeX, holeY, false, g);
            return;
        }

        drawNumber(-1, holeX, holeY, false, g);
    }

    /**
     * Draws value from a strip of twelve equal cells: 0..9 are digits, cell 10 is drawn first when
     * withPlus is set, and cell 11 stands alone for negative values. Non-negative values print
     * without leading zeros and only their lower five digits. centerY is the vertical centre of
     * the digits, and the clip is reset to the view at the end.
     */
    public static final void drawNumber(int value, int x, int centerY, boolean withPlus, Graphics g) {
        Image timeDigits = getImage(-2147483498, 0);

        int digitY = centerY - timeDigits.getHeight() / 2;

        int digitWidth = timeDigits.getWidth() / 12;

        if(value >= 0) {
            if(withPlus) {
                int plusOffset = digitWidth * 10;
                g.setClip(x, digitY, digitWidth, timeDigits.getHeight());
                g.drawImage(timeDigits, x - plusOffset, digitY, Graphics.TOP | Graphics.LEFT);
                x += digitWidth;
            }

            int divisor;

            // skip leading zeros
            for(divisor = 10000; value / divisor == 0 && divisor > 1; divisor /= 10) {
            }

            // Example: 305 stops the zero skip at divisor 100 and prints 3, 0, 5; 0 stops at
            // divisor 1 and prints a single 0.
            for(; divisor > 0; divisor /= 10) {
                int digitOffset = value / divisor % 10 * digitWidth;
                g.setClip(x, digitY, digitWidth, timeDigits.getHeight());
                g.drawImage(timeDigits, x - digitOffset, digitY, Graphics.TOP | Graphics.LEFT);
                x += digitWidth;
            }
        } else {
            int dashOffset = digitWidth * 11;
            g.setClip(x, digitY, digitWidth, timeDigits.getHeight());
            g.drawImage(timeDigits, x - dashOffset, digitY, Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(vars[0], vars[1], vars[2], vars[3]);
    }

    /**
     * Needs load to have run; draws back to front so later calls cover earlier ones, ending with
     * the HUD and, in state 1, the power meter.
     */
    public final void paint(Graphics g) {
        if(cosineTable == null) {
            initTables();
        }

        // Every draw is clipped to the view rectangle, and the helpers that narrow the clip
        // restore this one.
        g.setClip(vars[0], vars[1], vars[2], vars[3]);

        int bufferWidth = vars[26];
        int bufferHeight = vars[27];

        g.setColor(16711422);

        // The loops match the 1 × 1 grid of backBuffer; a buffer is drawn only if it exists and
        // overlaps the view.
        for(int row = 0; row < 1; row++) {
            for(int col = 0; col < 1; col++) {
                int dw = col * bufferWidth - scrollX;
                int dh = row * bufferHeight - scrollY;

                if(0 < dw + bufferWidth && 0 < dh + bufferHeight && vars[2] > dw && vars[3] > dh
                    && backBuffer[row][col] != null) {
                    g.drawImage(backBuffer[row][col], dw, dh, Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // Animated surfaces go over the prerendered ground before anything that stands on it.
        drawAnimatedRegions(g);

        if(state == 0) {
            drawAimDots(g);
        }

        // Layer 2 holds the entities behind the ball and layer 1 those in front, so drawing the
        // ball between them gives depth; layer 3 adds score pop-ups above the player.
        drawEntities(2, g);
        drawBall(g);
        drawEntities(1, g);
        drawPlayer(g);
        drawEntities(3, g);
        drawHud(g);

        if(state == 1) {
            // power meter
            int barWidth = vars[2] * 4 / 6;
            // maxHeight is 1/32 of the view width, the bar spans the middle two thirds of the
            // width, and its base sits at 15/16 of the height.
            int maxHeight = vars[2] >> 5;
            int barX = vars[2] / 6;
            int barY = vars[3] * 15 >> 4;
            // vars[6] maps to a filled width: power 500 on a 160-pixel bar fills 80 pixels.
            int powerWidth = vars[6] * barWidth / 1000;
            int step = barWidth;
            int segmentHeight = 2;

            g.setColor(65793);
            g.fillRect(barX - 1, barY - 2, barWidth + 3, 5);

            // pos counts eighths of a pixel, so with step = barWidth the loop draws eight
            // segments, segment k starting k/8 along the bar and k * maxHeight / 8 + 2 pixels
            // high. For a 240-wide view, barWidth 160 and maxHeight 7, segment 4 starts 80 pixels
            // in and is 5 pixels high.
            for(int pos = 0; pos < barWidth << 3; pos += step) {
                segmentHeight = (pos >> 3) * maxHeight / barWidth + 2;

                g.setColor(4473924);
                g.fillRect(barX + (pos >> 3), barY - segmentHeight, barWidth - (pos >> 3), segmentHeight);

                // Segments up to the filled width get a colour blended by segment index 0..7 over
                // eight steps, plus a line along their base.
                if(pos >> 3 < powerWidth + (step >> 3)) {
                    g.setColor(blendColor(16776960, 16711680, 8, pos / step));
                    int fillWidth;

                    // The segment holding the end of the power is cut at powerWidth; full ones get
                    // step / 8 + 1 pixels.
                    if(pos + step >> 3 > powerWidth) {
                        fillWidth = powerWidth - (pos >> 3);
                    } else {
                        fillWidth = (step >> 3) + 1;
                    }

                    g.fillRect(barX + (pos >> 3), barY - segmentHeight, fillWidth, segmentHeight);
                    g.setColor(6816018);
                    g.fillRect(barX + (pos >> 3), barY, fillWidth, 1);
                }

                g.setColor(16711422);
                g.fillRect(barX + (pos >> 3), barY - segmentHeight, 1, segmentHeight + 2);
            }

            // The base line and right edge close the outline at the last segment's height.
            g.fillRect(barX, barY + 1, barWidth + 1, 1);
            g.fillRect(barX + barWidth, barY - segmentHeight, 1, segmentHeight + 2);
        }
    }

    /**
     * Prerenders the course into backBuffer in two passes separated by reset: ground tiles first,
     * then layer-0 entities and rails. It preloads the active set's ground, tile and wall images
     * before the tiles and returns false as soon as updateLoading asks to stop. On success the
     * image cache is empty when it returns.
     */
    private final boolean buildBackground() {
        int bufferWidth = vars[26];
        int bufferHeight = vars[27];

        // reset also drops the trig tables, which this method can afford because none of its steps
        // reads cosineTable or calls sqrt.
        reset();

        int groundId;

        // vars[37] selects the image set: ground ids start at one of three bases, and tile ids add
        // vars[37] and step by 3 per tile type, matching getFrame's spriteIds[type] + vars[37].
        switch(vars[37]) {
            case 0:
                groundId = -2147483553;
                break;

            case 1:
                groundId = -2147483549;
                break;

            default:
                groundId = -2147483546;
                break;
        }

        for(int i = 0; i < 8; i++) {
            getImage(groundId++, 0);
        }

        int tileId = -2147483538 + vars[37];

        for(int i = 0; i < 9; i++) {
            getImage(tileId, 0);
            tileId += 3;
        }

        int wallId = -2147483511;

        for(int i = 0; i < 12; i++) {
            getImage(wallId++, 0);
        }

        ResourceReader.closeResources();

        // The buffer is created at vars[26] × vars[27], the sizes buildTileMap computed.
        if(backBuffer == null) {
            backBuffer = new Image[1][1];

            for(int row = 0; row < 1; row++) {
                for(int col = 0; col < 1; col++) {
                    backBuffer[row][col] = Image.createImage(vars[26], vars[27]);
                }
            }
        }

        for(int row = 0; row < 1; row++) {
            for(int col = 0; col < 1; col++) {
                Graphics bufferGraphics = backBuffer[row][col].getGraphics();
                // The base fill shows wherever no tile image covers the buffer.
                bufferGraphics.setColor(5068123);
                bufferGraphics.fillRect(0, 0, bufferWidth, bufferHeight);

                // renderTiles, drawEntities and drawRails subtract scrollX and scrollY. Setting
                // them to the buffer's origin makes them draw in buffer coordinates. load
                // overwrites them afterwards.
                scrollX = bufferWidth * col;
                scrollY = bufferHeight * row;

                if(!renderTiles(bufferGraphics)) {
                    return false;
                }
            }
        }

        // Clearing the cache between passes means the second pass loads only the entity images it
        // needs.
        reset();

        for(int row = 0; row < 1; row++) {
            for(int col = 0; col < 1; col++) {
                Graphics bufferGraphics = backBuffer[row][col].getGraphics();
                scrollX = bufferWidth * col;
                scrollY = bufferHeight * row;

                // Layer 0 covers every entity, whatever the ball position.
                drawEntities(0, bufferGraphics);

                if(!DCMiniGolfLasVegas.updateLoading(DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_LOADING_PERCENT])) {
                    return false;
                }

                drawRails(rails, bufferGraphics);

                if(!DCMiniGolfLasVegas.updateLoading(DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_LOADING_PERCENT])) {
                    return false;
                }
            }
        }

        reset();
        return true;
    }

    /**
     * Reads the level record by record: tile regions, rails, entities, aim zones, then the start
     * cell, image set, projection origin and par.
     */
    private final void loadLevel(DataInputStream stream) {
        try {
            int count;

            // Every section starts with a one-byte count, so each holds at most 255 records, and
            // each record is read byte by byte in the order below.
            tileRegions = new byte[count = stream.read()][6];

            for(int i = 0; i < count; i++) {
                // Region bytes in file order: type, x1, y1, x2, y2, level.
                byte[] region = new byte[6];
                region[0] = (byte) stream.read();
                region[1] = (byte) stream.read();
                region[2] = (byte) stream.read();
                region[3] = (byte) stream.read();
                region[4] = (byte) stream.read();
                region[5] = (byte) stream.read();
                tileRegions[i] = region;
            }

            rails = new byte[count = stream.read()][5];

            for(int i = 0; i < count; i++) {
                byte[] rail = new byte[5];
                // Byte 0 stays zero as the not-yet-computed length for collideRails.
                rail[1] = (byte) stream.read();
                rail[2] = (byte) stream.read();
                rail[3] = (byte) stream.read();
                rail[4] = (byte) stream.read();
                rails[i] = rail;
            }

            // vars[39] collects 9 for each entity of type 9, 15 or 16, plus 1 at the first and 1
            // at the fifth type 18 entity.
            vars[39] = 0;
            entities = new byte[count = stream.read()][6];
            entityTimes = new int[count];
            int coinCount = 0;

            for(int i = 0; i < count; i++) {
                byte[] entity = new byte[6];
                // File order is x, y, height, byte 4, then type; byte 5 starts at zero as the
                // entity's idle state.
                entity[1] = (byte) stream.read();
                entity[2] = (byte) stream.read();
                entity[3] = (byte) stream.read();
                entity[4] = (byte) stream.read();
                entity[0] = (byte) stream.read();

                switch(entity[0]) {
                    case 9:
                    case 15:
                    case 16:
                        vars[39] += 9;

                        ballScreenX = ((entity[1] + entity[2]) * halfTileWidth >> 10) - halfTileWidth
                            - vars[2] / 2;
                        ballScreenY = ((entity[1] - entity[2]) * halfTileHeight >> 10) + halfTileHeight
                            - vars[3] / 2;
                        break;

                    case 18:
                        if(++coinCount == 1) {
                            vars[39]++;
                        }

                        if(coinCount == 5) {
                            vars[39]++;
                        }

                        break;

                    default:
                        break;
                }

                entities[i] = entity;
            }

            aimZones = new byte[count = stream.read()][6];

            for(int i = 0; i < count; i++) {
                byte[] zone = new byte[7];
                zone[1] = (byte) stream.read();
                zone[2] = (byte) stream.read();
                zone[3] = (byte) stream.read();
                zone[4] = (byte) stream.read();
                zone[0] = (byte) stream.read();
                zone[5] = (byte) stream.read();
                aimZones[i] = zone;
            }

            // Trailer: start cell x and y scaled to fixed point, image set, signed projection
            // origin shifted by +2 and -1, and signed par.
            vars[28] = stream.read() << 10;
            vars[29] = stream.read() << 10;
            vars[37] = stream.read();
            vars[24] = (byte) stream.read() + 2;
            vars[25] = (byte) stream.read() - 1;
            vars[22] = (byte) stream.read();

            stream.close();
            ResourceReader.closeResources();
        } catch (Exception e) {
        }

        // This switch runs after the try block in every case, so groundIds is set whenever
        // loadLevel returns.
        switch(vars[37]) {
            case 0:
                groundIds = new int[]{-2147483553, -2147483550, -2147483553, -2147483550, -2147483551,
                    -2147483552, -2147483551, -2147483552, -2147483553, -2147483550, -2147483553, -2147483550,
                    -2147483551, -2147483552, -2147483551, -2147483552};

                return;

            case 1:
                groundIds = new int[]{-2147483549, -2147483547, -2147483547, -2147483547, -2147483547,
                    -2147483548, -2147483549, -2147483548, -2147483547, -2147483548, -2147483548, -2147483549,
                    -2147483547, -2147483549, -2147483548, -2147483548};

                return;

            default:
                groundIds = new int[]{-2147483543, -2147483545, -2147483543, -2147483545, -2147483540,
                    -2147483546, -2147483544, -2147483542, -2147483539, -2147483545, -2147483543, -2147483541,
                    -2147483544, -2147483546, -2147483544, -2147483546};

                return;
        }
    }

    /**
     * Checks every zone, so with overlapping zones the last match sets the aim, and with none
     * vars[7] keeps its value; vars[6] is zeroed either way. Example: the ball at the centre of
     * cell (2, 2) and target (2, 5) give atan2Approx(0, 3072), about 256.
     */
    public static final void updateAimAngle() {
        int ballCellX = vars[15] >> 10;
        int ballCellY = vars[16] >> 10;
        int count = aimZones.length;

        for(int i = 0; i < count; ++i) {
            byte[] zone = aimZones[i];

            int area_left = zone[1];
            int area_right = zone[3];
            int area_top = zone[2];
            int area_down = zone[4];

            if((ballCellX >= area_left) && (ballCellX < area_right) && (ballCellY >= area_top) && (ballCellY < area_down)) {
                vars[7] = atan2Approx(512 + (zone[0] << 10) - vars[15], 512 + (zone[5] << 10) - vars[16]);
            }
        }

        vars[6] = 0;
    }

    /**
     * Bounces the ball off nearby rails and returns whether any velocity changed. A rail is tested
     * when its endpoint box, widened by 600 units, contains the ball: as a line between its ends,
     * or beyond either end as a round post. A contact needs a distance of at most 400 units (400²
     * = 160000) and must be closer than any earlier contact in this call.
     */
    private final boolean collideRails(int prevX, int prevY) {
        boolean bounced = false;
        int closest = Integer.MAX_VALUE;
        int count = rails.length;

        for(int i = 0; i < count; ++i) {
            byte[] rail = rails[i];

            int t1x = rail[1] << 10;
            int t1y = rail[2] << 10;
            int t2x = rail[3] << 10;
            int t2y = rail[4] << 10;

            // Byte 0 caches the length divided by 256, so the cached length loses its low 8 bits;
            // zero means it still has to be computed.
            int length = (rail[0] & 255) << 8;

            int minX;
            int maxX;
            int minY;
            int maxY;

            if(t1x < t2x) {
                minX = t1x;
                maxX = t2x;
            } else {
                minX = t2x;
                maxX = t1x;
            }

            if(t1y < t2y) {
                minY = t1y;
                maxY = t2y;
            } else {
                minY = t2y;
                maxY = t1y;
            }

            minX -= 600;
            minY -= 600;
            maxX += 600;
            maxY += 600;

            if((vars[15] >= minX) && (vars[15] <= maxX) && (vars[16] >= minY) && (vars[16] <= maxY)) {
                int dirX = t2x - t1x;
                int dirY = t2y - t1y;

                if(length == 0) {
                    // segment length is cached in byte 0
                    length = sqrt(dirX * dirX + dirY * dirY) | 1;
                    rail[0] = (byte) (length >> 8);
                }

                // Unit direction scaled to 1024; the | 1 keeps the length at least 1.
                int unitX = (dirX << 10) / length;
                int unitY = (dirY << 10) / length;

                int relX = vars[15] - t1x;
                int relY = vars[16] - t1y;

                // distance is the signed offset from the line (cross product) and along the
                // position along it (dot product). A rail from (0, 0) to (4096, 0) and a ball at
                // (1024, 300) give distance 300 and along 1024, so the middle case applies and
                // 90000 ≤ 160000 counts as contact.
                int distance = relY * unitX - relX * unitY >> 10;
                int along = relX * unitX + relY * unitY >> 10;

                // Before the start point the ball meets the start as a post, with the normal taken
                // from the post toward the ball's previous position.
                if(along < 0) {
                    int dx = vars[15] - t1x;
                    int dy = vars[16] - t1y;
                    int distSq = dx * dx + dy * dy;

                    if(distSq <= 160000 && distSq < closest) {
                        closest = distSq;

                        int nx = prevX - t1x;
                        int ny = prevY - t1y;
                        int norm = sqrt(nx * nx + ny * ny) | 1;
                        int normalX = (nx << 10) / norm;
                        int normalY = (ny << 10) / norm;

                        int normalSpeed = vars[18] * normalX + vars[19] * normalY >> 10;
                        int tangentSpeed = vars[19] * normalX - vars[18] * normalY >> 10;

                        if(normalSpeed < 0) {
                            // push is 1.75 times the approaching normal speed, which leaves 0.75
                            // of it pointing away, and drag takes 1/8 of the tangential speed; a
                            // normal speed of -400 becomes +300.
                            int push = -normalSpeed * 7 >> 2;
                            int drag = -tangentSpeed >> 3;

                            vars[18] += push * normalX - drag * normalY >> 10;
                            vars[19] += push * normalY + drag * normalX >> 10;
                            bounced = true;
                        }
                    }
                } else if(along <= length) {
                    int distSq = distance * distance;

                    if(distSq <= 160000 && distSq < closest) {
                        closest = distSq;

                        int normalSpeed = vars[19] * unitX - vars[18] * unitY >> 10;
                        int tangentSpeed = vars[18] * unitX + vars[19] * unitY >> 10;

                        // A bounce needs the velocity to point toward the line from the ball's
                        // side, shown by normalSpeed and distance having opposite signs.
                        if(normalSpeed * distance < 0) {
                            int push = -normalSpeed * 7 >> 2;
                            int drag = -tangentSpeed >> 3;

                            vars[18] += drag * unitX - push * unitY >> 10;
                            vars[19] += drag * unitY + push * unitX >> 10;
                            bounced = true;
                        }
                    }
                } else {
                    // Past the end point the same post rule applies to the end.
                    int dx = vars[15] - t2x;
                    int dy = vars[16] - t2y;
                    int distSq = dx * dx + dy * dy;

                    if(distSq <= 160000 && distSq < closest) {
                        closest = distSq;

                        int nx = prevX - t2x;
                        int ny = prevY - t2y;
                        int norm = sqrt(nx * nx + ny * ny) | 1;
                        int normalX = (nx << 10) / norm;
                        int normalY = (ny << 10) / norm;

                        int normalSpeed = vars[18] * normalX + vars[19] * normalY >> 10;
                        int tangentSpeed = vars[19] * normalX - vars[18] * normalY >> 10;

                        if(normalSpeed < 0) {
                            int push = -normalSpeed * 7 >> 2;
                            int drag = -tangentSpeed >> 3;

                            vars[18] += push * normalX - drag * normalY >> 10;
                            vars[19] += push * normalY + drag * normalX >> 10;
                            bounced = true;
                        }
                    }
                }
            }
        }

        return bounced;
    }

    /**
     * Applies each entity's effect after a move, in array order, and returns true at the first
     * blocking box the ball has entered, skipping later entities for this step. Types 1 and 2 pull
     * and catch the ball, 18 is collected, 22 starts a type 9, and 9, 15 and 16 hold the ball for
     * timed sequences and block it around their cells. Several send the ball to the next type 3
     * entity later in the array.
     */
    private final boolean updateEntities(int prevX, int prevY) {
        int count = entities.length;

        for(int index = 0; index < count; ++index) {
            byte[] entity = entities[index];
            byte type = entity[0];

            switch(type) {
                case 1:
                case 2: {
                    int centerX = (entity[1] << 10) + 512;
                    int centerY = (entity[2] << 10) + 512;
                    int dx = centerX - vars[15];
                    int dy = centerY - vars[16];
                    int distSq = dx * dx + dy * dy;

                    // Within 800 units (800² = 640000) the ball is caught or pulled; inside about
                    // 346 units (346² ≈ 120000) it loses 1/32 of its speed each step.
                    if(distSq < 640000) {
                        if(distSq < 120000) {
                            vars[18] = vars[18] * 31 >> 5;
                            vars[19] = vars[19] * 31 >> 5;

                            // Only a ball slower than 500 is caught: type 1 stops it and hides it
                            // below ground, type 2 sends it on.
                            if(vars[21] < 500) {
                                if(type == 1) {
                                    vars[18] = 0;
                                    vars[19] = 0;
                                    vars[17] = -1000;

                                    // A capture scores only while rolling in state 4: state 9
                                    // starts, the score for the stroke count is added, and
                                    // entityTimes and vars[31] start the pop-up and HUD
                                    // animations.
                                    if(state == 4) {
                                        state = 9;
                                        stateStart = time;
                                        entityTimes[index] = time;
                                        vars[30] += getScore(index);
                                        vars[31] = time;
                                    }
                                }

                                if(type == 2) {
                                    // The search starts after this entity, so a type 2 pairs with
                                    // the next type 3 in the array; the ball appears centred in
                                    // that cell, a quarter level (256) above ground, with vertical
                                    // speed 10000. With no type 3 after it, nothing moves.
                                    for(int other = index + 1; other < count; ++other) {
                                        byte[] exit = entities[other];

                                        if(exit[0] == 3) {
                                            vars[15] = (exit[1] << 10) + 512;
                                            vars[16] = (exit[2] << 10) + 512;
                                            vars[17] = getGroundHeight(vars[15], vars[16]) + 256;
                                            vars[18] = 0;
                                            vars[19] = 0;
                                            vars[20] = 10000;

                                            break;
                                        }
                                    }
                                }
                            }

                            break;
                        }

                        // Marking the ball as moving keeps update from ending the stroke while the
                        // pull acts.
                        vars[21] |= 1;

                        // The pull adds 30 units of speed toward the centre each step; dx = 600,
                        // dy = 0 adds 30 to vars[18].
                        int dist = sqrt(dx * dx + dy * dy) | 1;
                        int pullX = (dx << 10) / dist;
                        int pullY = (dy << 10) / dist;

                        vars[18] += pullX * 30 >> 10;
                        vars[19] += pullY * 30 >> 10;
                    }

                    break;
                }

                case 9:
                case 15:
                case 16:
                case 18:
                case 22: {
                    // cellX and cellY are the ball's cell relative to the entity's cell, offX and
                    // offY its offset in units from the entity cell's corner.
                    int baseX = entity[1] << 10;
                    int baseY = entity[2] << 10;
                    int cellX = vars[15] - baseX >> 10;
                    int cellY = vars[16] - baseY >> 10;
                    int offX = vars[15] - baseX;
                    int offY = vars[16] - baseY;

                    // Collected within 700 units of the cell centre (700² = 490000): 50 points,
                    // and the type becomes 20, which no case here matches and which drawEntities
                    // shows as a sparkle.
                    if(type == 18) {
                        offX -= 512;
                        offY -= 512;

                        if(offX * offX + offY * offY < 490000) {
                            vars[30] += 50;
                            vars[31] = time;
                            entity[0] = 20;
                            entityTimes[index] = time;
                        }

                        break;
                    }

                    // Triggers for a ball in the 2 × 2 block with cellX 0..1 and cellY -1..0: it
                    // sets its own byte 5 to 1 and starts the next type 9 entity in the array if
                    // that one is idle.
                    if(type == 22) {
                        if((cellX >= 0) && (cellX <= 1) && (cellY >= -1) && (cellY <= 0)) {
                            entity[5] = 1;

                            for(int other = index + 1; other < count; ++other) {
                                byte[] wheel = entities[other];

                                if(wheel[0] == 9) {
                                    if(wheel[5] == 0) {
                                        wheel[5] = 1;
                                        entityTimes[other] = time;
                                    }

                                    break;
                                }
                            }
                        }

                        break;
                    }

                    // phase is a triangle wave 0..1023 over 4096 time units; the entity catches a
                    // ball in its column within 650 units of the centre line while phase is above
                    // 512, or at any phase once byte 5 is set.
                    if(type == 15) {
                        int phase;

                        if((phase = time >> 1 & 2047) > 1023) {
                            phase = 2047 - phase;
                        }

                        if(cellX == 0 && offY - 512 > -650 && offY - 512 < 650 && (phase > 512 || entity[5] > 0)) {
                            vars[21] |= 1;

                            if(entity[5] == 0) {
                                entityTimes[index] = time;
                                int power;

                                // Power comes from entry speed: 10 + speed * 490 / 1800, at most
                                // 500, kept as a tenth in byte 5. Speed 900 gives 255, stored as
                                // 25, later scored as 250.
                                if((power = 10 + vars[21] * 490 / 1800) > 500) {
                                    power = 500;
                                }

                                entity[5] = (byte) (power / 10);
                            }

                            // While caught the ball is still and hidden (height -1000); after 3000
                            // time units it goes to the next type 3 entity and the score is added.
                            int elapsed = time - entityTimes[index];
                            vars[18] = 0;
                            vars[19] = 0;
                            vars[20] = 0;
                            vars[17] = -1000;

                            if(elapsed > 3000) {
                                for(int other = index + 1; other < count; ++other) {
                                    byte[] exit = entities[other];

                                    if(exit[0] == 3) {
                                        vars[15] = (exit[1] << 10) + 512;
                                        vars[16] = (exit[2] << 10) + 512;
                                        vars[17] = getGroundHeight(vars[15], vars[16]) + 256;
                                        vars[18] = 0;
                                        vars[19] = 0;
                                        vars[20] = 10000;

                                        break;
                                    }
                                }

                                vars[30] += getScore(index);
                                vars[31] = time;
                            }

                            break;
                        }
                    }

                    // blocking box around the entity cell
                    int reachLeft = 1;
                    // Default blocking box, used by type 15: cellX -1..0 and cellY -2..2; types 16
                    // and 9 replace it below.
                    int reachRight = 0;
                    int reachDown = 2;
                    int reachUp = 2;

                    // Byte 5 of type 16: top bits 128 spinning, 64 showing the result, 0 idle; the
                    // low six bits hold three base-3 reel symbols. It catches a ball in cellY 0
                    // within 650 units of the cell centre in x.
                    if(type == 16) {
                        if(offX - 512 > -650 && offX - 512 < 650 && cellY == 0) {
                            vars[21] |= 1;

                            if((entity[5] & 192) == 0) {
                                // Idle entry picks the symbols from a hash of time, masked to
                                // 0..63.
                                entity[5] = (byte) (128 | 63 & time * -1644122275 - 1644122275 >>> 2);
                                entityTimes[index] = time;
                            }

                            int elapsed = time - entityTimes[index];
                            vars[18] = 0;
                            vars[19] = 0;
                            vars[20] = 0;
                            vars[17] = -1000;
                            vars[21] |= 1;

                            // After 4000 units of spinning the result scores and the state turns
                            // to 64; 1000 units later it returns to idle and the ball moves to the
                            // next type 3 entity.
                            if((entity[5] & 192) == 128 && elapsed > 4000) {
                                entity[5] = (byte) (64 | 63 & entity[5]);
                                entityTimes[index] = time;
                                vars[30] += getScore(index);
                                vars[31] = time;

                                break;
                            }

                            if((entity[5] & 192) == 64 && elapsed > 1000) {
                                entity[5] = (byte) (0 | entity[5] & 63);

                                for(int other = index + 1; other < count; ++other) {
                                    if(entities[other][0] == 3) {
                                        vars[15] = (entities[other][1] << 10) + 512;
                                        vars[16] = (entities[other][2] << 10) + 512;
                                        vars[17] = getGroundHeight(vars[15], vars[16]) + 256;
                                        vars[18] = 0;
                                        vars[19] = 0;
                                        vars[20] = 10000;
                                        vars[21] |= 1;

                                        break;
                                    }
                                }
                            }

                            break;
                        }

                        // Blocking box for type 16: cellX -2..2 and cellY 0..1.
                        reachLeft = 2;
                        reachRight = 2;
                        reachDown = 1;
                        reachUp = 0;
                    }

                    // Byte 5 of type 9: 0 idle, 1 armed by a type 22, 3 holding the ball while
                    // spinning, 4 showing the result, 2 done. It catches a ball in its column near
                    // the centre line or in a strip of the row above.
                    if(type == 9) {
                        if(cellX == 0 && offY - 512 > -650 && offY - 512 < 650
                            || offX - 512 > -1674 && offX - 512 < -374 && cellY == -1) {
                            // An armed wheel starts holding once more than 2048 units have passed
                            // since it was armed and the ball is in range.
                            if(entity[5] == 1) {
                                int elapsed = time - entityTimes[index];

                                if(elapsed > 2048) {
                                    entity[5] = 3;
                                    entityTimes[index] = time;
                                }
                            }

                            if(entity[5] == 3) {
                                vars[18] = 0;
                                vars[19] = 0;
                                vars[17] = -1000;
                                vars[21] = 1;

                                // After 2048 units of holding, the score is taken from entityTimes
                                // as set at this moment, so the stop time decides the sector.
                                if(time - entityTimes[index] > 2048) {
                                    entity[5] = 4;
                                    entityTimes[index] = time;
                                    vars[30] += getScore(index);
                                    vars[31] = time;
                                }

                                break;
                            }

                            if(entity[5] == 4) {
                                if(time - entityTimes[index] >= 2048) {
                                    vars[21] = 1;

                                    // After 2048 units of showing, the ball leaves by the side it
                                    // came from: one cell left and two up with vy -500 if it
                                    // entered through the column, otherwise one cell right with vx
                                    // 500. State 2 matches none of these branches, so the wheel no
                                    // longer holds the ball.
                                    if(cellX == 0 && offY - 512 > -650 && offY - 512 < 650) {
                                        vars[15] = (entity[1] - 1 << 10) + 512;
                                        vars[16] = entity[2] - 2 << 10;
                                        vars[17] = getGroundHeight(vars[15], vars[16]) + 256;
                                        vars[18] = 0;
                                        vars[19] = -500;
                                        vars[20] = 0;
                                    } else {
                                        vars[15] = entity[1] + 1 << 10;
                                        vars[16] = (entity[2] << 10) + 512;
                                        vars[17] = getGroundHeight(vars[15], vars[16]) + 256;
                                        vars[18] = 500;
                                        vars[19] = 0;
                                        vars[20] = 0;
                                    }

                                    entity[5] = 2;

                                    break;
                                }

                                vars[18] = 0;
                                vars[19] = 0;
                                vars[17] = -1000;
                                vars[21] = 1;
                            }
                        }

                        // Blocking box for type 9: cellX -2..0 and cellY -1..1.
                        reachLeft = 2;
                        reachRight = 0;
                        reachDown = 1;
                        reachUp = 1;
                    }

                    // Inside the box the move is undone per axis: if the previous cell was outside
                    // vertically, y returns and vy flips; if it was outside horizontally, x
                    // returns and vx flips. A ball already inside on both axes keeps its state,
                    // and returning true ends the scan.
                    if(cellY >= -reachUp && cellY <= reachDown && cellX >= -reachLeft && cellX <= reachRight) {
                        int prevCellX = prevX - baseX >> 10;
                        int prevCellY;

                        if((prevCellY = prevY - baseY >> 10) < -reachUp || prevCellY > reachDown) {
                            vars[19] = -vars[19];
                            vars[16] = prevY;
                        }

                        if(prevCellX < -reachLeft || prevCellX > reachRight) {
                            vars[15] = prevX;
                            vars[18] = -vars[18];
                        }

                        return true;
                    }

                    break;
                }

                default:
                    break;
            }
        }

        return false;
    }

    /**
     * Outside states 0 and 13 the camera shifts just enough to bring the ball back inside margins
     * at 1/5 and 4/5 of the width and 1/3 and 4/5 of the height. In those two states keys 1, 2, 4
     * and 8 pan diagonally a quarter tile per call, first match wins, and with none it drifts a
     * quarter tile toward the ball. The result is clamped to the buffer.
     */
    public final void updateCamera(int keys) {
        int step = tileWidth >> 2;
        int marginLeft = vars[2] / 5;
        int marginRight = marginLeft * 4;
        int marginTop = vars[3] / 3;
        int marginBottom = vars[3] * 4 / 5;
        int newScrollX = scrollX;
        int newScrollY = scrollY;

        // With a 240-pixel view the x margins are 48 and 192, so a ball at 200 moves the camera 8
        // pixels right at once.
        if(state != 0 && state != 13) {
            if(ballScreenX > marginRight) {
                newScrollX += ballScreenX - marginRight;
            }

            if(ballScreenY > marginBottom) {
                newScrollY += ballScreenY - marginBottom;
            }

            if(ballScreenX < marginLeft) {
                newScrollX -= marginLeft - ballScreenX;
            }

            if(ballScreenY < marginTop) {
                newScrollY -= marginTop - ballScreenY;
            }
        } else if((keys & 1) != 0) {
            newScrollX -= step;
            newScrollY -= step;
        } else if((keys & 2) != 0) {
            newScrollX += step;
            newScrollY -= step;
        } else if((keys & 4) != 0) {
            newScrollX -= step;
            newScrollY += step;
        } else if((keys & 8) != 0) {
            newScrollX += step;
            newScrollY += step;
        } else {
            if(ballScreenX > marginRight) {
                newScrollX += step;
            }

            if(ballScreenY > marginBottom) {
                newScrollY += step;
            }

            if(ballScreenX < marginLeft) {
                newScrollX -= step;
            }

            if(ballScreenY < marginTop) {
                newScrollY -= step;
            }
        }

        // Clamping keeps the view inside the buffer; buildTileMap makes the buffer at least the
        // view size, so the upper bound is not negative.
        if(newScrollX < 0) {
            newScrollX = 0;
        }

        if(newScrollY < 0) {
            newScrollY = 0;
        }

        if(newScrollX > vars[26] - vars[2]) {
            newScrollX = vars[26] - vars[2];
        }

        if(newScrollY > vars[27] - vars[3]) {
            newScrollY = vars[27] - vars[3];
        }

        scrollX = newScrollX;
        scrollY = newScrollY;
    }

    /**
     * Advances time, runs the state machine and returns the new state.
     */
    public final int update(int keys, int elapsed) {
        if(cosineTable == null) {
            initTables();
        }

        // elapsed is added before the state logic, so every timer below sees the new time.
        time += elapsed;

        switch(state) {
            // Copying the ball into the tee and calling resetBall pins the ball where it stopped,
            // on the ground with zero speed, and makes that spot the place resetBall returns it to
            // after a fall.
            case 0:
                vars[12] = vars[15];
                vars[13] = vars[16];

                resetBall();

                // Keys 64 and 128 turn the aim, and switching direction first zeroes turnRate.
                // Holding one key for 10 updates turns by 0+1+1+2+2+3+3+4+4+5 = 25 steps.
                if((keys & 64) != 0) {
                    if(turnRate < 0) {
                        turnRate = 0;
                    }

                    if(turnRate < 30) {
                        ++turnRate;
                    }

                    vars[7] += turnRate >> 1;
                } else if((keys & 128) != 0) {
                    if(turnRate > 0) {
                        turnRate = 0;
                    }

                    if(turnRate > -30) {
                        --turnRate;
                    }

                    vars[7] += turnRate >> 1;
                } else if((keys & 1024) != 0) {
                    // Key 1024 starts charging; power builds while it stays held.
                    state = 1;
                    stateStart = time;
                } else {
                    turnRate = 0;
                }

                // With the cheat on, key 4096 moves the ball onto the first type 1 entity and
                // lets the rolling state capture it. With no such entity, play ends in state 12.
                // Strokes are raised to at least 1 so scoreTable gets a valid index.
                if((DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_CHEAT_ON] == DCMiniGolfLasVegas.VAR_TRUE)
                    && ((keys & 4096) != 0)) {
                    int count = entities.length;

                    int index;
                    for(index = 0; index < count; ++index) {
                        byte[] entity = entities[index];

                        if(entity[0] == 1) {
                            vars[15] = (entity[1] << 10) + 512;
                            vars[16] = (entity[2] << 10) + 512;
                            vars[18] = 0;
                            vars[19] = 0;
                            vars[20] = 10;

                            break;
                        }
                    }

                    if(vars[23] < 1) {
                        vars[23] = 1;
                    }

                    state = 4;
                    stateStart = time;

                    // index equals count only when no type 1 entity exists.
                    if(index == count) {
                        state = 12;
                    } else {
                        moveBall();
                    }
                }

                break;

            case 1: {
                int held;

                // During the first 150 units a released key returns to aiming, so a short press
                // does not strike.
                if((held = time - stateStart) < 150) {
                    if((keys & 1024) == 0) {
                        state = 0;
                    }

                    break;
                }

                held -= 150;

                // Power is a triangle wave rising 3 per 8 time units to 1023 and falling back:
                // 1000 units past the grace period give 375, 3000 give 1125, folded to 922.
                int power = 3 * held >> 3 & 2047;

                if(power > 1023) {
                    power = 2047 - power;
                }

                // Releasing keeps the last vars[6] as the shot power; vars[8] mirrors it for the
                // club drawing.
                if((keys & 1024) == 0) {
                    state = 2;
                    stateStart = time;
                    break;
                }

                vars[6] = power;
                vars[8] = power;

                break;
            }

            case 2: {
                // The swing runs vars[8] down by 2 per time unit; at zero the strike follows.
                int swing = vars[6] - (time - stateStart) * 2;

                if(swing < 0) {
                    state = 3;
                    stateStart = time;
                    swing = 0;
                }

                vars[8] = swing;

                break;
            }

            // moveBall adds the strike force only in state 3, so this single call applies it; the
            // stroke is counted before rolling starts.
            case 3:
                moveBall();
                ++vars[23];
                state = 4;
                stateStart = time;

                break;

            case 4:
            case 13:
                moveBall();

                // vars[21] is zero only after moveBall found the ball at rest. Below the stroke
                // limit play returns to aiming, with the aim set by any matching aim zone;
                // otherwise the result depends on strokes against par.
                if(vars[21] == 0) {
                    stateStart = time;

                    if(vars[23] < vars[9]) {
                        state = 0;
                        updateAimAngle();
                    } else if(vars[23] <= vars[22] + 1) {
                        state = 10;
                    } else {
                        state = 12;
                    }
                }

                break;

            case 9:
                // After the capture pause, strokes within par lead to state 10, more to 12.
                if(stateStart + 2000 < time) {
                    stateStart = time;

                    if(vars[23] <= vars[22]) {
                        state = 10;
                    } else {
                        state = 12;
                    }
                }

                break;

            case 10:
                // States 10 and 12 end after 2000 units by returning 11 without moving the camera.
                if(stateStart + 2000 < time) {
                    state = 11;
                    return 11;
                }

                break;

            case 12:
                if(stateStart + 2000 < time) {
                    state = 11;
                    return 11;
                }

                break;

            default:
                break;
        }

        // Every path reaches the camera except the two that return 11.
        updateCamera(keys);
        return state;
    }

    /**
     * Advances the ball one step: ground and surface under the old position, friction, slope and
     * conveyor effects, strike force in state 3, position plus velocity / 4, per-axis walls,
     * landing by surface type, then rails and, if no rail bounced, entities. It leaves the speed
     * in vars[21], or 0 when the ball has come to rest.
     */
    public final void moveBall() {
        short[][] map = tileMap;
        int mapWidth = vars[10];
        int mapHeight = vars[11];

        int oldX = vars[15];
        int oldY = vars[16];
        int oldZ = vars[17];

        int cellX = oldX >> 10;
        int cellY = oldY >> 10;
        int surface = 0;
        int groundZ = 0;

        // Cells outside the map count as surface 0 at height 0.
        if((cellX >= 0) && (cellY >= 0) && (cellX < mapWidth) && (cellY < mapHeight)) {
            short tile = map[cellY][cellX];
            groundZ = (tile & 255) << 10;
            surface = tile >> 8 & 255;

            // Slope types add up to 4 levels across the cell: types 2, 16, 25 and 33 rise with x,
            // so an x fraction of 512 adds 2048, two levels.
            switch(surface) {
                case 2:
                case 16:
                case 25:
                case 33:
                    groundZ += (oldX & 1023) << 2;
                    break;

                case 3:
                case 17:
                case 26:
                case 34:
                    groundZ += (oldY & 1023) << 2;
                    break;

                case 4:
                case 18:
                case 27:
                case 35:
                    groundZ += 1024 - (oldY & 1023) << 2;
                    break;

                case 5:
                case 19:
                case 28:
                case 36:
                    groundZ += 1024 - (oldX & 1023) << 2;
                    break;

                default:
                    break;
            }
        }

        int heightAboveOld = oldZ - groundZ;

        // Speed is the length of the horizontal velocity; any non-zero value also marks the ball
        // as moving.
        vars[21] = sqrt(vars[18] * vars[18] + vars[19] * vars[19]);

        // A ball slower than 30 with vertical speed below 5 stops completely, and vars[21] = 0
        // tells update that the stroke is over.
        if((vars[21] < 30) && (vars[20] * vars[20] < 25)) {
            vars[21] = 0;
            vars[18] = 0;
            vars[19] = 0;
            vars[20] = 0;
        }

        // A vertical speed above 375 either way keeps the ball marked as moving even with no
        // horizontal speed.
        if(vars[20] > 375 || vars[20] < -375) {
            vars[21] |= 1;
        }

        int accelX = 0;
        int accelY = 0;

        if(vars[21] > 0) {
            int friction;

            // Friction removes 4 units of speed per step along the velocity, 10 on surface 21, and
            // never more than the velocity itself, so it cannot reverse the ball. With velocity
            // (300, 0), accelX is -4.
            if(surface == 21) {
                friction = 10;
            } else {
                friction = 4;
            }

            accelX = -((vars[18] << 10) / vars[21]) * friction >> 10;

            if((accelX > 0 && accelX > -vars[18]) || (accelX < 0 && accelX < -vars[18])) {
                accelX = -vars[18];
            }

            accelY = -((vars[19] << 10) / vars[21]) * friction >> 10;

            if((accelY > 0 && accelY > -vars[19]) || (accelY < 0 && accelY < -vars[19])) {
                accelY = -vars[19];
            }
        }

        // Near the ground (less than 256 above it) slopes 2 to 5 add 8 downhill, and types 16 to
        // 19 raise the speed to at least 400 in one axis direction.
        if(heightAboveOld < 256) {
            switch(surface) {
                case 2:
                    accelX -= 8;
                    break;

                case 3:
                    accelY -= 8;
                    break;

                case 4:
                    accelY += 8;
                    break;

                case 5:
                    accelX += 8;
                    break;

                case 16:
                    if(vars[18] < 400) {
                        vars[18] = 400;
                    }

                    break;

                case 17:
                    if(vars[19] < 400) {
                        vars[19] = 400;
                    }

                    break;

                case 18:
                    if(vars[19] > -400) {
                        vars[19] = -400;
                    }

                    break;

                case 19:
                    if(vars[18] > -400) {
                        vars[18] = -400;
                    }

                    break;

                default:
                    break;
            }
        }

        // The strike adds vars[6] times the cosine and sine of vars[7] over 512, so full power
        // 1023 adds about 2044 units of speed along the aim.
        if(state == 3) {
            accelX += vars[6] * cosineTable[vars[7] & 1023] >> 9;
            accelY += vars[6] * cosineTable[256 - vars[7] & 1023] >> 9;
            vars[21] |= 1;
        }

        vars[18] += accelX;
        vars[19] += accelY;

        // Position moves by a quarter of the velocity per step, so a speed of 400 crosses a cell
        // in about ten steps.
        vars[15] = oldX + (vars[18] >> 2);
        vars[16] = oldY + (vars[19] >> 2);
        vars[17] = oldZ + (vars[20] >> 2);

        int newCellX = vars[15] >> 10;
        int newCellY = vars[16] >> 10;
        int newGroundZ = 0;
        int newSurface = 0;

        if((newCellX >= 0) && (newCellY >= 0) && (newCellX < vars[10]) && (newCellY < vars[11])) {
            // Walls are tested per axis so the ball slides along them: first the new column in the
            // old row, then the new row. A cell more than 5 levels above the ball's level blocks
            // that axis, which returns to the old value with 3/4 of its speed reversed. A ball at
            // height 2048 (level 2) is blocked by level 8 but not by 7.
            int wallLevel = map[cellY][newCellX] & 255;
            int ballLevel = (vars[17] >> 10) + 5;

            if(wallLevel > ballLevel) {
                vars[18] = -vars[18] * 3 >> 2;
                vars[15] = oldX;
                newCellX = oldX >> 10;
            }

            if((newGroundZ = map[newCellY][newCellX] & 255) > ballLevel) {
                vars[19] = -vars[19] * 3 >> 2;
                vars[16] = oldY;
                newCellY = oldY >> 10;
            }
        }

        // Ground height at the new position including the slope share; slopes and conveyors also
        // keep the ball marked as moving.
        if((newCellX >= 0) && (newCellY >= 0) && (newCellX < vars[10]) && (newCellY < vars[11])) {
            short tile = map[newCellY][newCellX];
            newGroundZ = (tile & 255) << 10;
            newSurface = tile >> 8 & 255;

            switch(newSurface) {
                case 2:
                case 16:
                    newGroundZ += (vars[15] & 1023) << 2;
                    vars[21] |= 1;

                    break;

                case 3:
                case 17:
                    newGroundZ += (vars[16] & 1023) << 2;
                    vars[21] |= 1;

                    break;

                case 4:
                case 18:
                    newGroundZ += 1023 - (vars[16] & 1023) << 2;
                    vars[21] |= 1;

                    break;

                case 5:
                case 19:
                    newGroundZ += 1023 - (vars[15] & 1023) << 2;
                    vars[21] |= 1;

                    break;

                default:
                    break;
            }
        }

        // Above 256 units the ball falls, losing 500 vertical speed per step; between 0 and 256
        // the vertical speed drops by half the height, settling it; at or below the ground the
        // surface decides.
        int heightAbove = vars[17] - newGroundZ;

        if(heightAbove > 256) {
            vars[20] -= 500;
            vars[21] |= 1;
        } else if(heightAbove > 0) {
            vars[20] -= heightAbove >> 1;
        } else {
            switch(newSurface) {
                // Surfaces 0 and 20 send the ball back to the tee and end the step.
                case 0:
                case 20:
                    resetBall();
                    return;

                // Flat surfaces bounce: a downward speed becomes half as much upward, and the ball
                // is put on the ground.
                case 1:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 22:
                    if(vars[20] < 0) {
                        vars[20] = -vars[20] >> 1;
                    }

                    vars[17] = newGroundZ;

                    break;

                // Slopes push out by four times the depth below the surface, with a fixed push of
                // 12384 beyond a depth of 3096; a depth of 100 adds 400.
                case 2:
                case 3:
                case 4:
                case 5:
                case 16:
                case 17:
                case 18:
                case 19:
                    if(heightAbove > -3096) {
                        vars[20] -= heightAbove << 2;
                    } else {
                        vars[20] += 12384;
                    }

                    vars[17] = newGroundZ;

                    break;

                // Surfaces 6 and 21 stop vertical motion on contact.
                case 6:
                case 21:
                    vars[20] = 0;
                    vars[17] = newGroundZ;

                    break;

                default:
                    break;
            }
        }

        boolean bounced = false;

        // Rails count only while the ball moves and is less than 8 levels (8192) above ground at
        // both the old and new position.
        if((vars[21] > 0) && (heightAboveOld < 8192) && (heightAbove < 8192)) {
            bounced = collideRails(oldX, oldY);
        }

        if(!bounced) {
            updateEntities(oldX, oldY);
        }
    }

    /**
     * Puts the ball on the ground at the tee (vars[12], vars[13]) with no horizontal speed, a
     * small downward speed, and vars[21] = 1 so it counts as moving until moveBall measures it.
     */
    public final void resetBall() {
        vars[15] = vars[12];
        vars[16] = vars[13];
        vars[17] = getGroundHeight(vars[15], vars[16]);
        vars[18] = 0;
        vars[19] = 0;
        vars[20] = -100;
        vars[21] = 1;
    }

    /**
     * Ground height in fixed point at (x, y): the cell level times 1024 plus the slope share
     * inside the cell. Exactly on a cell corner it takes the highest of the four cells meeting
     * there, adding 4 levels to each cell whose raised side touches that corner. Row 0, column 0
     * and positions outside the map give 0. Example: level 3, type 2, x fraction 256 gives 3072 +
     * 1024 = 4096.
     */
    public static final int getGroundHeight(int x, int y) {
        int cellX = x >> 10;
        int cellY = y >> 10;

        int height = 0;

        if((cellX > 0) && (cellX < vars[10]) && (cellY > 0) && (cellY < vars[11])) {
            if(((x & 1023) == 0) && ((y & 1023) == 0)) {
                // on a cell corner: highest of the four touching cells
                short tile = tileMap[cellY][cellX];
                int type = tile >> 8 & 255;
                int level = tile & 255;

                // The corner is this cell's low-x, low-y corner, raised for types rising toward
                // low x (5, 19) or low y (4, 18).
                if((type == 5) || (type == 4) || (type == 19) || (type == 18)) {
                    level += 4;
                }

                short upTile = tileMap[cellY - 1][cellX];
                int upType = upTile >> 8 & 255;
                int upLevel = upTile & 255;

                // For the cell above, the corner is at its high y and low x; the left cell has it
                // at high x and low y, the diagonal cell at high x and high y, each raised by the
                // types rising toward that side.
                if((upType == 5) || (upType == 3) || (upType == 19) || (upType == 17)) {
                    upLevel += 4;
                }

                short leftTile = tileMap[cellY][cellX - 1];
                int leftType = leftTile >> 8 & 255;
                int leftLevel = leftTile & 255;

                if((leftType == 4) || (leftType == 2) || (leftType == 18) || (leftType == 16)) {
                    leftLevel += 4;
                }

                short diagonalTile = tileMap[cellY - 1][cellX - 1];
                int diagonalType = diagonalTile >> 8 & 255;
                int diagonalLevel = diagonalTile & 255;

                if((diagonalType == 2) || (diagonalType == 3) || (diagonalType == 16) || (diagonalType == 17)) {
                    diagonalLevel += 4;
                }

                if(level < upLevel) {
                    level = upLevel;
                }

                if(level < leftLevel) {
                    level = leftLevel;
                }

                if(level < diagonalLevel) {
                    level = diagonalLevel;
                }

                height = level << 10;
            } else {
                short tile = tileMap[cellY][cellX];
                int type = tile >> 8 & 255;
                height = (tile & 255) << 10;

                if(type != 0) {
                    int slope = 0;

                    switch(type) {
                        case 2:
                        case 16:
                            slope = x & 1023;

                            break;

                        case 3:
                        case 17:
                            slope = y & 1023;

                            break;

                        case 4:
                        case 18:
                            slope = 1023 - (y & 1023);

                            break;

                        case 5:
                        case 19:
                            slope = 1023 - (x & 1023);

                            break;

                        default:
                            break;
                    }

                    // The slope adds up to 4 levels: a fraction of 1023 adds 4092.
                    height += slope << 2;
                }
            }
        }

        return height;
    }

    /**
     * Hashes key into 0..255 and probes forward until the slot is empty or already holds key, then
     * writes key into that slot. A slot with a key but no cache entry counts as empty. Because the
     * probe stops only at such slots, the cache must keep at least one empty slot.
     */
    public static final int findCacheSlot(int key) {
        int hash = key * -1644122275 - 1644122275;
        int mixed = hash ^ hash >> 16;
        int slot;

        for(slot = mixed * -1644122275 - 1644122275 >> 20 & 255;
            imageCache[slot] != null && imageCacheKeys[slot] != key; slot = slot + 1 & 255) {
        }

        imageCacheKeys[slot] = key;
        return slot;
    }

    public static final Image getImage(int id, int shade) {
        if(id == -1) {
            return null;
        }

        if(imageCache == null) {
            imageCache = new Object[256];
            imageCacheKeys = new int[256];
        }

        // The shaded key is the low 16 bits of id plus (shade + 1) * 300; the raw key is the low
        // 16 bits alone.
        int slot = findCacheSlot((id & 65535) + (shade + 1) * 300);

        if(imageCache[slot] == null) {
            int rawSlot = findCacheSlot(id & 65535);
            byte[] data;

            // Non-PNG resources under 200 bytes keep their raw bytes cached, so other shades are
            // built without reading them again; larger ones are read again for each shade.
            if((data = (byte[]) imageCache[rawSlot]) == null && (data = ResourceReader.readResource(id))[1] != 80
                && data.length < 200) {
                imageCache[rawSlot] = data;
                // findCacheSlot writes its key into the slot it returns, so the raw lookup may
                // have taken the slot found for the shaded key; looking that key up again gives it
                // its own slot.
                slot = findCacheSlot((id & 65535) + (shade + 1) * 300);
            }

            // raw indexed pixels with the size in the last four bytes
            if((data[1] != 80) || (data[2] != 78) || (data[3] != 71)) {
                // Width and height are stored big-endian, 16 bits each, in the last four bytes;
                // the pixel bytes come first, one palette index per pixel.
                int width = ((data[data.length - 4] & 255) << 8) | (data[data.length - 3] & 255);
                int height = ((data[data.length - 2] & 255) << 8) | (data[data.length - 1] & 255);

                // Palettes are built once from a palette resource of 3 bytes per entry, read as
                // blue, green, red.
                if(shadedPalettes == null) {
                    byte[] palette = ResourceReader.readResource(-2147483444);
                    ResourceReader.closeResources();

                    if(palette != null) {
                        shadedPalettes = new int[8][palette.length / 3];

                        for(int level = 1; level < 8; ++level) {
                            // Brightness in 256ths grows from 131 at level 1 to 318 at level 7.
                            int brightness = 250 * level / 8 + 100;

                            for(int p = 0; p < palette.length; p += 3) {
                                int blue = palette[p] & 255;
                                int green = palette[p + 1] & 255;
                                int red = palette[p + 2] & 255;
                                int newRed = red * brightness >> 8;
                                int newGreen = green * brightness >> 8;
                                // Blue moves only half as far from 255: brightness 318 scales blue
                                // by 287, and 131 by 193.
                                int newBlue = blue * (brightness - (brightness - 255) / 2) >> 8;

                                if(newRed > 255) {
                                    newRed = 255;
                                }

                                if(newGreen > 255) {
                                    newGreen = 255;
                                }

                                if(newBlue > 255) {
                                    newBlue = 255;
                                }

                                if(newRed < 0) {
                                    newRed = 0;
                                }

                                if(newGreen < 0) {
                                    newGreen = 0;
                                }

                                if(newBlue < 0) {
                                    newBlue = 0;
                                }

                                shadedPalettes[level][p / 3] = newBlue << 8 | newGreen << 16 | newRed << 24;
                            }
                        }

                        // Level 0 keeps the palette unchanged.
                        for(int p = 0; p < palette.length; p += 3) {
                            int blue = palette[p] & 255;
                            int green = palette[p + 1] & 255;
                            int red = palette[p + 2] & 255;
                            shadedPalettes[0][p / 3] = blue << 8 | green << 16 | red << 24;
                        }
                    }
                }

                // Shades outside 0..7 are clamped, so the shade 8 that drawing can compute uses
                // level 7.
                if(shade >= shadedPalettes.length) {
                    shade = shadedPalettes.length - 1;
                }

                if(shade < 0) {
                    shade = 0;
                }

                data = encodePng(shadedPalettes[shade], data, width, height);
            }

            // Raw data arrives here already wrapped as PNG, so both kinds become an Image in the
            // shaded slot.
            imageCache[slot] = Image.createImage(data, 0, data.length);
        }

        return (Image) imageCache[slot];
    }

    /**
     * Builds sqrtTable and cosineTable; sqrt and every angle lookup need them, and reset clears
     * them.
     */
    public static final void initTables() {
        sqrtTable = new short[256];

        for(int i = 0; i < 256; ++i) {
            int target = i << 8;
            int root = 0;

            // Bit-by-bit root: each bit from 256 down stays if root² still fits under i * 256. For
            // i = 2, target 512, the result is 22, since 22² = 484 and 23² = 529.
            for(int bit = 256; bit != 0; bit >>= 1) {
                root ^= bit;

                if(root * root > target) {
                    root ^= bit;
                }
            }

            sqrtTable[i] = (short) root;
        }

        cosineTable = new short[1024];
        int sin = 0;
        int cos = 32768;

        // A rotation recurrence steps by 201 / 32768 ≈ 0.006134 radians, close to one 1024th of a
        // turn (0.006136); after i steps sin is about 32768 × sin(i steps), and >> 5 scales it to
        // 1024.
        for(int i = 1; i <= 256; ++i) {
            sin += 201 * cos >> 15;
            cos -= 201 * sin >> 15;

            short value = (short) (sin >> 5);

            if(value > 1023) {
                value = 1023;
            }

            // The sine of i steps equals the cosine of 256 - i steps; the other writes mirror it
            // into the remaining quadrants with signs.
            cosineTable[256 - i] = value;
            cosineTable[767 + i] = value;
            cosineTable[255 + i] = (short) -value;

            if(value > 1023) {
                value = 1023;
            }

            cosineTable[256 - i] = value;
            cosineTable[767 + i] = value;
            cosineTable[255 + i] = (short) -value;
            cosineTable[768 - i] = (short) -value;
        }

        // The quarter-turn values are set exactly at the end.
        cosineTable[0] = 1023;
        cosineTable[256] = 0;
        cosineTable[512] = -1023;
        cosineTable[768] = 0;
    }

    /**
     * Floor square root of a non-negative int from sqrtTable plus Newton steps; needs initTables.
     * Example: 1000000 reads table[244] = 249, scaled by 4 to 996; one Newton step gives (997 +
     * 1004) >> 1 = 1000, and 1000² does not exceed the value, so the result is 1000.
     */
    public static final int sqrt(int value) {
        short[] table = sqrtTable;

        int root;

        // Each branch shifts the value so the table index lands in 64..255 and then scales the
        // table's 16·√index back to the root of the value.
        if(value >= 65536) {
            if(value >= 16777216) {
                if(value >= 268435456) {
                    if(value >= 1073741824) {
                        root = table[value >> 24] << 8;
                    } else {
                        root = table[value >> 22] << 7;
                    }
                } else if(value >= 67108864) {
                    root = table[value >> 20] << 6;
                } else {
                    root = table[value >> 18] << 5;
                }

                // Two Newton steps for values from 2^24, one below; a guess that overshoots drops
                // by one.
                root = (root + 1 + (value / root)) >> 1;
                root = (root + 1 + (value / root)) >> 1;

                if(root * root > value) {
                    --root;
                }

                return root;
            } else {
                if(value >= 1048576) {
                    if(value >= 4194304) {
                        root = table[value >> 16] << 4;
                    } else {
                        root = table[value >> 14] << 3;
                    }
                } else if(value >= 262144) {
                    root = table[value >> 12] << 2;
                } else {
                    root = table[value >> 10] << 1;
                }

                root = (root + 1 + (value / root)) >> 1;

                if(root * root > value) {
                    --root;
                }

                return root;
            }
        } else if(value >= 256) {
            // For 256..65535 the table root plus one, corrected down once, is exact enough.
            if(value >= 4096) {
                if(value >= 16384) {
                    root = table[value >> 8] + 1;
                } else {
                    root = (table[value >> 6] >> 1) + 1;
                }
            } else if(value >= 1024) {
                root = (table[value >> 4] >> 2) + 1;
            } else {
                root = (table[value >> 2] >> 3) + 1;
            }

            if(root * root > value) {
                --root;
            }

            return root;
        } else {
            // Below 256, 16·√value >> 4 is the floor root: 200 gives 226 >> 4 = 14.
            return table[value] >> 4;
        }
    }

    /**
     * Returns the angle, in 1024ths of a turn, whose cosine is x / |(x, y)|, negated when y is
     * negative. It binary-searches 0..511 for the largest angle with cosineTable[angle] ≥ the ratio.
     * Example: (0, 100) gives about 256 and (0, -100) about 768.
     */
    private static final int atan2Approx(int x, int y) {
        // The | 1 keeps the divisor non-zero, so (0, 0) gives ratio 0 and angle 256.
        int ratio = (x << 10) / (sqrt((x * x) + (y * y)) | 1);
        int angle = 0;

        // Binary search over 0..511, where the cosine falls as the angle grows: a bit stays while
        // the cosine at the angle is still at least ratio.
        for(int bit = 256; bit != 0; bit >>= 1) {
            angle ^= bit;

            if(cosineTable[angle] < ratio) {
                angle ^= bit;
            }
        }

        if(y < 0) {
            angle = -angle;
        }

        return angle & 1023;
    }

    /**
     * Sizes the buffer to 19 tiles by 28 tiles, at least the view size, fills tileMap from the
     * regions and shadowMap from certain entities. Returns false when updateLoading asks to stop.
     */
    private final boolean buildTileMap() {
        vars[26] = tileWidth * 38 >> 1;
        vars[27] = tileHeight * 56 >> 1;

        int mapWidth = vars[10];
        int mapHeight = vars[11];

        tileMap = new short[mapHeight][mapWidth];

        if(vars[27] < vars[3]) {
            vars[27] = vars[3];
        }

        if(vars[26] < vars[2]) {
            vars[26] = vars[2];
        }

        int regionCount = tileRegions.length;

        // Progress is reported every fourth region.
        for(int r = 0; r < regionCount; ++r) {
            if((r & 3) == 0
                && !DCMiniGolfLasVegas.updateLoading(DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_LOADING_PERCENT] + 1)) {
                return false;
            }

            byte[] region = tileRegions[r];

            byte x1 = region[1];
            byte y1 = region[2];
            byte x2 = region[3];
            byte y2 = region[4];
            byte level = region[5];
            byte type = region[0];

            // Corners are ordered so regions may list them either way; the rectangle covers
            // x1..x2-1 and y1..y2-1.
            if(x1 > x2) {
                byte t = x1;

                x1 = x2;
                x2 = t;
            }

            if(y1 > y2) {
                byte t = y1;

                y1 = y2;
                y2 = t;
            }

            for(int y = y1; y < y2; ++y) {
                for(int x = x1; x < x2; ++x) {
                    int slope = 0;

                    // Row and column 0 and cells outside the map are never written. getGroundHeight
                    // reads the cells above and to the left of a corner.
                    if((x > 0) && (x < vars[10]) && (y > 0) && (y < vars[11])) {
                        byte tileType = type;
                        int cornerType = 0;

                        // Triangle regions split along a diagonal: cells on one side get the
                        // corner type (1, 12 or 13 by family), cells on the diagonal keep the
                        // region type, and cells on the other side are skipped, keeping what
                        // earlier regions wrote.
                        if((type == 11) || (type == 10) || (type == 9) || (type == 8)) {
                            cornerType = 1;
                        }

                        if((type == 32) || (type == 31) || (type == 30) || (type == 29)) {
                            cornerType = 12;
                        }

                        if((type == 40) || (type == 39) || (type == 38) || (type == 37)) {
                            cornerType = 13;
                        }

                        switch(type) {
                            case 2:
                            case 16:
                            case 25:
                            case 33:
                                // Ramps rise 4 levels per cell from their low side: a type 2
                                // region starting at column 3 adds 8 at column 5.
                                slope = x - x1 << 2;

                                break;

                            case 3:
                            case 17:
                            case 26:
                            case 34:
                                slope = y - y1 << 2;

                                break;

                            case 4:
                            case 18:
                            case 27:
                            case 35:
                                slope = y2 - y - 1 << 2;

                                break;

                            case 5:
                            case 19:
                            case 28:
                            case 36:
                                slope = x2 - x - 1 << 2;

                                break;

                            case 8:
                            case 29:
                            case 37: {
                                int dx = x - x1;
                                int dy = y - y1;

                                // For a 4-wide type 8 region, dx = 1, dy = 2 takes the corner
                                // type, dx = dy keeps type 8, and dx = 2, dy = 1 is skipped.
                                if(dx - dy < 0) {
                                    tileType = (byte) cornerType;
                                    break;
                                }

                                if(dx - dy == 0) {
                                    break;
                                }

                                continue;
                            }

                            case 9:
                            case 30:
                            case 38: {
                                int dx = x - x1;
                                int dy = y - y1;

                                if(dx - dy > 0) {
                                    tileType = (byte) cornerType;
                                    break;
                                }

                                if(dx - dy == 0) {
                                    break;
                                }

                                continue;
                            }

                            case 10:
                            case 31:
                            case 39: {
                                int dx = x - x1;
                                int dy = y - y1;
                                // The anti-diagonal families compare dx + dy with the region width
                                // minus one.
                                int diagonal = x2 - x1 - 1;

                                if(dx + dy > diagonal) {
                                    tileType = (byte) cornerType;
                                    break;
                                }

                                if(dx + dy == diagonal) {
                                    break;
                                }

                                continue;
                            }

                            case 11:
                            case 32:
                            case 40: {
                                int dx = x - x1;
                                int dy = y - y1;
                                int diagonal = x2 - x1 - 1;

                                if(dx + dy < diagonal) {
                                    tileType = (byte) cornerType;
                                    break;
                                }

                                if(dx + dy == diagonal) {
                                    break;
                                }

                                continue;
                            }

                            default:
                                break;
                        }

                        // Level plus slope wraps at 256 in the low byte; the type takes the high
                        // byte.
                        tileMap[y][x] = (short) (slope + level & 255 | tileType << 8);
                    }
                }
            }
        }

        shadowMap = new short[mapHeight][mapWidth];

        // Types 4 and 5 add 2(r - 1)² - d² inside that circle, with radii 5 and 8; type 35
        // subtracts 32 + d² over its whole 11 × 11 square. Every touched cell also gains 1, and
        // values clamp to 0..127, so the centre of a type 4 gets 33.
        for(int e = 0; e < entities.length; ++e) {
            int sign = 1;
            int radius;

            switch(entities[e][0]) {
                case 4:
                    radius = 5;

                    break;

                case 5:
                    radius = 8;

                    break;

                case 35:
                    radius = 5;
                    sign = -1;

                    break;

                default:
                    continue;
            }

            // Progress is checked when the index of a matching entity is a multiple of 8.
            if((e & 7) == 0
                && !DCMiniGolfLasVegas.updateLoading(DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_LOADING_PERCENT] + 1)) {
                return false;
            }

            for(int dy = -radius; dy <= radius; ++dy) {
                for(int dx = -radius; dx <= radius; ++dx) {
                    int x = dx + entities[e][1];
                    int y = dy + entities[e][2];
                    int amount;

                    if(x >= 0 && x < mapWidth && y >= 0 && y < mapHeight
                        && (amount = (radius - 1) * (radius - 1) * 2 * sign - dx * dx - dy * dy) * sign >= 0) {
                        int value;

                        if((value = amount + (shadowMap[y][x] + 1)) > 127) {
                            value = 127;
                        }

                        if(value < 0) {
                            value = 0;
                        }

                        shadowMap[y][x] = (short) value;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Redraws the tiles strictly within radius of a cell with extra shade sqrt(r² - d²) * strength
     * / radius, capped at 127, so the centre gets the full strength and the rim less. Columns go
     * up in x and rows down in y, so tiles lower on screen cover those above. Radius 2 and
     * strength 64 give 64 at the centre.
     */
    private static void drawShadowCircle(int centerX, int centerY, int radius, int strength, Graphics g) {
        int mapWidth = vars[10];
        int mapHeight = vars[11];

        for(int dx = -radius; dx <= radius; ++dx) {
            for(int dy = radius; dy >= -radius; --dy) {
                int x = dx + centerX;
                int y = dy + centerY;
                int remainder;

                if((x >= 0) && (x < mapWidth) && (y >= 0) && (y < mapHeight)
                    && (remainder = radius * radius - dx * dx - dy * dy) > 0) {
                    int shade;

                    if((shade = sqrt(remainder) * strength / radius) > 127) {
                        shade = 127;
                    }

                    drawTile(x, y, shade, g);
                }
            }
        }
    }

    /**
     * Draws every tile of the buffer through drawTile in screen order; returns false when tileMap
     * is missing or updateLoading asks to stop.
     */
    public final boolean renderTiles(Graphics g) {
        if(tileMap == null) {
            return false;
        }

        int width = vars[26];
        int height = vars[27];
        int startCol = scrollX / tileWidth;
        int startRow = scrollY / tileHeight;
        // Columns span the buffer width one tile at a time plus 3; rows span it in half-tile steps
        // plus 12 extra.
        int columns = width / (halfTileWidth << 1) + 3;
        int rows = height / halfTileHeight + 12;

        int rowX = vars[24] - 2 + startCol + startRow;
        int rowY = vars[25] - 1 + startCol - startRow;

        for(int row = 0; row < rows; ++row) {
            int tileY = rowY;
            int tileX = rowX;

            // A column step adds one to both x and y, a whole tile right at the same height; rows
            // alternate between x + 1 and y - 1, each half a tile further down in a zigzag.
            if((row & 1) == 1) {
                --rowY;
            } else {
                ++rowX;
            }

            // Progress is reported every 16 rows.
            if((row & 15) == 0
                && !DCMiniGolfLasVegas.updateLoading(DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_LOADING_PERCENT] + 1)) {
                return false;
            }

            for(int col = 0; col < columns; ++col) {
                ++tileY;
                ++tileX;

                drawTile(tileX, tileY, 0, g);
            }
        }

        return true;
    }

    /**
     * Type 0 picks a ground id from groundIds with a 4 × 4 pattern. Types above 11 use
     * spriteIds directly, and lower types add the image set selector. Out-of-range types fall back
     * to 0.
     */
    private static int getFrame(int type, int x, int y) {
        int frame;

        if(type >= spriteIds.length) {
            type = 0;
        }

        if(type == 0) {
            frame = groundIds[((x & 3) + (y << 2)) & 15];
        } else if(type > 11) {
            frame = spriteIds[type];
        } else {
            frame = spriteIds[type] + vars[37];
        }

        return frame;
    }

    /**
     * Projects cell (x, y) and draws it: cells more than one cell inside the map edge get side
     * walls down to their neighbours at y - 1 and x + 1 and a top image chosen by surface type and
     * shaded by shadowMap plus extraShade; other cells get only a ground image at palette level 1.
     */
    private static void drawTile(int x, int y, int extraShade, Graphics g) {
        int originX = vars[24];
        int originY = vars[25];
        int screenX = (x + y - originX - originY) * halfTileWidth - scrollX;
        int screenY = (x - y - originX + originY) * halfTileHeight - scrollY;
        int frame = getFrame(0, x, y);
        int shade = 1;

        if((x > 1) && (x < vars[10] - 1) && (y > 1) && (y < vars[11] - 1)) {
            short tile = tileMap[y][x];
            // A shadowMap value of 33 with no extra shade gives (33 * 8 >> 7) + 1 = 3.
            int tileShade = shade = ((shadowMap[y][x] + extraShade) * 8 >> 7) + 1;
            int type = tile >> 8 & 255;
            // Each level lifts the tile by a quarter of halfTileHeight, so four levels, one full
            // slope, lift half a tile.
            int lift = (tile & 255) * halfTileHeight >> 2;
            int upLift = (tileMap[y - 1][x] & 255) * halfTileHeight >> 2;
            int rightLift = (tileMap[y][x + 1] & 255) * halfTileHeight >> 2;
            screenY -= lift;
            int relX = x - originX;
            int relY = y - originY;
            int leftEdgeX = (relX + relY - 1) * halfTileWidth - scrollX;
            int leftEdgeY = (relX - relY + 1) * halfTileHeight - upLift - scrollY;
            int rightEdgeX = (relX + 1 + relY) * halfTileWidth - scrollX;
            int rightEdgeY = (relX + 1 - relY) * halfTileHeight - rightLift - scrollY;
            int tileX = relX + originX;
            int tileY = relY + originY;
            frame = getFrame(type, tileX, tileY);
            // Walls start half a tile below the top and repeat every tile height until they reach
            // the neighbour's edge, where a closing piece is aligned to it.
            int wallY = screenY + halfTileHeight;
            int wallStep = halfTileHeight + halfTileHeight;

            // The listed types draw their top with palette level 0, the unmodified palette.
            switch(type) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 9:
                case 16:
                case 17:
                case 18:
                case 19:
                case 21:
                case 22:
                    shade = 0;
                    break;

                // Types 8, 10 and 11 first draw a ground image aligned to a neighbour's height
                // under the top; type 8 also draws its own wall pieces.
                case 8: {
                    Image image = getImage(getFrame(0, tileX, tileY), tileShade);
                    g.drawImage(image, screenX - halfTileWidth, leftEdgeY + halfTileHeight - image.getHeight(),
                        Graphics.TOP | Graphics.LEFT);
                    Image wall = getImage(-2147483503, tileShade);

                    while(wallY < leftEdgeY) {
                        g.drawImage(wall, leftEdgeX, wallY, Graphics.TOP | Graphics.LEFT);

                        if((wallY += wallStep) >= leftEdgeY) {
                            wall = getImage(-2147483500, tileShade);
                            g.drawImage(wall, leftEdgeX, leftEdgeY - wall.getHeight(), Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    shade = 0;
                    break;
                }

                case 10: {
                    Image image = getImage(getFrame(0, tileX, tileY), tileShade);
                    g.drawImage(image, screenX - halfTileWidth, leftEdgeY + halfTileHeight - image.getHeight(),
                        Graphics.TOP | Graphics.LEFT);
                    shade = 0;
                    break;
                }

                case 11: {
                    Image image = getImage(getFrame(0, tileX, tileY), tileShade);
                    g.drawImage(image, screenX - halfTileWidth, rightEdgeY + halfTileHeight - image.getHeight(),
                        Graphics.TOP | Graphics.LEFT);
                    shade = 0;
                    break;
                }

                default:
                    break;
            }

            // Type 8 skips both standard walls, 10 skips the left one and 11 the right one.
            if(type != 8) {
                if(type != 10) {
                    Image wall = getImage(-2147483505, tileShade);

                    while(wallY < leftEdgeY) {
                        g.drawImage(wall, leftEdgeX, wallY, Graphics.TOP | Graphics.LEFT);

                        if((wallY += wallStep) >= leftEdgeY) {
                            wall = getImage(-2147483502, tileShade);
                            g.drawImage(wall, leftEdgeX, leftEdgeY + halfTileHeight - wall.getHeight(),
                                Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }

                if(type != 11) {
                    int rightWallY = screenY + halfTileHeight;
                    Image wall = getImage(-2147483504, tileShade);

                    while(rightWallY < rightEdgeY) {
                        g.drawImage(wall, rightEdgeX - halfTileWidth, rightWallY, Graphics.TOP | Graphics.LEFT);

                        if((rightWallY += wallStep) >= rightEdgeY) {
                            wall = getImage(-2147483501, tileShade);
                            g.drawImage(wall, rightEdgeX - halfTileWidth,
                                rightEdgeY + halfTileHeight - wall.getHeight(), Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
        }

        Image image = getImage(frame, shade);
        g.drawImage(image, screenX - halfTileWidth, screenY + halfTileHeight + halfTileHeight - image.getHeight(),
            Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws dots along the aim from the ball every 1024 units, starting between 512 and 1535 units
     * out and shifting with time, so the line appears to flow. Colours blend across the distance,
     * with the pair chosen by image set. Drawing stops at the map edge or the first cell of type
     * 0.
     */
    public final void drawAimDots(Graphics g) {
        int ballX = vars[15];
        int ballY = vars[16];

        int originX = vars[24] << 10;
        int originY = vars[25] << 10;
        int mapSize = vars[10];

        int angle = vars[7] & 1023;
        int cos = cosineTable[angle];
        int sin = cosineTable[256 - angle & 1023];
        int start = (time << 1 & 1023) + 512;

        int colorFrom;
        int colorTo;

        switch(vars[37]) {
            case 0:
                colorFrom = 7143427;
                colorTo = 16595228;

                break;

            case 1:
                colorFrom = 96512;
                colorTo = 3078921;

                break;

            default:
                colorFrom = 4980857;
                colorTo = 16413436;

                break;
        }

        for(int distance = start; distance < 8000; distance += 1024) {
            int pointX = ballX + (distance * cos >> 10);
            int pointY = ballY + (distance * sin >> 10);

            // height * halfTileHeight / 4096 is the same quarter of halfTileHeight per level that
            // drawTile uses.
            int lift = getGroundHeight(pointX, pointY) * halfTileHeight >> 12;
            int cellX = pointX >> 10;
            int cellY = pointY >> 10;

            if((cellY < 0) || (cellX < 0) || (cellY >= mapSize) || (cellX >= mapSize)) {
                break;
            }

            if((tileMap[cellY][cellX] >>> 8) == 0) {
                return;
            }

            int relX = pointX - originX;
            int relY = pointY - originY;

            // drawTile's projection with positions in 1024ths of a cell.
            int screenX = ((relX + relY) * halfTileWidth >> 10) - halfTileWidth - scrollX;
            int screenY = ((relX - relY) * halfTileHeight >> 10) + halfTileHeight - lift - scrollY;

            g.setColor(blendColor(colorFrom, colorTo, 8000 - start, distance - start));
            g.fillRect(screenX - 2, screenY - 2, 3, 3);
        }
    }

    /**
     * Projects the ball and its ground shadow; nothing is drawn in state 9, nor while the ball's
     * height is below zero, which the timed entities use by setting -1000.
     */
    public final void drawBall(Graphics g) {
        if(state == 9) {
            return;
        }

        int x = vars[15];
        int y = vars[16];

        int originX = vars[24] << 10;
        int originY = vars[25] << 10;

        int relX = x - originX;
        int relY = y - originY;

        int screenX = ((relX + relY) * halfTileWidth >> 10) - halfTileWidth - scrollX;
        int screenY = ((relX - relY) * halfTileHeight >> 10) + halfTileHeight - scrollY;

        int groundZ = getGroundHeight(x, y);

        int shadowY = screenY - (groundZ * halfTileHeight >> 12);
        int ballY = screenY - (vars[17] * halfTileHeight >> 12);

        // updateCamera follows the position stored by the latest paint.
        ballScreenX = screenX;
        ballScreenY = ballY;

        if(0 <= vars[17]) {
            Image shadow = getImage(-2147483618, 0);
            int half = shadow.getWidth() >> 1;

            if(0 <= groundZ + 1) {
                g.drawImage(shadow, screenX - (half >> 1) - 1, shadowY - half, 0);
            }

            g.drawImage(getImage(-2147483619, 0), screenX - (half >> 1), ballY - half - 1, 0);
        }
    }

    /**
     * Draws the player one cell to the side of the tee, on the side picked by the sign of cos +
     * sin, with a facing image chosen from the aim and a club whose head sits vars[8] units behind
     * the ball along the aim. In state 10 it instead alternates two images every 256 time units.
     */
    public final void drawPlayer(Graphics g) {
        int x = vars[12];
        int y = vars[13];

        int angle = vars[7] & 1023;
        int cos = cosineTable[angle];
        int sin = cosineTable[256 - angle & 1023];
        int lift = getGroundHeight(x, y) * halfTileHeight >> 12;
        int playerX;
        int playerY;

        if(cos + sin > 0) {
            playerX = x - sin;
            playerY = y + cos;
        } else {
            playerX = x + sin;
            playerY = y - cos;
        }

        int relX = playerX - (vars[24] << 10);
        int relY = playerY - (vars[25] << 10);

        int screenX = ((relX + relY) * halfTileWidth >> 10) - halfTileWidth - scrollX;
        int screenY = ((relX - relY) * halfTileHeight >> 10) + halfTileHeight - lift - scrollY;

        if(state == 10) {
            getImage(-2147483627 + vars[36], 0);
            getImage(-2147483623 + vars[36], 0);
            int blink = time >> 8 & 1;
            Image cheer = getImage(-2147483627 + vars[36] + blink * 4, 0);
            int height = cheer.getHeight();

            g.drawImage(cheer, screenX - (cheer.getWidth() >> 1), screenY - height, 0);
            return;
        }

        int frame = -2147483639 + vars[36];

        int facing;

        // facing folds the aim, offset by 127, into 0..511; below 170, 170..339 and 340..511
        // choose among three images for each base image.
        if((facing = angle + 127 & 1023) >= 512) {
            facing -= 512;
        }

        if((frame == -2147483636) && facing >= 170) {
            if(facing < 340) {
                frame = -2147483633;
            } else {
                frame = -2147483632;
            }
        }

        if((frame == -2147483638) && facing >= 170) {
            if(facing < 340) {
                frame = -2147483635;
            } else {
                frame = -2147483634;
            }
        }

        if((frame == -2147483637) && facing >= 170) {
            if(facing < 340) {
                frame = -2147483629;
            } else {
                frame = -2147483628;
            }
        }

        if((frame == -2147483639) && facing >= 170) {
            if(facing < 340) {
                frame = -2147483631;
            } else {
                frame = -2147483630;
            }
        }

        Image player = getImage(frame, 0);
        int height = player.getHeight();

        g.drawImage(player, screenX - (player.getWidth() >> 1), screenY - height, 0);

        int clubX;
        int clubY;

        // Undoing the side offset gives back the tee position as the club's base.
        if(cos + sin > 0) {
            clubX = relX + sin;
            clubY = relY - cos;
        } else {
            clubX = relX - sin;
            clubY = relY + cos;
        }

        int headX = clubX - (vars[8] * cos >> 10);
        int headY = clubY - (vars[8] * sin >> 10);

        int handX = screenX;
        int handY = screenY - (height >> 1);

        int headScreenX = ((headX + headY) * halfTileWidth >> 10) - halfTileWidth - scrollX;
        int headBaseY = ((headX - headY) * halfTileHeight >> 10) + halfTileHeight - (halfTileWidth >> 1) - lift - scrollY;
        // The head rises with the swing: vars[8] / 8 serves as an angle, so full swing 1023 uses
        // 127 steps, about 45 degrees, and lifts the head about 0.58 halfTileHeight.
        int headScreenY = headBaseY - ((1023 - cosineTable[vars[8] >> 3 & 1023]) * halfTileHeight >> 9);

        g.setColor(2236962);
        g.drawLine(handX, handY, headScreenX, headScreenY);
        g.fillRoundRect(headScreenX - (halfTileWidth >> 1), headScreenY - (halfTileHeight >> 2), halfTileWidth,
            halfTileHeight >> 1, halfTileWidth >> 1, halfTileHeight >> 2);
    }

    /**
     * Layer 0 draws static sprites and cell markers into the background, layers 1 and 2 the
     * animated parts in front of or behind the ball, layer 3 the rising score numbers. Returns
     * false only when updateLoading stops layer 0.
     */
    public final boolean drawEntities(int layer, Graphics g) {
        int entityCount = entities.length;
        // Six sector colours of the type 9 wheel.
        int[] color = new int[]{16711680, 2605312, 2050234, 16747008, 2050234, 2605312};
        int time = CourseView.time;

        for(int index = 0; index < entityCount; ++index) {
            byte[] entityData = entities[index];

            byte tileX = entityData[1];
            byte tileY = entityData[2];

            // The local time is shifted by a constant per entity, so several entities of one type
            // animate out of step.
            time -= 1644122275;

            // layer 2 holds entities behind the ball, layer 1 those in front
            if(((tileX - tileY) << 10) > vars[15] - vars[16] + 512 ? layer != 2 : layer != 1) {
                byte entityTypeId = entityData[0];
                byte heightOffset = entityData[3];
                int level = heightOffset;
                int shade = 0;

                // Entities inside the map stand on the cell's level and take its shade.
                if(tileX >= 0 && tileX < vars[10] && tileY >= 0 && tileY < vars[11]) {
                    level += tileMap[tileY][tileX] & 255;
                    shade = (shadowMap[tileY][tileX] * 8 >> 7) + 1;
                }

                int lift = level * halfTileHeight >> 2;
                int relX = tileX - vars[24];
                int relY = tileY - vars[25];
                int screenX = (relX + relY) * halfTileWidth - scrollX;
                int screenY = (relX - relY) * halfTileHeight - lift - scrollY;

                if(layer == 0) {
                    // Types 1, 2 and 3 draw a marker centred on the cell.
                    if(entityTypeId == 1 || entityTypeId == 2 || entityTypeId == 3) {
                        int markerId;

                        if(entityTypeId == 1) {
                            markerId = -2147483617;
                        } else if(entityTypeId == 2) {
                            markerId = -2147483616;
                        } else {
                            markerId = -2147483615;
                        }

                        int markerY = screenY + halfTileHeight;
                        Image image = getImage(markerId, 0);
                        g.drawImage(image, screenX - (image.getWidth() >> 1), markerY - (image.getHeight() >> 1),
                            Graphics.TOP | Graphics.LEFT);
                        continue;
                    }

                    int spriteIndex;

                    switch(entityTypeId) {
                        case 6:
                            spriteIndex = -2147483602;
                            break;

                        case 7:
                            spriteIndex = -2147483601;
                            break;

                        case 8:
                            spriteIndex = -2147483600;
                            break;

                        case 9: {
                            int x = screenX - (halfTileWidth * 4 - (halfTileWidth >> 3));
                            int y = screenY + (halfTileHeight * 3 - (halfTileHeight >> 2));
                            Image image = getImage(-2147483608, 0);
                            g.drawImage(image, x, y - image.getHeight(), Graphics.TOP | Graphics.LEFT);
                            continue;
                        }

                        case 11:
                            spriteIndex = -2147483599;
                            break;

                        case 12:
                            spriteIndex = -2147483598;
                            break;

                        case 13:
                            spriteIndex = -2147483597;
                            break;

                        case 14: {
                            Image image = getImage(-2147483596, shade);
                            g.drawImage(image, screenX - (halfTileWidth * 5 >> 1),
                                screenY + tileHeight - image.getHeight(), Graphics.TOP | Graphics.LEFT);
                            continue;
                        }

                        case 15: {
                            int x = screenX - (tileWidth << 1);
                            int y = screenY + (tileHeight << 1);
                            Image image = getImage(-2147483571, 0);
                            g.drawImage(image, x, y - image.getHeight(), Graphics.TOP | Graphics.LEFT);
                            continue;
                        }

                        case 16: {
                            int y = screenY + halfTileHeight * 4;
                            int x = screenX - halfTileWidth * 3;
                            Image image = getImage(-2147483569, 0);
                            g.drawImage(image, x, y - image.getHeight(), Graphics.TOP | Graphics.LEFT);
                            continue;
                        }

                        case 21:
                            spriteIndex = -2147483595;
                            break;

                        case 23:
                            spriteIndex = -2147483594;
                            break;

                        case 24:
                            spriteIndex = -2147483593;
                            break;

                        case 26: {
                            Image image = getImage(-2147483592, shade);
                            g.drawImage(image, screenX - (halfTileWidth * 5 >> 1),
                                screenY + tileHeight - image.getHeight(), Graphics.TOP | Graphics.LEFT);
                            continue;
                        }

                        case 27:
                            spriteIndex = -2147483591;
                            break;

                        case 28: {
                            Image image = getImage(-2147483576, shade);
                            g.drawImage(image, screenX - tileWidth, screenY - image.getHeight() + tileHeight,
                                Graphics.TOP | Graphics.LEFT);
                            continue;
                        }

                        case 29: {
                            Image image = getImage(-2147483581, shade);
                            g.drawImage(image, screenX - tileWidth, screenY - image.getHeight() + tileHeight,
                                Graphics.TOP | Graphics.LEFT);
                            continue;
                        }

                        case 30:
                            spriteIndex = -2147483590;
                            break;

                        case 31:
                            spriteIndex = -2147483589;
                            break;

                        case 32:
                            spriteIndex = -2147483588;
                            break;

                        case 33:
                            spriteIndex = -2147483587;
                            break;

                        case 34:
                            spriteIndex = -1;
                            break;

                        default:
                            continue;
                    }

                    // Progress is checked only for entities that reach a sprite; an id of -1 draws
                    // nothing.
                    if(!DCMiniGolfLasVegas.updateLoading(DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_LOADING_PERCENT])) {
                        return false;
                    }

                    if(spriteIndex != -1) {
                        Image image = getImage(spriteIndex, shade);
                        g.drawImage(image, screenX - (image.getWidth() >> 1), screenY - image.getHeight() + tileHeight,
                            Graphics.TOP | Graphics.LEFT);
                    }
                } else if(layer == 3) {
                    int elapsed;

                    // Pop-ups last 2500 time units after the entity's time and rise two tile
                    // heights per 1024 units; type 1 shows only outside the rolling state.
                    if((entityTypeId == 20 || entityTypeId == 9 && entityData[5] == 4 || entityTypeId == 16
                        && ((entityData[5] & 192) == 0 || (entityData[5] & 192) == 64) || entityTypeId == 15
                        || entityTypeId == 1 && state != 4)
                        && (elapsed = CourseView.time - entityTimes[index]) < 2500) {
                        int rise = (tileHeight << 1) * elapsed >> 10;
                        drawNumber(getScore(index), screenX - tileWidth, screenY - rise, true, g);
                    }
                } else {
                    if(entityTypeId == 28) {
                        // Within 3000 units of any score frames 2 and 3 alternate; otherwise frame
                        // 1 shows one eighth of the time and frame 0 the rest.
                        int phase = time - index * index * -1644122275 >>> 8;
                        int frame;

                        if(vars[31] + 3000 > CourseView.time) {
                            frame = 2 + (phase & 1);
                        } else if((frame = (phase >> 2) & 7) > 1) {
                            frame = 0;
                        }

                        Image image = getImage(-2147483575 + frame, shade);
                        g.drawImage(image, screenX - tileWidth, screenY - tileHeight * 3 - image.getHeight(),
                            Graphics.TOP | Graphics.LEFT);
                    }

                    if(entityTypeId == 29) {
                        int phase = time - index * index * -1644122275 >>> 8;
                        int frame;

                        if(vars[31] + 3000 > CourseView.time) {
                            frame = 2 + (phase & 1);
                        } else if((frame = (phase >> 2) & 7) > 1) {
                            frame = 0;
                        }

                        Image image = getImage(-2147483580 + frame, shade);
                        g.drawImage(image, screenX - tileWidth, screenY - halfTileHeight * 7 - image.getHeight(),
                            Graphics.TOP | Graphics.LEFT);
                    }

                    if(entityTypeId == 16) {
                        screenY += halfTileHeight * 2;
                        screenX -= halfTileWidth;

                        // Three base-3 symbols: 14 gives reels 2, 1, 1.
                        int symbols = entityData[5] & 63;

                        int[] digitArray = new int[3];
                        digitArray[0] = symbols % 3;
                        digitArray[1] = symbols / 3 % 3;
                        digitArray[2] = symbols / 9 % 3;

                        int elapsed = CourseView.time - entityTimes[index];

                        for(int reel = 0; reel < 3; ++reel) {
                            int reelSprite;

                            // While spinning, reel r shows alternating images until 1000 + 800r
                            // units, so the reels stop one after another.
                            if((entityData[5] & 192) == 128 && elapsed < 1000 + reel * 800) {
                                reelSprite = -2147483565 + ((CourseView.time >> 8) + reel & 1);
                            } else {
                                reelSprite = -2147483568 + digitArray[reel];
                            }

                            Image image = getImage(reelSprite, 0);
                            g.drawImage(image, screenX - image.getWidth() + halfTileWidth * reel,
                                screenY - image.getHeight() + reel * halfTileHeight - (tileHeight * 7 >> 1),
                                Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    if(entityTypeId == 15) {
                        int baseX = screenX - (tileWidth << 1);
                        int baseY = screenY + (tileHeight << 1);
                        shade = 0;
                        int elapsed = CourseView.time - entityTimes[index];
                        int launch = 0;

                        // The part rises and falls over 2048 units after the catch, peaking at 7
                        // half tiles scaled by power / 500; powers above 460 add particles in the
                        // second half.
                        if(elapsed < 2048) {
                            int phase = elapsed;

                            if(elapsed > 1023) {
                                phase = 2047 - phase;
                            }

                            int power = entityData[5] * 10;
                            int maxRise = halfTileHeight * 7 * power / 500;
                            launch = maxRise * phase >> 10;

                            if(elapsed > 1024 && power > 460) {
                                drawParticles(baseX + (halfTileWidth * 8 >> 1), baseY - halfTileHeight * 22,
                                    tileWidth * 3, elapsed - 1024, 200, 4, 3, greenGradient, g);
                            }
                        }

                        Image image = getImage(-2147483570, 0);
                        g.drawImage(image, baseX + halfTileWidth * 3,
                            baseY - halfTileHeight * 8 - launch - image.getHeight(), Graphics.TOP | Graphics.LEFT);

                        int bob;

                        // A triangle wave over 4096 units bobs the lever by up to a tile height.
                        if((bob = CourseView.time >> 1 & 2047) > 1023) {
                            bob = 2047 - bob;
                        }

                        int bobOffset = bob * tileHeight >> 10;
                        screenX = baseX + tileWidth * 2;
                        screenY = baseY - tileHeight;

                        Image lever = getImage(-2147483604, 0);
                        g.drawImage(lever, screenX, screenY - bobOffset - lever.getHeight(),
                            Graphics.TOP | Graphics.LEFT);
                        Image leverBase = getImage(-2147483606, 0);
                        g.drawImage(leverBase, screenX, screenY - leverBase.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }

                    if(entityTypeId == 17) {
                        int phase;

                        // Each type 17 pulses its shade circle with strength 16..79, offset by 75
                        // units per index.
                        if((phase = (CourseView.time + index * 75 << 1) & 2047) > 1023) {
                            phase = 2047 - phase;
                        }

                        drawShadowCircle(tileX, tileY, 2, (1023 - phase >> 4) + 16, g);
                    }

                    if(entityTypeId == 18) {
                        // The coin cycles four frames every 256 units while bobbing up to half a
                        // tile.
                        int frame = time >> 8 & 3;
                        int bob;

                        if((bob = time & 2047) > 1023) {
                            bob = 2047 - bob;
                        }

                        int bobOffset = bob * halfTileHeight >> 10;

                        Image shadowImage = getImage(-2147483559 + frame, 0);
                        g.drawImage(shadowImage, screenX - (shadowImage.getWidth() >> 1),
                            screenY + halfTileHeight + (heightOffset * halfTileHeight >> 2),
                            Graphics.TOP | Graphics.LEFT);

                        Image coin = getImage(-2147483563 + frame, 0);
                        g.drawImage(coin, screenX - (coin.getWidth() >> 1),
                            screenY - coin.getHeight() + halfTileHeight - bobOffset, Graphics.TOP | Graphics.LEFT);
                    }

                    if(entityTypeId == 22) {
                        Image image = getImage(-2147483555 + entityData[5], 0);
                        g.drawImage(image, screenX - (image.getWidth() >> 1),
                            screenY + tileHeight * 2 - image.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }

                    int sparkleTime;

                    // Sparkles run 1024 units after collection with intensity twice the elapsed
                    // time, so drawParticles shows them only for the first 512.
                    if(entityTypeId == 20 && (sparkleTime = CourseView.time - entityTimes[index]) < 1024) {
                        drawParticles(screenX + (tileHeight >> 2), screenY - (tileHeight >> 1), tileWidth << 1,
                            sparkleTime << 1, 30, 3, tileX * 111 + tileY * 1231, yellowGradient, g);
                    }

                    // State 1 grows the sectors as the lever rises after 500 units, state 3 spins
                    // while slowing, states 2 and 4 stop at an angle from entityTimes with the
                    // winning sector blinking. Angles convert from 1024ths to degrees with * 360
                    // >> 10, so a 168-step sector spans 59 degrees.
                    if(entityTypeId == 9) {
                        int leverLift = 0;
                        shade = 0;
                        int wheelX = screenX - (halfTileWidth - (halfTileWidth >> 3));
                        int wheelY = (screenY += halfTileHeight * 3 - (halfTileHeight >> 2)) - (halfTileHeight * 53 >> 2);
                        int baseY = screenY - halfTileHeight;
                        int elapsed = CourseView.time - entityTimes[index];
                        int radius = tileWidth * 9 >> 3;

                        if(entityData[5] == 1) {
                            if(elapsed > 500) {
                                leverLift = elapsed - 500;
                            }

                            if(leverLift > 1024) {
                                leverLift = 1024;
                            }

                            // segments grows from 0 to 8 with the lever; each arc spans segments ×
                            // 21 steps.
                            int segments = 8 * leverLift >> 10;

                            for(int s = 0; s < 6; ++s) {
                                g.setColor(color[s]);
                                g.fillArc(wheelX - radius, wheelY - radius, radius << 1, radius << 1,
                                    -(CourseView.time + s * 8 * 21 - 256) * 360 >> 10, -(segments * 21) * 360 >> 10);
                            }
                        }

                        if(entityData[5] == 3) {
                            if((leverLift = 1024 - elapsed) < 0) {
                                leverLift = 0;
                            }

                            // Subtracting elapsed² / 4096 makes the wheel's speed fall linearly to
                            // zero at 2048 units.
                            int spin = CourseView.time - (elapsed * elapsed >> 12);

                            for(int s = 0; s < 6; ++s) {
                                g.setColor(color[s]);
                                g.fillArc(wheelX - radius, wheelY - radius, radius << 1, radius << 1,
                                    -(spin + s * 8 * 21 - 256) * 360 >> 10, -60);
                            }
                        }

                        if(entityData[5] == 2 || entityData[5] == 4) {
                            if(entityData[5] == 2) {
                                if((leverLift = 1024 - elapsed) < 0) {
                                    leverLift = 0;
                                }
                            } else {
                                leverLift = elapsed;

                                if(elapsed > 1023) {
                                    leverLift = 1023;
                                }
                            }

                            // Same stop angle and sector formula as getScore, so the blinking
                            // sector matches the points awarded.
                            int stopAngle = entityTimes[index] - 1024;
                            int winner = (-stopAngle & 1023) * 6 >> 10;

                            for(int s = 0; s < 6; ++s) {
                                g.setColor(color[s]);
                                int startAngle = stopAngle + s * 8 * 21 - 256;
                                g.fillArc(wheelX - radius, wheelY - radius, radius << 1, radius << 1,
                                    -startAngle * 360 >> 10, -60);
                            }

                            // blink the winning segment
                            if((CourseView.time & 256) != 0) {
                                g.setColor(16711422);
                                g.fillArc(wheelX - radius, wheelY - radius, radius << 1, radius << 1,
                                    -(stopAngle + winner * 8 * 21 - 256) * 360 >> 10, -60);
                            }
                        }

                        Image stand = getImage(-2147483607, 0);
                        g.drawImage(stand, wheelX, wheelY + (halfTileHeight * 5 >> 2) - stand.getHeight(),
                            Graphics.TOP | Graphics.HCENTER);

                        screenX = wheelX + halfTileWidth;

                        Image leftLever = getImage(-2147483603, 0);
                        int leverOffset = leverLift * tileHeight >> 10;
                        g.drawImage(leftLever, screenX - halfTileWidth * 3,
                            baseY - leverOffset - leftLever.getHeight(), Graphics.TOP | Graphics.LEFT);

                        Image leftBase = getImage(-2147483605, 0);
                        g.drawImage(leftBase, screenX - halfTileWidth * 3, baseY - leftBase.getHeight(),
                            Graphics.TOP | Graphics.LEFT);

                        Image rightLever = getImage(-2147483604, 0);
                        g.drawImage(rightLever, screenX, baseY - leverOffset - rightLever.getHeight(),
                            Graphics.TOP | Graphics.LEFT);

                        Image rightBase = getImage(-2147483606, 0);
                        g.drawImage(rightBase, screenX, baseY - rightBase.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }

                    if(entityTypeId == 21) {
                        Image platform = getImage(-2147483582, 0);
                        // The platform rises through twice its height every 1024 units while the
                        // shade circle fades.
                        int rise = platform.getHeight() * (CourseView.time & 1023) >> 9;

                        drawShadowCircle(tileX, tileY, 3, 80 * (1023 - (CourseView.time & 1023)) >> 10, g);
                        g.setColor(78003);
                        g.fillRect(screenX - tileWidth, screenY - tileHeight * 7, tileWidth * 2, tileHeight * 7);
                        g.drawImage(platform, screenX - (platform.getWidth() >> 1),
                            screenY - platform.getHeight() - rise + halfTileHeight, Graphics.TOP | Graphics.LEFT);

                        Image image = getImage(-2147483595, shade);
                        g.drawImage(image, screenX - (image.getWidth() >> 1), screenY - image.getHeight() + tileHeight,
                            Graphics.TOP | Graphics.LEFT);
                    }

                    // Two-frame animations switching every 256 units.
                    if(entityTypeId == 14) {
                        Image image = getImage(-2147483586 + (time >> 8 & 1), 0);
                        g.drawImage(image, screenX - (halfTileWidth >> 1),
                            screenY - 5 * halfTileHeight - image.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }

                    if(entityTypeId == 26) {
                        Image image = getImage(-2147483584 + (time >> 8 & 1), 0);
                        g.drawImage(image, screenX - (halfTileWidth * 5 >> 1),
                            screenY - 3 * halfTileHeight - image.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Points for one entity: type 1 by strokes from scoreTable, type 9 by wheel sector, type 15 by
     * stored power capped at 500, type 16 by matching reels, 18 and 20 a fixed 50, others 0.
     */
    public static final int getScore(int entityIndex) {
        int score = 0;

        switch(entities[entityIndex][0]) {
            case 1:
                score = scoreTable[vars[23] - 1];

                break;

            case 9: {
                int stopAngle = entityTimes[entityIndex] - 1024;
                // The stop angle comes from the time stored when the wheel stopped: entityTimes
                // 1124 gives 100, -100 & 1023 = 924, and 924 * 6 >> 10 = sector 5, worth 50.
                int sector = (-stopAngle & 1023) * 6 >> 10;

                switch(sector) {
                    case 0:
                        score = 500;
                        break;

                    case 1:
                        score = 50;
                        break;

                    case 2:
                        score = 100;
                        break;

                    case 3:
                        score = 300;
                        break;

                    case 4:
                        score = 100;
                        break;

                    case 5:
                        score = 50;
                        break;

                    default:
                        break;
                }

                break;
            }

            case 15:
                if((score = entities[entityIndex][5] * 10) > 500) {
                    score = 500;
                }

                break;

            case 16: {
                int symbols = entities[entityIndex][5] & 63;
                int first = symbols % 3;
                int second = symbols / 3 % 3;
                int third = symbols / 9 % 3;

                // All different gives 50, all equal 500, any other mix 200.
                if((first != second) && (second != third) && (third != first)) {
                    score = 50;
                    break;
                }

                if((first == second) && (second == third)) {
                    score = 500;
                    break;
                }

                score = 200;
                break;
            }

            case 18:
            case 20:
                score = 50;
                break;

            default:
                break;
        }

        return score;
    }

    /**
     * Draws type 20 regions as cycling tile images and types 16 to 19 as moving stripes. scrollX
     * and scrollY are negated for the duration and restored at the end, so the additions below
     * subtract the camera offset.
     */
    public final void drawAnimatedRegions(Graphics g) {
        int regionCount = tileRegions.length;

        scrollX = -scrollX;
        scrollY = -scrollY;

        for(int r = 0; r < regionCount; ++r) {
            byte[] region = tileRegions[r];
            byte type = region[0];

            if(type == 20) {
                int x1 = region[1] - vars[24];
                int y1 = region[2] - vars[25];
                int x2 = region[3] - vars[24];
                int y2 = region[4] - vars[25];
                byte level = region[5];

                for(int y = y1; y < y2; ++y) {
                    for(int x = x1; x < x2; ++x) {
                        int fixedX = x << 10;
                        int fixedY = y << 10;
                        int lift = (level << 10) * halfTileHeight >> 2 >> 10;
                        int isoX = (fixedX + fixedY) * halfTileWidth >> 10;
                        int isoY = (fixedX - fixedY) * halfTileHeight >> 10;
                        int drawX = isoX + scrollX;
                        int drawY = isoY + scrollY;
                        int frame;

                        // The frame is a triangle wave over 16 steps of 128 units, offset by x + y
                        // so neighbouring cells differ: time >> 7 = 10 at x + y = 3 gives 13,
                        // folded to 3, drawn with shade 4.
                        if((frame = (time >> 7) + x + y & 15) > 7) {
                            frame = 16 - frame;
                        }

                        frame++;

                        Image image = getImage(-2147483609, frame);
                        g.drawImage(image, drawX - halfTileWidth,
                            drawY + halfTileHeight + halfTileHeight - image.getHeight() - lift, 0);
                    }
                }
            } else if((type == 16) || (type == 18) || (type == 17) || (type == 19)) {
                int x1 = region[1] - vars[24];
                int y1 = region[2] - vars[25];
                int x2 = region[3] - vars[24];
                int y2 = region[4] - vars[25];
                byte level = region[5];

                // offset moves the stripes through 2 cells (2047 units), and rise lifts them by 4
                // levels per cell, the same slope buildTileMap gives ramps.
                int offset = time * 3 & 2047;
                int rise = offset << 2;

                switch(type) {
                    case 16: {
                        int step = 0;
                        int fixedY1 = y1 << 10;
                        int fixedY2 = y2 << 10;

                        // Stripes sit every 2 cells, 8 levels higher each, along the rising axis.
                        for(int x = x1; x < x2; x += 2) {
                            int fixedX = (x << 10) + offset;
                            int fixedZ = (step + level << 10) + rise;
                            step += 8;
                            int lift = fixedZ * halfTileHeight >> 2 >> 10;
                            int isoX1 = (fixedX + fixedY1) * halfTileWidth >> 10;
                            int isoX2 = (fixedX + fixedY2) * halfTileWidth >> 10;
                            int isoY1 = (fixedX - fixedY1) * halfTileHeight >> 10;
                            int isoY2 = (fixedX - fixedY2) * halfTileHeight >> 10;
                            int drawY1 = isoY1 + halfTileHeight;
                            int drawY2 = isoY2 + halfTileHeight;
                            int startX = isoX1 + scrollX;
                            int startY = drawY1 + scrollY;
                            int endX = isoX2 + scrollX;
                            int endY = drawY2 + scrollY;

                            g.setColor(16777215);
                            g.drawLine(startX - halfTileWidth, startY - lift - 2, endX - halfTileWidth, endY - lift - 2);
                            g.setColor(16777096);
                            g.drawLine(startX - halfTileWidth, startY - lift - 1, endX - halfTileWidth, endY - lift - 1);
                            g.setColor(16776960);
                            g.drawLine(startX - halfTileWidth, startY - lift, endX - halfTileWidth, endY - lift);
                        }

                        break;
                    }

                    case 17: {
                        int step = 0;
                        int fixedX1 = x1 << 10;
                        int fixedX2 = x2 << 10;

                        for(int y = y1; y < y2; y += 2) {
                            int fixedY = (y << 10) + offset;
                            int fixedZ = (step + level << 10) + rise;
                            step += 8;
                            int lift = fixedZ * halfTileHeight >> 2 >> 10;
                            int isoX1 = (fixedX1 + fixedY) * halfTileWidth >> 10;
                            int isoX2 = (fixedX2 + fixedY) * halfTileWidth >> 10;
                            int isoY1 = (fixedX1 - fixedY) * halfTileHeight >> 10;
                            int isoY2 = (fixedX2 - fixedY) * halfTileHeight >> 10;
                            int drawY1 = isoY1 + halfTileHeight;
                            int drawY2 = isoY2 + halfTileHeight;
                            int startX = isoX1 + scrollX;
                            int startY = drawY1 + scrollY;
                            int endX = isoX2 + scrollX;
                            int endY = drawY2 + scrollY;

                            g.setColor(16777215);
                            g.drawLine(startX - halfTileWidth, startY - lift - 2, endX - halfTileWidth, endY - lift - 2);
                            g.setColor(16777096);
                            g.drawLine(startX - halfTileWidth, startY - lift - 1, endX - halfTileWidth, endY - lift - 1);
                            g.setColor(16776960);
                            g.drawLine(startX - halfTileWidth, startY - lift, endX - halfTileWidth, endY - lift);
                        }

                        break;
                    }

                    case 18: {
                        int step = 0;
                        int fixedX1 = x1 << 10;
                        int fixedX2 = x2 << 10;
                        // Types 18 and 19 rise toward their low side, so the stripes start at the
                        // top level and step down 8 levels.
                        int startLevel = level + (y2 - y1 - 2 << 2);

                        for(int y = y1 + 2; y < y2 + 2; y += 2) {
                            int fixedY = (y << 10) - offset;
                            int fixedZ = (step + startLevel << 10) + rise;
                            step -= 8;
                            int lift = fixedZ * halfTileHeight >> 2 >> 10;
                            int isoX1 = (fixedX1 + fixedY) * halfTileWidth >> 10;
                            int isoX2 = (fixedX2 + fixedY) * halfTileWidth >> 10;
                            int isoY1 = (fixedX1 - fixedY) * halfTileHeight >> 10;
                            int isoY2 = (fixedX2 - fixedY) * halfTileHeight >> 10;
                            int drawY1 = isoY1 + halfTileHeight;
                            int drawY2 = isoY2 + halfTileHeight;
                            int startX = isoX1 + scrollX;
                            int startY = drawY1 + scrollY;
                            int endX = isoX2 + scrollX;
                            int endY = drawY2 + scrollY;

                            g.setColor(16777215);
                            g.drawLine(startX - halfTileWidth, startY - lift - 2, endX - halfTileWidth, endY - lift - 2);
                            g.setColor(16777096);
                            g.drawLine(startX - halfTileWidth, startY - lift - 1, endX - halfTileWidth, endY - lift - 1);
                            g.setColor(16776960);
                            g.drawLine(startX - halfTileWidth, startY - lift, endX - halfTileWidth, endY - lift);
                        }

                        break;
                    }

                    case 19: {
                        int step = 0;
                        int fixedY1 = y1 << 10;
                        int fixedY2 = y2 << 10;
                        int startLevel = level + (x2 - x1 - 2 << 2);

                        for(int x = x1 + 2; x < x2 + 2; x += 2) {
                            int fixedX = (x << 10) - offset;
                            int fixedZ = (step + startLevel << 10) + rise;
                            step -= 8;
                            int lift = fixedZ * halfTileHeight >> 2 >> 10;
                            int isoX1 = (fixedX + fixedY1) * halfTileWidth >> 10;
                            int isoX2 = (fixedX + fixedY2) * halfTileWidth >> 10;
                            int isoY1 = (fixedX - fixedY1) * halfTileHeight >> 10;
                            int isoY2 = (fixedX - fixedY2) * halfTileHeight >> 10;
                            int drawY1 = isoY1 + halfTileHeight;
                            int drawY2 = isoY2 + halfTileHeight;
                            int startX = isoX1 + scrollX;
                            int startY = drawY1 + scrollY;
                            int endX = isoX2 + scrollX;
                            int endY = drawY2 + scrollY;

                            g.setColor(16777215);
                            g.drawLine(startX - halfTileWidth, startY - lift - 2, endX - halfTileWidth, endY - lift - 2);
                            g.setColor(16777096);
                            g.drawLine(startX - halfTileWidth, startY - lift - 1, endX - halfTileWidth, endY - lift - 1);
                            g.setColor(16776960);
                            g.drawLine(startX - halfTileWidth, startY - lift, endX - halfTileWidth, endY - lift);
                        }

                        break;
                    }

                    default:
                        break;
                }
            }
        }

        scrollX = -scrollX;
        scrollY = -scrollY;
    }

    /**
     * Draws every rail as a band halfTileHeight rows high and two pixels wide, blending from one
     * colour at the bottom row to the other at the top, each end lifted by its ground height.
     * Returns false when loading stops.
     */
    public final boolean drawRails(byte[][] regions, Graphics g) {
        if(regions == null) {
            return true;
        }

        for(int row = 0; row < halfTileHeight; ++row) {
            g.setColor(blendColor(14786560, 16776960, halfTileHeight - 1, row));

            int count = regions.length;

            for(int i = 0; i < count; ++i) {
                if(!DCMiniGolfLasVegas.updateLoading(DCMiniGolfLasVegas.sm_vars[DCMiniGolfLasVegas.VAR_LOADING_PERCENT])
                    && (i & 7) == 0) {
                    return false;
                }

                byte[] rail = rails[i];

                int startX = rail[1] << 10;
                int startY = rail[2] << 10;
                int endX = rail[3] << 10;
                int endY = rail[4] << 10;

                int startLift = getGroundHeight(startX, startY) * halfTileHeight >> 12;
                int relStartX = startX - (vars[24] << 10);
                int relStartY = startY - (vars[25] << 10);
                int screenStartX = (relStartX + relStartY - 1024 >> 10) * halfTileWidth - scrollX;
                int screenStartY = (relStartX - relStartY + 1024 >> 10) * halfTileHeight - startLift - scrollY;

                int endLift = getGroundHeight(endX, endY) * halfTileHeight >> 12;
                int relEndX = endX - (vars[24] << 10);
                int relEndY = endY - (vars[25] << 10);
                int screenEndX = (relEndX + relEndY - 1024 >> 10) * halfTileWidth - scrollX;
                int screenEndY = (relEndX - relEndY + 1024 >> 10) * halfTileHeight - endLift - scrollY;

                // Equal ends are moved one pixel apart before drawing.
                if((screenEndX == screenStartX) && (screenEndY == screenStartY)) {
                    ++screenEndX;
                    ++screenEndY;
                }

                g.drawLine(screenStartX, screenStartY - row, screenEndX, screenEndY - row);
                g.drawLine(screenStartX + 1, screenStartY - row, screenEndX + 1, screenEndY - row);
            }
        }

        return true;
    }

    // Wraps indexed pixels into an uncompressed PNG with a PLTE and tRNS chunk.
    public static final byte[] encodePng(int[] palette, byte[] pixels, int width, int height) {
        // The size is the exact total: 93 fixed bytes for signature, chunk headers and CRCs, zlib
        // framing and IEND, plus 3 per palette entry and width × height pixels with one filter
        // byte per row.
        byte[] png = new byte[41 + 3 * palette.length + 4 + 4 + 4 + 1 + 4 + 4 + 4 + 7 + width * height + height + 4 + 4 + 12];

        int pos = 0;

        png[pos++] = -119;
        png[pos++] = 80;
        png[pos++] = 78;
        png[pos++] = 71;
        png[pos++] = 13;
        png[pos++] = 10;
        png[pos++] = 26;
        png[pos++] = 10;

        // Skipped bytes keep the zeros of the new array, forming the high bytes of the lengths and
        // IHDR's compression, filter and interlace fields.
        pos += 3;
        png[pos++] = 13;
        png[pos++] = 73;
        png[pos++] = 72;
        png[pos++] = 68;
        png[pos++] = 82;

        pos += 2;
        png[pos++] = (byte) (width >> 8);
        png[pos++] = (byte) width;

        pos += 2;
        png[pos++] = (byte) (height >> 8);
        png[pos++] = (byte) height;

        // Bit depth 8 and colour type 3, indexed colour.
        png[pos++] = 8;
        png[pos++] = 3;

        pos += 3;

        // A chunk CRC covers type and data but not the length: 4 + 13 bytes from offset 12.
        int headerCrc = crc32(png, 12, 17);

        png[pos++] = (byte) (headerCrc >> 24);
        png[pos++] = (byte) (headerCrc >> 16);
        png[pos++] = (byte) (headerCrc >> 8);
        png[pos++] = (byte) headerCrc;

        int paletteLength = palette.length * 3;

        pos += 2;
        png[pos++] = (byte) (paletteLength >> 8);
        png[pos++] = (byte) paletteLength;
        png[pos++] = 80;
        png[pos++] = 76;
        png[pos++] = 84;
        png[pos++] = 69;

        // Each entry is written as the top three bytes of its int: red, green, blue.
        for(int i = 0; i < palette.length; i++) {
            png[pos++] = (byte) (palette[i] >> 24);
            png[pos++] = (byte) (palette[i] >> 16);
            png[pos++] = (byte) (palette[i] >> 8);
        }

        int paletteCrc = crc32(png, pos - paletteLength - 4, paletteLength + 4);

        png[pos++] = (byte) (paletteCrc >>> 24);
        png[pos++] = (byte) (paletteCrc >>> 16);
        png[pos++] = (byte) (paletteCrc >>> 8);
        png[pos++] = (byte) paletteCrc;

        pos += 3;

        // tRNS with a single alpha byte of 0 makes palette index 0 fully transparent.
        png[pos++] = 1;
        png[pos++] = 116;
        png[pos++] = 82;
        png[pos++] = 78;
        png[pos++] = 83;
        png[pos++] = 0;

        int transparencyCrc = crc32(png, pos - 5, 5);

        png[pos++] = (byte) (transparencyCrc >>> 24);
        png[pos++] = (byte) (transparencyCrc >>> 16);
        png[pos++] = (byte) (transparencyCrc >>> 8);
        png[pos++] = (byte) transparencyCrc;

        int dataLength = width * height + height;
        // The IDAT data is the 2-byte zlib header, the 5-byte stored block header, the pixel rows
        // and the 4-byte Adler-32.
        int chunkLength = dataLength + 7 + 4;

        // Only three length bytes are written; the top one stays zero.
        pos++;

        png[pos++] = (byte) (chunkLength >> 16);
        png[pos++] = (byte) (chunkLength >> 8);
        png[pos++] = (byte) chunkLength;

        png[pos++] = 73;
        png[pos++] = 68;
        png[pos++] = 65;
        png[pos++] = 84;

        // zlib header and a single stored block
        png[pos++] = 120;
        // 120, 1 is a valid zlib header, since 120 × 256 + 1 = 30721 = 31 × 991; then a final
        // stored block with its length little-endian and the length's one's complement. A stored
        // block holds at most 65535 bytes, so width × height + height must stay within that; 64 ×
        // 64 gives 4160.
        png[pos++] = 1;
        png[pos++] = 1;
        png[pos++] = (byte) dataLength;
        png[pos++] = (byte) (dataLength >> 8);

        int inverted = dataLength ^ 65535;

        png[pos++] = (byte) inverted;
        png[pos++] = (byte) (inverted >> 8);

        int source = 0;

        // Each row gets filter byte 0, no filtering, before its pixels.
        for(int row = 0; row < height; row++) {
            png[pos++] = 0;

            for(int col = 0; col < width; col++) {
                png[pos++] = pixels[source++];
            }
        }

        // Adler-32 covers the uncompressed bytes, filter bytes included, and is stored big-endian.
        int checksum = adler32(png, pos - dataLength, dataLength);

        png[pos++] = (byte) (checksum >>> 24);
        png[pos++] = (byte) (checksum >>> 16);
        png[pos++] = (byte) (checksum >>> 8);
        png[pos++] = (byte) checksum;

        int dataCrc = crc32(png, pos - chunkLength - 4, chunkLength + 4);

        png[pos++] = (byte) (dataCrc >>> 24);
        png[pos++] = (byte) (dataCrc >>> 16);
        png[pos++] = (byte) (dataCrc >>> 8);
        png[pos++] = (byte) dataCrc;

        // IEND has zero length and no data, so its CRC is a constant.
        pos += 4;

        png[pos++] = 73;
        png[pos++] = 69;
        png[pos++] = 78;
        png[pos++] = 68;

        png[pos++] = -82;
        png[pos++] = 66;
        png[pos++] = 96;
        png[pos] = -126;

        return png;
    }

    /**
     * Adler-32 of length bytes from offset: a sums the bytes, b sums the running a, both modulo
     * 65521. One byte of value 1 gives a = 2, b = 2 and a result of 131074.
     */
    public static final int adler32(byte[] data, int offset, int length) {
        int a = 1;
        int b = 0;

        int end = offset + length;

        for(int i = offset; i < end; i++) {
            a = (a + (data[i] & 255)) % 65521;
            b = (b + a) % 65521;
        }

        return (b << 16) + a;
    }

    /**
     * Standard reflected CRC-32: the table is built once from the polynomial 0xedb88320, the
     * register starts at -1 and is inverted at the end.
     */
    public static final int crc32(byte[] data, int offset, int length) {
        if(crcTable == null) {
            crcTable = new int[256];

            for(int n = 0; n < 256; n++) {
                int c = n;

                for(int k = 0; k < 8; k++) {
                    if((c & 1) != 0) {
                        c = 0xedb88320 ^ c >>> 1;
                    } else {
                        c >>>= 1;
                    }

                    crcTable[n] = c;
                }
            }
        }

        int crc = -1;
        int end = offset + length;

        for(int i = offset; i < end; i++) {
            // The sign extension of a negative byte is removed by the & 255 after the xor.
            crc = crcTable[(crc ^ data[i]) & 255] ^ crc >>> 8;
        }

        return ~crc;
    }

    /**
     * Requests the images each entity type animates with, so later frames find them in the cache;
     * ids of -1 return at once. Shade-dependent images use the cell's shade, as drawEntities does.
     */
    public final void preloadImages() {
        int count = entities.length;

        for(int i = 0; i < count; ++i) {
            byte[] entity = entities[i];
            byte tileX = entity[1];
            byte tileY = entity[2];
            byte type = entity[0];

            int shade = 0;

            if(tileX >= 0 && tileX < vars[10] && tileY >= 0 && tileY < vars[11]) {
                shade = (shadowMap[tileY][tileX] * 8 >> 7) + 1;
            }

            switch(type) {
                case 9:
                    getImage(-2147483607, 0);
                    getImage(-2147483603, 0);
                    getImage(-2147483605, 0);
                    getImage(-2147483604, 0);
                    getImage(-2147483606, 0);

                    break;

                case 14:
                    getImage(-2147483586, 0);
                    getImage(-2147483585, 0);

                    break;

                case 15:
                    getImage(-2147483570, 0);
                    getImage(-2147483604, 0);
                    getImage(-2147483606, 0);

                    break;

                case 16:
                    getImage(-2147483568, 0);
                    getImage(-2147483567, 0);
                    getImage(-2147483566, 0);
                    getImage(-2147483564, 0);
                    getImage(-2147483565, 0);

                    break;

                case 18:
                    getImage(-2147483563, 0);
                    getImage(-2147483562, 0);
                    getImage(-2147483561, 0);
                    getImage(-2147483560, 0);
                    getImage(-2147483559, 0);
                    getImage(-2147483558, 0);
                    getImage(-2147483557, 0);
                    getImage(-2147483556, 0);

                    break;

                case 21:
                    getImage(-2147483582, 0);
                    getImage(-2147483595, shade);

                    break;

                case 22:
                    getImage(-2147483555, 0);
                    getImage(-2147483554, 0);

                    break;

                case 25:
                    getImage(-1, 0);
                    getImage(-1, 0);

                    break;

                case 26:
                    getImage(-2147483584, 0);
                    getImage(-2147483583, 0);

                    break;

                case 28:
                    getImage(-2147483575, shade);
                    getImage(-2147483574, shade);
                    getImage(-2147483573, shade);
                    getImage(-2147483572, shade);

                    break;

                case 29:
                    getImage(-2147483580, shade);
                    getImage(-2147483579, shade);
                    getImage(-2147483578, shade);
                    getImage(-2147483577, shade);

                    break;

                case 34:
                    getImage(-1, shade);
                    getImage(-1, shade);

                    break;

                default:
                    break;
            }
        }
    }
}
