/*
 * Runs the game's single canvas: a thread repaints about every 100 ms, and each paint dispatches
 * pending input to the current GameScreen, updates and renders it into a 240x320 back buffer, then
 * doubles that image to 480x640 and draws a touch keypad strip beneath it. Key and pointer
 * callbacks only record state in static fields (pendingAction, keyDown, pointer coordinates,
 * Engine flags), which paint reads and clears on the next frame. Pointer coordinates are halved
 * into game space, and taps on the strip below y 320 become synthetic key presses. Many hit-test
 * helpers compare the halved pointer against bounds owned by the menu, item, dialog and options
 * classes. setScreen and createScreen swap screens by state number, while hideNotify, showNotify,
 * an orientation check and a stall detector pause and resume the engine.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class MainCanvas extends Canvas implements Runnable, GameConstants {

    /**
     * Set once by the constructor; exitApp uses it to end the MIDlet.
     */
    static GloftRRR3 midlet;
    /**
     * The screen that paint drives each frame; its own state field, not GameData.currentState,
     * picks the touch routing in the pointer callbacks.
     */
    static GameScreen currentScreen;
    /**
     * Input waiting for paint: a key code from keyPressed, -1000 after a tap inside the game area,
     * or -1001 once a key has been dispatched. It starts at 0, which paint passes on like any
     * other value while keyDown is false.
     */
    static int pendingAction;
    static Thread gameThread;
    /**
     * True while the canvas is wider than tall; paint then shows only a message and the game stays
     * paused.
     */
    static boolean landscapeMode = false;
    static Image spareImage = null;
    static Graphics spareGraphics = null;
    static int initWidth = 256;
    static int initHeight = 320;
    static int noSelection = -1;
    /**
     * Target frame length for run: 100 ms gives at most 10 frames per second, and zero or less
     * drops the sleep.
     */
    static int frameDelayMs = 100;
    public static int frameCounter = 0;
    /**
     * Clip of the screen graphics, saved in paint while the keypad strip is drawn and then
     * restored.
     */
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;
    /**
     * Sum of whole frame times, sleep included; lastFrameTime holds only the work part of the
     * latest frame.
     */
    public static long totalFrameTime;
    public static long lastFrameTime;
    // Touch coordinates (-1 = none)
    public static int pointerX = -1;
    public static int pointerY = -1;
    /**
     * Latest drag position in game coordinates; prevDragY keeps the one before it for
     * scrollMenuByDrag.
     */
    public static int dragX = -1;
    public static int dragY = -1;
    public static int prevDragY = -1;
    /**
     * Set on release and by keyPressed; the next paint then clears pointerX/pointerY and resets
     * this flag.
     */
    public static boolean pointerUp = false;
    /**
     * True after any drag, or when a release ends more than 20 pixels above or below where the
     * pointer was last seen.
     */
    public static boolean pointerMoved = false;
    public static boolean pointerDown = false;
    /**
     * Set by keyPressed and cleared only by a tap inside the game area; it chooses which of
     * paint's two dispatch branches runs.
     */
    public static boolean keyDown = false;
    /**
     * Time of the previous FPS sample; zero means no sample yet. lastFpsLog limits debug text
     * updates to one per 500 ms.
     */
    public static long lastFpsSample = 0;
    public static long lastFpsLog = 0;

    /**
     * Time of the previous paint, or -1 while the timer is off (at start and in screen state
     * 1007).
     */
    static long stallStartTime = -1;
    /**
     * Created on the first non-landscape paint at the 240x320 game size; backGraphics draws into
     * it and Engine.graphics is pointed at it.
     */
    static Image backBuffer = null;
    static Graphics screenGraphics;
    static Graphics backGraphics;
    /**
     * screenPixels holds one 240x320 frame read back from the buffer; doubledPixels holds four
     * times as many, one 480x640 frame.
     */
    static int[] screenPixels;
    static int[] doubledPixels;

    /**
     * Kept when state 12 is created, so the menu stays reachable apart from currentScreen.
     */
    static MenuScreen menuScreen;
    /**
     * Set by resumeGame and cleared after the next render.
     */
    static boolean resumed;
    /**
     * Frames left to wait after a resume; paint sleeps 50 ms per frame and restarts the engine
     * when the count is 1.
     */
    static int pauseFrames;
    /**
     * Set while paused, so paint yields the thread each frame.
     */
    static boolean yieldWhenPaused;
    static int bufferState;

    /**
     * Loads data and sets up touch and engine at the 240x320 game size, opens state 12 (the menu
     * screen in createScreen), loads messages, then starts the frame thread, so paint on that
     * thread runs with a screen already chosen.
     */
    public MainCanvas(GloftRRR3 app) {
        setFullScreenMode(true);
        midlet = app;
        TouchController.init(app, this, 240, 320);
        GameData.loadData();
        Engine.init(240, 320);
        setScreen(12, false);
        Messages.load();
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Frame loop: repaint plus serviceRepaints waits until paint has run, then sleeps for the rest
     * of frameDelayMs. Example: a 30 ms frame sleeps 70 ms; a 120 ms frame gives -20 and no sleep.
     * The loop has no exit; exitApp ends the MIDlet instead.
     */
    public final void run() {
        long frameStart = 0;
        do {
            frameStart = System.currentTimeMillis();
            repaint();
            serviceRepaints();
            if (frameDelayMs > 0) {
                lastFrameTime = System.currentTimeMillis() - frameStart;
                long sleep = frameDelayMs - lastFrameTime;
                if (sleep >= 0) {
                    try {
                        Thread.sleep(sleep);
                    } catch (InterruptedException ex) {
                    }
                }
            }
            frameCounter++;
            totalFrameTime += System.currentTimeMillis() - frameStart;
        } while (true);
    }

    /**
     * Records the key for paint instead of handling it here: pendingAction and keyDown select
     * paint's key branch, the press flag stays set until a release is processed, and pointerUp
     * makes the next paint clear any pointer coordinates. handleRegionTap also calls this to turn
     * keypad taps into key codes.
     */
    protected final void keyPressed(int key) {
        DragHandler.onKey(key);
        pendingAction = key;
        Engine.keyPressedFlag = true;
        keyDown = true;
        pointerUp = true;
        Engine.onInput();
    }

    /**
     * Only raises the flag; paint clears both press and release flags on its next frame.
     */
    protected final void keyReleased(int key) {
        Engine.keyReleasedFlag = true;
    }

    /**
     * Inclusive test against a two-element {low, high} array; an array of any other length gives
     * false. Example: 5 with {0, 5} is true.
     */
    public static boolean inRange(int value, int[] range) {
        if (range.length == 2 && value >= range[0] && value <= range[1]) {
            return true;
        }
        return false;
    }

    /**
     * Exclusive at both ends: 0 with (0, 240) is false, 1 is true.
     */
    private static boolean isBetweenExclusive(int value, int low, int high) {
        if (value > low && value < high) {
            return true;
        }
        return false;
    }

    /**
     * Same inclusive two-element test as inRange; the hit tests below use this one.
     */
    public static boolean inRangePair(int value, int[] range) {
        if (range.length == 2 && value >= range[0] && value <= range[1]) {
            return true;
        }
        return false;
    }

    /**
     * True only for halved coordinates 1 to 239 and 1 to 319, so the reset value -1 and the edges
     * never count.
     */
    public static boolean isInScreen() {
        if (isBetweenExclusive(pointerX, 0, 240) && isBetweenExclusive(pointerY, 0, 320)) {
            return true;
        }
        return false;
    }

    /**
     * Panels B and C share the vertical band rangeM and differ only in their horizontal bands.
     */
    public static boolean isInPanelB() {
        if (inRangePair(pointerX, MenuScreen.rangeK) && inRangePair(pointerY, MenuScreen.rangeM)) {
            return true;
        }
        return false;
    }

    public static boolean isInPanelC() {
        if (inRangePair(pointerX, MenuScreen.rangeL) && inRangePair(pointerY, MenuScreen.rangeM)) {
            return true;
        }
        return false;
    }

    /**
     * Each rectangle test below pairs an x band with a y band from the class that draws the
     * control; both are inclusive, so a touch on an edge counts.
     */
    public static boolean isInItemLeftButton() {
        if (inRangePair(pointerX, ItemPanel.leftButtonX) && inRangePair(pointerY, ItemPanel.buttonRowY)) {
            return true;
        }
        return false;
    }

    public static boolean isInItemRightButton() {
        if (inRangePair(pointerX, ItemPanel.rightButtonX) && inRangePair(pointerY, ItemPanel.buttonRowY)) {
            return true;
        }
        return false;
    }

    /**
     * index selects a band in ItemPanel.slotRowsY; x only has to lie inside 1 to 239, so any point
     * across the row matches.
     */
    public static boolean isInSlotRow(int index) {
        if (isBetweenExclusive(pointerX, 0, 240) && inRangePair(pointerY, ItemPanel.slotRowsY[index])) {
            return true;
        }
        return false;
    }

    public static boolean isInLeftSlot(int index) {
        if (inRangePair(pointerX, ItemPanel.slotLeftX) && inRangePair(pointerY, ItemPanel.slotRowsY[index])) {
            return true;
        }
        return false;
    }

    public static boolean isInRightSlot(int index) {
        if (inRangePair(pointerX, ItemPanel.slotRightX) && inRangePair(pointerY, ItemPanel.slotRowsY[index])) {
            return true;
        }
        return false;
    }

    /**
     * Left is tested first; either side gives true.
     */
    public static boolean isInAnySlot(int index) {
        if (isInLeftSlot(index) || isInRightSlot(index)) {
            return true;
        }
        return false;
    }

    /**
     * The three item columns share the row band itemRowsY[index] and differ only in their x band.
     */
    public static boolean isInItemColumn1(int index) {
        if (inRangePair(pointerX, ItemPanel.itemColumn1X) && inRangePair(pointerY, ItemPanel.itemRowsY[index])) {
            return true;
        }
        return false;
    }

    public static boolean isInItemColumn2(int index) {
        if (inRangePair(pointerX, ItemPanel.itemColumn2X) && inRangePair(pointerY, ItemPanel.itemRowsY[index])) {
            return true;
        }
        return false;
    }

    public static boolean isInItemColumn3(int index) {
        if (inRangePair(pointerX, ItemPanel.itemColumn3X) && inRangePair(pointerY, ItemPanel.itemRowsY[index])) {
            return true;
        }
        return false;
    }

    public static boolean isInUpArrowBar() {
        if (inRangePair(pointerX, MenuScreen.arrowBarX) && inRangePair(pointerY, MenuScreen.upArrowBarY)) {
            return true;
        }
        return false;
    }

    public static boolean isInDownArrowBar() {
        if (inRangePair(pointerX, MenuScreen.arrowBarX) && inRangePair(pointerY, MenuScreen.downArrowBarY)) {
            return true;
        }
        return false;
    }

    private static boolean isInTopLeft() {
        if (inRangePair(pointerX, MenuScreen.topLeftButtonX) && inRangePair(pointerY, MenuScreen.topButtonsY)) {
            return true;
        }
        return false;
    }

    private static boolean isInTopRight() {
        if (inRangePair(pointerX, MenuScreen.topRightButtonX) && inRangePair(pointerY, MenuScreen.topButtonsY)) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 for the left button, 1 for the right, -1 for neither; left wins if the bands
     * overlap.
     */
    public static int getTopButtonIndex() {
        if (isInTopLeft()) {
            return 0;
        }
        if (isInTopRight()) {
            return 1;
        }
        return -1;
    }

    /**
     * Fixed box in halved coordinates: y 71 to 147 and x 31 to 209.
     */
    public static boolean isInLetterGrid() {
        if (isBetweenExclusive(pointerY, 70, 148) && isBetweenExclusive(pointerX, 30, 210)) {
            return true;
        }
        return false;
    }

    public static boolean isInSaveButton() {
        if (inRangePair(pointerX, MenuScreen.saveButtonX) && inRangePair(pointerY, MenuScreen.saveButtonY)) {
            return true;
        }
        return false;
    }

    public static boolean isInDeleteButton() {
        if (inRangePair(pointerX, MenuScreen.deleteButtonX) && inRangePair(pointerY, MenuScreen.deleteButtonY)) {
            return true;
        }
        return false;
    }

    private static boolean isInBottomLeft() {
        if (inRangePair(pointerX, MenuScreen.bottomLeftButtonX) && inRangePair(pointerY, MenuScreen.bottomButtonsY)) {
            return true;
        }
        return false;
    }

    private static boolean isInBottomRight() {
        if (inRangePair(pointerX, MenuScreen.bottomRightButtonX) && inRangePair(pointerY, MenuScreen.bottomButtonsY)) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 for the left button, 1 for the right, -1 for neither; left is tested first.
     */
    public static int getBottomButtonIndex() {
        if (isInBottomLeft()) {
            return 0;
        }
        if (isInBottomRight()) {
            return 1;
        }
        return -1;
    }

    /**
     * Strictly between the bottom of the up arrow bar and the top of the down arrow bar.
     */
    public static boolean isInMenuList() {
        if (isBetweenExclusive(pointerY, MenuScreen.upArrowBarY[1], MenuScreen.downArrowBarY[0])
                && inRangePair(pointerX, MenuScreen.rowBounds[1])) {
            return true;
        }
        return false;
    }

    /**
     * Each row band is 28 pixels tall, starting at menuRowTops[index]. Both edges are excluded.
     */
    private static boolean isOnMenuRow(int index) {
        if (isBetweenExclusive(pointerX, 40, 200)
                && isBetweenExclusive(pointerY, MenuScreen.menuRowTops[index], MenuScreen.menuRowTops[index] + 28)) {
            return true;
        }
        return false;
    }

    /**
     * Indices 0 to 3 are read, one for each visible row. The first matching row wins.
     */
    public static int findMenuRow() {
        // Unlike isOnAnyMenuRow, a row counts only if the point is also inside the list area
        // between the arrow bars, so a band overlapping an arrow bar is not picked there.
        for (int i = 0; i <= 3; ++i) {
            if (isOnMenuRow(i) && isInMenuList()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Checks the same four row bands without the list-area test.
     */
    public static boolean isOnAnyMenuRow() {
        for (int i = 0; i <= 3; ++i) {
            if (isOnMenuRow(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Grid box spans x 83 to 154 and y 92 to 216.
     */
    public static boolean isInGridCell() {
        if (isBetweenExclusive(pointerX, 82, 155)
                && isBetweenExclusive(pointerY, 91, 217)) {
            return true;
        }
        return false;
    }

    // Rows are 21 pixels high, starting at y = 91
    public static int getGridRow() {
        // Example: y 111 gives 20 / 21 = 0, y 112 gives 1, and the last valid y 216 gives 125 / 21
        // = 5, so results run 0 to 5; outside the box the result is -1.
        if (isInGridCell()) {
            return (pointerY - 91) / 21;
        }
        return -1;
    }

    /**
     * Both confirm buttons share the row band ConfirmDialog.buttonY.
     */
    public static boolean isInLeftButton() {
        if (inRangePair(pointerX, ConfirmDialog.leftButtonX)
                && inRangePair(pointerY, ConfirmDialog.buttonY)) {
            return true;
        }
        return false;
    }

    public static boolean isInRightButton() {
        if (inRangePair(pointerX, ConfirmDialog.rightButtonX)
                && inRangePair(pointerY, ConfirmDialog.buttonY)) {
            return true;
        }
        return false;
    }

    private static boolean isInDirLeft() {
        if (inRangePair(pointerX, ItemPanel.dirLeftX)
                && inRangePair(pointerY, ItemPanel.dirRowY)) {
            return true;
        }
        return false;
    }

    private static boolean isInDirRight() {
        if (inRangePair(pointerX, ItemPanel.dirRightX)
                && inRangePair(pointerY, ItemPanel.dirRowY)) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 for the left direction button, 1 for the right, -1 otherwise; left is tested
     * first.
     */
    public static int getDirectionButton() {
        if (isInDirLeft()) {
            return 0;
        }
        if (isInDirRight()) {
            return 1;
        }
        return -1;
    }

    /**
     * Up and down buttons share the row band ItemPanel.arrowRowY.
     */
    public static boolean isInUpButton() {
        if (inRangePair(pointerX, ItemPanel.upButtonX)
                && inRangePair(pointerY, ItemPanel.arrowRowY)) {
            return true;
        }
        return false;
    }

    public static boolean isInDownButton() {
        if (inRangePair(pointerX, ItemPanel.downButtonX)
                && inRangePair(pointerY, ItemPanel.arrowRowY)) {
            return true;
        }
        return false;
    }

    private static boolean isInSideLeft() {
        if (inRangePair(pointerX, SideMenu.leftX)
                && inRangePair(pointerY, SideMenu.buttonY)) {
            return true;
        }
        return false;
    }

    private static boolean isInSideRight() {
        if (inRangePair(pointerX, SideMenu.rightX)
                && inRangePair(pointerY, SideMenu.buttonY)) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 for the left side-menu button, 1 for the right, -1 otherwise.
     */
    public static int getSideButtonIndex() {
        if (isInSideLeft()) {
            return 0;
        }
        if (isInSideRight()) {
            return 1;
        }
        return -1;
    }

    /**
     * Both option buttons share OptionsScreen.buttonRowY; the upper and lower pairs below share an
     * x band and differ in y.
     */
    public static boolean isInFirstButton() {
        if (inRangePair(pointerX, OptionsScreen.firstButtonX)
                && inRangePair(pointerY, OptionsScreen.buttonRowY)) {
            return true;
        }
        return false;
    }

    public static boolean isInSecondButton() {
        if (inRangePair(pointerX, OptionsScreen.secondButtonX)
                && inRangePair(pointerY, OptionsScreen.buttonRowY)) {
            return true;
        }
        return false;
    }

    public static boolean isInUpperFirst() {
        if (inRangePair(pointerX, OptionsScreen.upperColumnX)
                && inRangePair(pointerY, OptionsScreen.upperFirstY)) {
            return true;
        }
        return false;
    }

    public static boolean isInUpperSecond() {
        if (inRangePair(pointerX, OptionsScreen.upperColumnX)
                && inRangePair(pointerY, OptionsScreen.upperSecondY)) {
            return true;
        }
        return false;
    }

    public static boolean isInLowerFirst() {
        if (inRangePair(pointerX, OptionsScreen.lowerColumnX)
                && inRangePair(pointerY, OptionsScreen.lowerFirstY)) {
            return true;
        }
        return false;
    }

    public static boolean isInLowerSecond() {
        if (inRangePair(pointerX, OptionsScreen.lowerColumnX)
                && inRangePair(pointerY, OptionsScreen.lowerSecondY)) {
            return true;
        }
        return false;
    }

    /**
     * True for either lower button.
     */
    public static boolean isInLowerEither() {
        if (isInLowerSecond() || isInLowerFirst()) {
            return true;
        }
        return false;
    }

    private static boolean isInTabLeft() {
        if (inRangePair(pointerX, OptionsScreen.tabLeftX)
                && inRangePair(pointerY, OptionsScreen.tabRowY)) {
            return true;
        }
        return false;
    }

    public static boolean isInTabRight() {
        if (inRangePair(pointerX, OptionsScreen.tabRightX)
                && inRangePair(pointerY, OptionsScreen.tabRowY)) {
            return true;
        }
        return false;
    }

    private static boolean isInTabAny() {
        if (isInTabRight() || isInTabRight()) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when the left tab matches, 1 when isInTabAny matches, -1 otherwise; the left tab
     * is checked first.
     */
    public static int getTabIndex() {
        if (isInTabLeft()) {
            return 0;
        }
        if (isInTabAny()) {
            return 1;
        }
        return -1;
    }

    /**
     * Turns a stroke along one axis into a code: on axis 1 a falling position gives 10 and a
     * rising one 11; on axis 2 a rising one gives 20 and a falling one 21. Equal positions or any
     * other axis give 0. Example: axis 1 from 150 to 90 returns 10.
     */
    public static int getSwipeResult(int startAxis, int startPos, int endPos) {
        if (startAxis == 1) {
            if (startPos > endPos) {
                return 10;
            }
            if (startPos < endPos) {
                return 11;
            }
        }
        if (startAxis == 2) {
            if (startPos < endPos) {
                return 20;
            }
            if (startPos > endPos) {
                return 21;
            }
        }
        return 0;
    }

    // Touch coordinates are halved to map the doubled screen onto the 240x320 game area
    protected final void pointerDragged(int rawX, int rawY) {
        int x = rawX >> 1;
        int y = rawY >> 1;
        // The keypad highlight follows the finger while dragging, but no key is sent; only a press
        // sends keys.
        selectRegion(x, y);
        // Screen state 7 routes drags to TouchController and state 24 to DragHandler; other states
        // rely on the fields set below.
        if (currentScreen.state == 7) {
            TouchController.onDrag(x, y);
        }
        if (currentScreen.state == 24) {
            DragHandler.onDrag(x, y);
        }
        // prevDragY takes the old dragY before it is overwritten. scrollMenuByDrag runs while
        // dragX/dragY hold the new position and pointerX/pointerY still hold the previous one.
        prevDragY = dragY;
        dragX = x;
        dragY = y;
        MenuScreen.scrollMenuByDrag();
        pointerY = y;
        pointerX = x;
        // A drag clears pointerUp and pointerDown and sets pointerMoved.
        pointerUp = false;
        pointerMoved = true;
        pointerDown = false;
    }

    protected final void pointerPressed(int rawX, int rawY) {
        int x = rawX >> 1;
        int y = rawY >> 1;
        // Runs before pendingAction is overwritten below. A keypad tap with halved y of 320 or more
        // keeps the key code that handleRegionTap stored through keyPressed. A tap inside the game
        // area replaces it with -1000 and clears keyDown, so paint hands it on as a tap even after
        // a key press.
        handleRegionTap(x, y);
        // Same routing as for drags: screen state 7 to TouchController, state 24 to DragHandler.
        if (currentScreen.state == 7) {
            TouchController.onPress(x, y);
        }
        if (currentScreen.state == 24) {
            DragHandler.onPress(x, y);
        }
        pointerX = x;
        pointerY = y;
        pointerUp = false;
        pointerMoved = false;
        pointerDown = true;
        Engine.keyPressedFlag = true;
        // On the keypad strip nothing here changes pendingAction; a tap on the third upper button
        // sends no key, so whatever was pending stays.
        if (y < 320) {
            pendingAction = -1000;
            keyDown = false;
        }
        Engine.onInput();
    }

    protected final void pointerReleased(int rawX, int rawY) {
        int x = rawX >> 1;
        int y = rawY >> 1;
        // In screen state 1001, a release over panel B acts as a press and release of key -7, the
        // code the rightmost upper keypad button sends.
        if (currentScreen.state == 1001 && isInPanelB()) {
            keyPressed(-7);
            keyReleased(-7);
        }

        // Removes the keypad highlight on every release.
        clearRegion();
        if (currentScreen.state == 7) {
            TouchController.onRelease(x, y);
        }
        if (currentScreen.state == 24) {
            DragHandler.onRelease();
        }
        // Vertical travel over 20 pixels since the last press or drag position counts as movement
        // even without a drag event. Example: pressed at y 100 and released at y 125 gives 25 >
        // 20.
        if (y - pointerY > 20 || pointerY - y > 20) {
            pointerMoved = true;
        }
        pointerY = y;
        pointerX = x;
        pointerUp = true;
        pointerDown = false;
        // The release flag lets the next paint clear both press and release flags; dragState is
        // reset in every screen state, not only 24.
        Engine.keyReleasedFlag = true;
        DragHandler.dragState = 0;
    }

    // Virtual keypad below the game area: two rows of four buttons
    private static void selectRegion(int x, int y) {
        // y was halved, so doubling gives the raw y rounded down to even. Raw y up to 639 is the
        // game area and sets -2, meaning no highlight.
        int rawY = 2 * y;
        if (rawY <= 639) {
            Engine.touchRegion = -2;
            return;
        }
        // Raw y 715 and below is the lower row: four 120-pixel columns of the 480-wide screen map
        // to regions 4 to 7. Example: raw x 300 is under 360, so region 6.
        if (rawY >= 715) {
            if (2 * x < 120) {
                Engine.touchRegion = 4;
            } else if (2 * x < 240) {
                Engine.touchRegion = 5;
            } else {
                Engine.touchRegion = (2 * x < 360) ? 6 : 7;
            }
            return;
        }
        // Raw y 640 to 714 is the upper row; its third column maps to -1, which drawRegionOverlay
        // has no frame for.
        if (2 * x < 120) {
            Engine.touchRegion = 0;
        } else if (2 * x < 240) {
            Engine.touchRegion = 1;
        } else {
            Engine.touchRegion = (2 * x < 360) ? -1 : 3;
        }
    }

    /**
     * Sets -2, so drawRegionOverlay draws no highlight.
     */
    private static void clearRegion() {
        Engine.touchRegion = -2;
    }

    /**
     * Same geometry as selectRegion, but each button also sends a press and release of its key
     * code through keyPressed/keyReleased: lower row -3, -2, -4, -5 from left to right, upper row
     * -6, -1, none, -7. Taps in the game area only reset the region to -2.
     */
    private void handleRegionTap(int x, int y) {
        int rawY = 2 * y;
        if (rawY <= 639) {
            Engine.touchRegion = -2;
            return;
        }
        if (rawY >= 715) {
            if (2 * x < 120) {
                keyPressed(-3);
                keyReleased(-3);
                Engine.touchRegion = 4;
            } else if (2 * x < 240) {
                keyPressed(-2);
                keyReleased(-2);
                Engine.touchRegion = 5;
            } else if (2 * x < 360) {
                keyPressed(-4);
                keyReleased(-4);
                Engine.touchRegion = 6;
            } else {
                keyPressed(-5);
                keyReleased(-5);
                Engine.touchRegion = 7;
            }
            return;
        }
        if (2 * x < 120) {
            keyPressed(-6);
            keyReleased(-6);
            Engine.touchRegion = 0;
        } else if (2 * x < 240) {
            keyPressed(-1);
            keyReleased(-1);
            Engine.touchRegion = 1;
        } else if (2 * x < 360) {
            // The third upper button sets a region but sends no key.
            Engine.touchRegion = -1;
        } else {
            keyPressed(-7);
            keyReleased(-7);
            Engine.touchRegion = 3;
        }
    }

    /**
     * Draws frames 2 to 8 of the softkey sprite at (239, 640) for regions 0, 1 and 3 to 7; regions
     * -1 and -2 draw nothing.
     */
    private static void drawRegionOverlay(Graphics g) {
        switch (Engine.touchRegion) {
            case 0:
                Engine.softkeySprite.drawFrame(g, 2, 239, 640, 0);
                break;
            case 1:
                Engine.softkeySprite.drawFrame(g, 3, 239, 640, 0);
                break;
            case 3:
                Engine.softkeySprite.drawFrame(g, 4, 239, 640, 0);
                break;
            case 4:
                Engine.softkeySprite.drawFrame(g, 5, 239, 640, 0);
                break;
            case 5:
                Engine.softkeySprite.drawFrame(g, 6, 239, 640, 0);
                break;
            case 6:
                Engine.softkeySprite.drawFrame(g, 7, 239, 640, 0);
                break;
            case 7:
                Engine.softkeySprite.drawFrame(g, 8, 239, 640, 0);
                break;
        }
    }

    /**
     * Runs once per frame on the loop thread: it handles orientation, the resume countdown and
     * stalls, dispatches pending input, updates and renders the current screen into the back
     * buffer, then scales the result to the display and draws the keypad strip. The landscape and
     * stall paths return early and skip update and render for that frame.
     */
    public final void paint(Graphics graphics) {

        System.out.println(" unit.state ===== " + currentScreen.state);
        boolean isLandscape = this.getWidth() > this.getHeight();
        // Pause and resume run only when the orientation changes, not on every frame.
        if (isLandscape && !landscapeMode) {
            pauseGame();
            landscapeMode = true;
        } else if (!isLandscape && landscapeMode) {
            resumeGame();
            landscapeMode = false;
        }
        // In landscape only a message is shown
        if (landscapeMode) {
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, 320, 240);
            TextBox.reset();
            // The text box is built once and reused on later landscape frames; text 224 is fetched
            // again on each frame.
            if (Engine.landscapeTextBox == null) {
                Engine.landscapeTextBox = new TextBox(196 - 112, 238 - 146);
            }
            String s = TextBox.getText(224);
            Engine.landscapeTextBox.draw(graphics, s, 320, 210, 240, 320, frameCounter, 17, true);
            // Returns before input, update or render, so the game stays frozen while the canvas is
            // in landscape.
            return;
        }
        screenGraphics = graphics;
        // Buffers are made on first use: 240 * 320 = 76,800 source pixels, and four times that,
        // 307,200 = 480 * 640, for the doubled image.
        if (backBuffer == null) {
            screenPixels = new int[240 * 320];
            doubledPixels = new int[screenPixels.length << 2];
            backBuffer = Image.createImage(240, 320);
            backGraphics = backBuffer.getGraphics();
        }
        // Countdown after resumeGame sets 5: paints at 5, 4, 3 and 2 only sleep 50 ms; at 1 the
        // engine is resumed unless GameData.currentState is below 12 or is 14 or 15, and the count
        // drops to 0.
        if (pauseFrames == 1) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
            }
            if (GameData.currentState >= 12
                    && GameData.currentState != 15
                    && GameData.currentState != 14) {
                Engine.resume();
            }
            pauseFrames--;
        } else if (pauseFrames != 0) {
            try {
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
            }
            pauseFrames--;
        }
        if (yieldWhenPaused) {
            try {
                Thread.yield();
            } catch (Exception ex) {
            }
        }
        // Screen state 1007 turns the stall timer off; after leaving it, the first frame only
        // starts the timer.
        if (currentScreen.state != 1007) {
            if (stallStartTime == -1) {
                stallStartTime = System.currentTimeMillis();
            }
            // A gap of more than 1.5 s between frames is treated as an interruption
            if (System.currentTimeMillis() - stallStartTime > 1500) {
                // A stall runs a full pause and resume, which also restarts the 5-frame countdown,
                // then clears pointer input and skips this frame.
                hideNotify();
                showNotify();
                Engine.inputKey = -1000;
                pointerUp = false;
                pointerX = -1;
                pointerY = -1;
                stallStartTime = System.currentTimeMillis();
                return;
            }
            // Stamped every frame, so the 1.5 s gap is measured between consecutive paints, not
            // from a fixed start.
            stallStartTime = System.currentTimeMillis();
        } else {
            stallStartTime = -1;
        }

        // Key path: a pressed key's code is dispatched once, then pendingAction becomes -1001 so
        // the tap path does not send it again.
        if (Engine.keyPressedFlag && keyDown) {
            Engine.inputKey = pendingAction;
            currentScreen.handleInput();
            pendingAction = -1001;
        }
        // Tap path: while keyDown is false, pendingAction (-1000 after a game-area tap) is
        // dispatched again on every frame, because only the key path sets -1001.
        if (!keyDown && pendingAction != -1001) {
            Engine.inputKey = pendingAction;
            currentScreen.handleInput();
        }
        // Once the pointer is up, or a key is dispatched, the pointer's coordinates are cleared, so
        // a keypad-strip tap leaves none behind for the next key.
        if (pointerUp) {
            pointerX = -1;
            pointerY = -1;
        }
        pointerUp = false;
        // Press and release flags are cleared together only after a release, so a press and
        // release between two frames still reach handleInput once.
        if (Engine.keyReleasedFlag) {
            Engine.keyReleasedFlag = false;
            Engine.keyPressedFlag = false;
        }
        currentScreen.update();
        Engine.graphics = backGraphics;
        // Shake moves the back buffer origin one pixel right and back on alternate frames; once
        // shakeFrame reaches shakeDuration, shaking stops.
        if (Engine.shaking) {
            if (Engine.shakeFrame < Engine.shakeDuration) {
                if (Engine.shakeRight) {
                    backGraphics.translate(1, 0);
                    Engine.shakeRight = false;
                } else {
                    backGraphics.translate(-1, 0);
                    Engine.shakeRight = true;
                }
            } else {
                Engine.shaking = false;
            }
            Engine.shakeFrame++;
        }
        if (Engine.showFps) {
            long currentTime = System.currentTimeMillis();
            if (lastFpsSample == 0) {
                lastFpsSample = System.currentTimeMillis();
            } else if (currentTime - lastFpsSample > 0) {
                // Shifting the gap left by one doubles it, so this equals 1000 / gap: a 50 ms gap
                // gives 2000 / 100 = 20.
                long fps = 2000 / (currentTime - lastFpsSample << 1);
                if (currentTime - lastFpsLog > 500) {
                    lastFpsLog = currentTime;
                    GameScreen.debugText = "FPS " + fps;
                    // The memory figures are free and total heap divided by 1000.
                    GameScreen.debugText = GameScreen.debugText + "|"
                            + Runtime.getRuntime().freeMemory() / 1000L
                            + "/" + Runtime.getRuntime().totalMemory() / 1000L;
                }
                lastFpsSample = currentTime;
            }
        }
        currentScreen.render();
        resumed = false;
        // Blanks an 8-pixel band at y 640 to 647, the top of the keypad strip, before the softkeys
        // are drawn.
        screenGraphics.setColor(0x000000);
        screenGraphics.fillRect(0, 640, 480, 8);
        // Scale the 240x320 back buffer up to 480x640 by doubling every pixel
        if (backBuffer != null) {
            try {
                backBuffer.getRGB(screenPixels, 0, 240, 0, 0, 240, 320);
                int dstPos = 0;
                int srcPos = 0;
                // Each source row y lands at doubledPixels offset y * 960, which is two 480-wide
                // rows: each pixel is written twice into the first, then that row is copied into
                // the second. Example: row 1 starts at source 240 and target 960; pixel 0 fills
                // 960 and 961, and the copy fills 1440 to 1919.
                for (int y = 0; y < 320; y++) {
                    srcPos = y * 240;
                    dstPos = (srcPos << 2);
                    for (int x = 0; x < 240; x++) {
                        int pixel = screenPixels[srcPos + x];
                        doubledPixels[dstPos + (x << 1)] = pixel;
                        doubledPixels[dstPos + (x << 1) + 1] = pixel;
                    }
                    System.arraycopy(doubledPixels, dstPos, doubledPixels, dstPos + 480, 480);
                }
            } catch (ArrayIndexOutOfBoundsException ex) {
            }
        }
        // Drawn opaque at the top left, so the game fills raw y 0 to 639 and the keypad strip
        // starts at 640, matching the pointer mapping.
        screenGraphics.drawRGB(doubledPixels, 0, 480, 0, 0, 480, 640, false);
        try {
            clipX = screenGraphics.getClipX();
            clipY = screenGraphics.getClipY();
            clipWidth = screenGraphics.getClipWidth();
            clipHeight = screenGraphics.getClipHeight();
            // Clips to the keypad strip, y 640 to 799, so softkeys and the highlight cannot draw
            // over the game image.
            screenGraphics.setClip(0, 640, 480, 160);
            Engine.drawSoftkeys(screenGraphics);
            // Highlight the pressed keypad button
            drawRegionOverlay(screenGraphics);
            screenGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
        } catch (Exception e) {
            System.out.println("Ko ve duoc");
        }
    }

    /**
     * Shuts the engine down before telling the platform that the MIDlet is done.
     */
    static void exitApp() {
        Engine.shutdown();
        midlet.notifyDestroyed();
    }

    /**
     * Leaves the current screen (onLeave only while GameData.currentState is below 12), clears its
     * keys, drops it and requests garbage collection before building the next one. A debug menu
     * replaces the screen without updating currentState or previousState.
     */
    static void setScreen(int state, boolean isDebugMenu) {
        if (currentScreen != null) {
            Messages.unload();
            if (GameData.currentState < 12) {
                currentScreen.onLeave();
            }
            currentScreen.clearKeys(-1);
        }
        currentScreen = null;
        System.gc();
        if (isDebugMenu) {
            currentScreen = new DebugFlags(false, state);
            return;
        }
        // previousState keeps the state the game came from.
        GameData.previousState = GameData.currentState;
        GameData.currentState = state;
        currentScreen = createScreen(state);
    }

    /**
     * Maps a state number to a new screen. Only state 7 passes true, state 12 is also stored in
     * menuScreen, and numbers without a case, such as 13 and 16, return null.
     */
    static GameScreen createScreen(int state) {
        System.gc();
        switch (state) {
            case 0:
                return new TitleScreen(false);
            case 1:
                return new GameplayScreen(false);
            case 2:
                return new LoadingScreen(false);
            case 3:
                return new MapSelectScreen(false);
            case 4:
                return new BattleScreen(false);
            case 5:
                return new NewGameScreen(false);
            case 6:
                return new ContinueScreen(false);
            case 7:
                return new GarageScreen(true);
            case 8:
                return new VersusScreen(false);
            case 9:
                return new MapDetailScreen(false);
            case 10:
                return new StoreScreen(false);
            case 11:
                return new PauseScreen(false);

            case 12:
                menuScreen = new MenuScreen(false);
                return menuScreen;

            case 14:
                return new OptionsScreen(false);
            case 15:
                return new InfoScreen(false);
            case 17:
                return OptionsScreen.create(false);
        }
        return null;
    }

    /**
     * Called by the platform when the canvas is hidden, and by paint after a stall; pauses touch
     * control in screen state 7, then the game.
     */
    protected final void hideNotify() {
        Engine.keyReleasedFlag = false;
        if (currentScreen.state == 7) {
            TouchController.setPaused(true);
        }
        pauseGame();
    }

    /**
     * Clears stale input so nothing from before the interruption is dispatched, unpauses touch
     * control in screen state 7 and starts the resume countdown.
     */
    protected final void showNotify() {
        Engine.inputKey = -1000;
        pointerUp = false;
        pointerX = -1;
        pointerY = -1;
        Engine.keyReleasedFlag = false;
        if (currentScreen.state == 7) {
            TouchController.setPaused(false);
        }
        resumeGame();
    }

    /**
     * Stops input and the engine, then asks the active screen to pause in a way that depends on
     * where the game is: screen state 3 sets the menu's pause request; below GameData state 12,
     * except screen state 1007 or 1000 with an overlay, a popup gets pause requests and otherwise
     * the screen pauses itself; at state 12, screen states 11 and 8 set interrupt flags.
     */
    private static void pauseGame() {
        yieldWhenPaused = true;
        Engine.inputKey = -1;
        Engine.keyPressedFlag = false;
        // Setting the release flag lets the next paint clear the press flag as well.
        Engine.keyReleasedFlag = true;
        Engine.pause();
        Thread.yield();
        if (currentScreen.state == 3) {
            MenuScreen.pauseRequest = 1;
            return;
        }
        if (GameData.currentState < 12
                && currentScreen != null
                && currentScreen.state != 1007
                && (currentScreen.state != 1000 || !Engine.overlayActive)) {
            if (currentScreen.popup != null) {
                ConfirmDialog.pauseRequest = 1;
                SideMenu.pauseRequest = 1;
                return;
            }
            currentScreen.pause();
            return;
        }
        if (GameData.currentState == 12 && currentScreen != null) {
            if (currentScreen.state == 11) {
                GameData.interruptFlag = 1;
                return;
            }
            if (currentScreen.state == 8) {
                GameData.secondaryInterruptFlag = 1;
                return;
            }
        } else if (currentScreen.state == 1 || currentScreen.state == 15) {
            OptionsScreen.mode = 0;
            return;
        }
    }

    /**
     * Only arms the resume: the engine restart waits for paint's pauseFrames countdown, so the
     * first frames after a return still sleep.
     */
    private static void resumeGame() {
        if (GameData.currentState >= 12) {
            try {
                // Short wait only when GameData.currentState is 12 or higher.
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
            }
        }
        resumed = true;
        pauseFrames = 5;
        yieldWhenPaused = false;
    }
}
