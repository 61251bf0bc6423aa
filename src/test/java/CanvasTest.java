/*
 * Drives the running game under MicroEmulator with JUnit. The portrait display is 480x800, and
 * pointer coordinates are halved into the game area. The tests share one game and run in name
 * order, so each one starts from the menu state the one before it left. They cover key and tap
 * routing, the keypad strip, the landscape notice, interruptions, screen switching and exit. The
 * last test only sets pointerX and pointerY and checks the MainCanvas hit tests against the
 * OptionsScreen, ItemPanel and SideMenu tables.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Renaming a test can change its run order, and with it the state the next test starts from.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CanvasTest {

    @BeforeClass
    public static void boot() throws Exception {
        Game.toMenu();
    }

    @Test
    public void a_keysAndTapsReachTheScreenOnTheHalvedArea() throws Exception {
        // Key -2 moves the selection from 0 to 1, so the menu must be at selection 0 when the test
        // starts.
        Game.key(-2);
        assertEquals(-2, GameDisplay.keyCode);
        assertEquals(1, GameData.menuSelection);
        // A tap after a key still reaches the screen as a tap.
        Game.sync();
        // (20, 100) on the display halves to (10, 50) in the game area.
        Game.canvas.pointerPressed(20, 100);
        assertEquals(10, MainCanvas.pointerX);
        assertEquals(50, MainCanvas.pointerY);
        Game.frames(2);
        // While the pointer is down, the tap replaces the earlier key, so keyCode reads -1000.
        assertEquals(-1000, GameDisplay.keyCode);
        Game.canvas.pointerReleased(20, 100);
        Game.frames(2);
        assertEquals(-1, MainCanvas.pointerX);
        Game.key(-1);
        assertEquals(0, GameData.menuSelection);
    }

    @Test
    public void b_theKeypadStripSendsItsButtonsKeys() throws Exception {
        Game.sync();
        // A press at (180, 760) falls in strip region 5, and its release moves the selection from
        // 0 to 1, as key -2 did in the first test.
        Game.canvas.pointerPressed(180, 760);
        assertEquals(5, Engine.touchRegion);
        Game.frames(2);
        Game.canvas.pointerReleased(180, 760);
        Game.frames(2);
        assertEquals(-2, Engine.touchRegion);
        assertEquals(1, GameData.menuSelection);
        // A tap at x 150 leaves the selection at 1, x 90 moves it back to 0, and x 210 leaves
        // keyCode at -7.
        Game.tap(150, 340);
        assertEquals(1, GameData.menuSelection);
        Game.tap(90, 340);
        assertEquals(0, GameData.menuSelection);
        Game.tap(210, 340);
        assertEquals(-7, GameDisplay.keyCode);
    }

    private static void resize(int width, int height) throws InterruptedException {
        ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
        // The canvas is told the display size changed, and three frames then let it act on the new
        // size.
        MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
        Game.frames(3);
    }

    @Test
    public void c_landscapeShowsOnlyTheNoticeAndPortraitResumes() throws Exception {
        // 800x480 is wider than tall, so the notice shows and stateTicks must not advance. The
        // finally block puts portrait back even when an assertion fails.
        resize(800, 480);
        try {
            assertTrue(MainCanvas.landscapeMode);
            assertNotNull(Engine.landscapeTextBox);
            int ticks = MainCanvas.currentScreen.stateTicks;
            Game.frames(3);
            assertEquals(ticks, MainCanvas.currentScreen.stateTicks);
        } finally {
            resize(480, 800);
        }
        assertFalse(MainCanvas.landscapeMode);
        Game.frames(6);
        assertEquals(0, MainCanvas.pauseFrames);
        int ticks = MainCanvas.currentScreen.stateTicks;
        Game.frames(2);
        assertTrue(MainCanvas.currentScreen.stateTicks > ticks);
    }

    @Test
    public void d_interruptionsPauseAndFlagTheState() throws Exception {
        Game.sync();
        // Firing selection 5 gives state 11. Hiding the canvas sets interruptFlag, and showing it
        // again starts a five-frame pause that is over after six frames.
        GameData.menuSelection = 5;
        Game.key(-5);
        assertEquals(11, Game.state());
        Game.canvas.hideNotify();
        assertEquals(1, GameData.interruptFlag);
        Game.canvas.showNotify();
        assertEquals(5, MainCanvas.pauseFrames);
        Game.frames(6);
        assertEquals(0, MainCanvas.pauseFrames);
        Game.key(-6);
        assertEquals(5, Game.state());
        // A frame gap over 1.5 s is taken as an interruption.
        boolean paused = false;
        for (int i = 0; i < 100 && !paused; i++) {
            // Setting stallStartTime a minute back makes the next frame see a long gap. The loop
            // checks up to 100 times, 5 ms apart, for pauseFrames to become 5.
            MainCanvas.stallStartTime = System.currentTimeMillis() - 60000;
            Thread.sleep(5);
            paused = MainCanvas.pauseFrames == 5;
        }
        assertTrue(paused);
    }

    @Test
    public void e_screensSwitchAndComeBack() throws Exception {
        MenuScreen menu = MainCanvas.menuScreen;
        Game.sync();
        // Firing selection 1 opens OptionsScreen in state 17, and the menu's sprites are released
        // while it is away. Its Back sets entryMode 1 and returns to state 5.
        GameData.menuSelection = 1;
        Game.key(-5);
        assertTrue(MainCanvas.currentScreen instanceof OptionsScreen);
        assertEquals(17, GameData.currentState);
        assertEquals(null, menu.menuSprites);
        Game.key(-6);
        assertTrue(MainCanvas.currentScreen instanceof MenuScreen);
        assertEquals(1, MenuScreen.entryMode);
        assertEquals(5, Game.state());

        // With the flag set, screen 12 is DebugFlags. Firing the first entry turns on showFps, the
        // FPS text appears within eight frames, and down then fire hides the soft keys.
        MainCanvas.setScreen(12, true);
        assertTrue(MainCanvas.currentScreen instanceof DebugFlags);
        Game.key(-5);
        assertTrue(Engine.showFps);
        Game.frames(8);
        assertTrue(GameScreen.debugText.startsWith("FPS "));
        Game.key(-2);
        Game.key(-5);
        assertTrue(DebugFlags.softKeysHidden);
        Game.key(-6);
        assertTrue(MainCanvas.currentScreen instanceof MenuScreen);
        assertEquals(5, Game.state());
    }

    @Test
    public void f_exitEndsTheMidlet() throws Exception {
        // This runs after every test that needs the live game. The one after it only calls the
        // static hit tests.
        MainCanvas.exitApp();
        Thread.sleep(500);
        assertTrue(MIDletBridge.getCurrentMIDlet() != MainCanvas.midlet);
    }

    @Test
    public void g_hitTestsAnswerAgainstTheirTables() {
        // Worked example: (60, 265) lies in firstButtonX 20–110 and buttonRowY 250–280, so only
        // the first button matches. (50, 30) lies in tabLeftX 0–119 and tabRowY 20–50, giving tab
        // 0.
        int[][] points = {{60, 265}, {170, 265}, {100, 75}, {100, 115}, {100, 165}, {100, 205}, {50, 30}, {180, 30}};
        boolean[][] expected = {
            {true, false, false, false, false, false},
            {false, true, false, false, false, false},
            {false, false, true, false, false, false},
            {false, false, false, true, false, false},
            {false, false, false, false, true, false},
            {false, false, false, false, false, true},
            {false, false, false, false, false, false},
            {false, false, false, false, false, false}};
        int[] tabs = {-1, -1, -1, -1, -1, -1, 0, 1};
        for (int i = 0; i < points.length; i++) {
            MainCanvas.pointerX = points[i][0];
            MainCanvas.pointerY = points[i][1];
            boolean[] got = {MainCanvas.isInFirstButton(), MainCanvas.isInSecondButton(), MainCanvas.isInUpperFirst(),
                MainCanvas.isInUpperSecond(), MainCanvas.isInLowerFirst(), MainCanvas.isInLowerSecond()};
            for (int j = 0; j < got.length; j++) {
                assertEquals("point " + i + " control " + j, expected[i][j], got[j]);
            }
            // isInLowerEither must hold exactly when either lower control holds.
            assertEquals(expected[i][4] || expected[i][5], MainCanvas.isInLowerEither());
            assertEquals(tabs[i], MainCanvas.getTabIndex());
        }
        // (60, 280) is in the ItemPanel left button, y 55 is in slot row 0, and y 240 is in item
        // row 2, column 1 (x 20–80).
        MainCanvas.pointerX = 60;
        MainCanvas.pointerY = 280;
        assertTrue(MainCanvas.isInItemLeftButton() && !MainCanvas.isInItemRightButton());
        MainCanvas.pointerY = 55;
        assertTrue(MainCanvas.isInSlotRow(0) && MainCanvas.isInLeftSlot(0) && !MainCanvas.isInRightSlot(0) && MainCanvas.isInAnySlot(0));
        MainCanvas.pointerY = 240;
        assertTrue(MainCanvas.isInItemColumn1(2) && !MainCanvas.isInItemColumn2(2) && !MainCanvas.isInItemColumn3(2));
        MainCanvas.pointerY = 215;
        assertTrue(MainCanvas.isInLeftButton() && !MainCanvas.isInRightButton());
        // (220, 110) is in dirRightX 210–239 and dirRowY 90–130, giving 1. At y 160 it falls in
        // SideMenu's right button, 140–180.
        MainCanvas.pointerX = 220;
        MainCanvas.pointerY = 110;
        assertEquals(1, MainCanvas.getDirectionButton());
        MainCanvas.pointerY = 160;
        assertEquals(1, MainCanvas.getSideButtonIndex());
        MainCanvas.pointerX = 80;
        MainCanvas.pointerY = 20;
        assertTrue(MainCanvas.isInUpButton() && !MainCanvas.isInDownButton());
        // (-1, -1) lies outside every table, so the direction button is -1.
        MainCanvas.pointerX = -1;
        MainCanvas.pointerY = -1;
        assertEquals(-1, MainCanvas.getDirectionButton());
    }
}
