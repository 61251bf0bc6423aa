/*
 * Runs one booted game through tests a_ to d_ in name order, each starting where the previous one
 * left off. The sound question is answered by key and tap, and the choice is saved. The main menu
 * is moved and tapped, and a nickname is typed by digits, a letter grid and taps, then saved
 * before the gift is taken. The exit question finally ends the MIDlet, so state, selection and
 * saved data carry over from test to test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {

    @BeforeClass
    public static void boot() throws Exception {
        Game.boot();
        // Fire leaves the instructions for the sound question, state 3.
        Game.key(-5);
    }

    @Test
    public void a_theSoundQuestionChoosesByKeyAndTapAndSavesTheChoice() throws Exception {
        assertEquals(3, Game.state());
        assertEquals(1, MenuScreen.menuOptionIndex);
        Game.key(-4);
        assertEquals(0, MenuScreen.menuOptionIndex);
        Game.key(-3);
        assertEquals(1, MenuScreen.menuOptionIndex);
        Game.key(-3);
        // After the second left, fire turns sound on and moves to state 4.
        Game.key(-5);
        assertTrue(GameDisplay.soundEnabled);
        assertEquals(4, Game.state());
        // Back to the question: the right button is choice 1, and a tap on the chosen one confirms.
        MainCanvas.menuScreen.setState(3);
        // Game (80, 185) is the choice that turns sound off, confirmed by the tap itself.
        Game.tap(80, 185);
        assertEquals(4, Game.state());
        assertFalse(GameDisplay.soundEnabled);
        GameDisplay.soundEnabled = true;
        // Load must restore the saved off setting over the value forced on just before.
        SaveStore.load();
        assertFalse(GameDisplay.soundEnabled);
        Game.tap(120, 160);
        Game.waitFor(5);
        assertEquals(5, Game.state());
    }

    @Test
    public void b_theMenuMovesWrapsAndTakesTaps() throws Exception {
        assertEquals(6, MenuScreen.menuItems.length);
        // Up from 0 wraps to the last item, 5, and the digit 8 (code 56) wraps down to 0.
        Game.key(-1);
        assertEquals(5, GameData.menuSelection);
        Game.key(56);
        assertEquals(0, GameData.menuSelection);
        Game.key(50);
        Game.key(-2);
        assertEquals(0, GameData.menuSelection);
        // A tap at game y 240 selects row 2 without opening it.
        Game.tap(120, 240);
        assertEquals(2, GameData.menuSelection);
        assertEquals(5, Game.state());
        // A drag up scrolls the four visible rows by one.
        Game.sync();
        // Game y 280 dragged up by 30 scrolls the list by one row.
        Game.canvas.pointerPressed(240, 560);
        Game.canvas.pointerDragged(240, 550);
        Game.canvas.pointerDragged(240, 500);
        assertEquals(1, MenuScreen.scrollOffset);
        Game.canvas.pointerReleased(20, 500);
        Game.frames(2);
        Game.sync();
        // The selection is reset to 0 so that the next test opens the first item.
        GameData.menuSelection = 0;
        Game.frames(4);
    }

    @Test
    public void c_startTypesANicknameSavesItAndTakesTheGift() throws Exception {
        Game.key(-5);
        assertEquals(20, Game.state());
        // Pressing 2 three times cycles to C, and 3 then commits C and starts D.
        Game.key(50);
        Game.key(50);
        Game.key(50);
        assertEquals("C", MenuScreen.nickText);
        Game.key(51);
        assertEquals("CD", MenuScreen.nickText);
        // The pending letter is committed after 15 frames; the grid then types after it.
        Game.frames(16);
        assertEquals("CD", MenuScreen.nickEditBuffer);
        // Right, down and fire pick K from the grid, and a tap at game (49, 125) then adds T.
        Game.key(-4);
        Game.key(-2);
        Game.key(-5);
        assertEquals("CDK", MenuScreen.nickText);
        Game.frames(16);
        Game.tap(49, 125);
        assertEquals("CDKT", MenuScreen.nickText);
        // The left soft key, held on the keypad strip, leaves and discards the edit.
        Game.sync();
        // Device y 680 lies below the 640-pixel game area, on the strip; since nothing was saved,
        // data 2 stays 0.
        Game.canvas.pointerPressed(30, 680);
        Game.frames(2);
        Game.canvas.pointerReleased(30, 680);
        Game.frames(2);
        assertEquals(5, Game.state());
        assertEquals(0, GameData.getData(2));
        Game.key(-5);
        assertEquals("", MenuScreen.nickText);
        // Digits still cycle after the strip tap.
        Game.key(50);
        Game.key(50);
        assertEquals("B", MenuScreen.nickText);
        Game.frames(16);
        // Eight taps add only seven A, so the name stops at eight characters.
        for (int i = 0; i < 8; i++) {
            Game.tap(40, 80);
        }
        assertEquals("BAAAAAAA", MenuScreen.nickText);
        // The drawn Delete, then the drawn Save.
        Game.tap(120, 252);
        assertEquals("BAAAAAA", MenuScreen.nickText);
        // Save stores the name, sets data 2 to 1 and goes to state 21, where fire adds the
        // 150-shell gift and sets data 1.
        Game.tap(120, 224);
        assertEquals("BAAAAAA", GameData.nickname);
        assertEquals(1, GameData.getData(2));
        assertEquals(21, Game.state());
        int shells = GameData.shells;
        Game.key(-5);
        assertEquals(shells + 150, GameData.shells);
        assertEquals(1, GameData.getData(1));
        assertTrue(MainCanvas.currentScreen instanceof DebugFlags);
        Game.key(-6);
        assertTrue(MainCanvas.currentScreen instanceof OptionsScreen);
        assertEquals(14, GameData.currentState);
        Game.key(-6);
        Game.key(-5);
        assertTrue(MainCanvas.currentScreen instanceof OptionsScreen);
        Game.key(-6);
        // Saved, the fields come back from the record store.
        GameData.nickname = null;
        GameData.data = new int[3];
        GameData.shells = 0;
        SaveStore.load();
        assertEquals("BAAAAAA", GameData.nickname);
        assertEquals(1, GameData.getData(1));
        assertEquals(1, GameData.getData(2));
        assertEquals(shells + 150, GameData.shells);
    }

    @Test
    public void d_exitAsksThenEndsTheMidletOnYes() throws Exception {
        Game.sync();
        // Item 5 opens the exit question, state 11, on choice 1; the left soft key backs out, and
        // fire on the chosen answer either returns to the menu or ends the MIDlet.
        GameData.menuSelection = 5;
        Game.key(-5);
        assertEquals(11, Game.state());
        assertEquals(1, GameData.subSelection);
        Game.key(-4);
        Game.key(-4);
        assertEquals(0, GameData.subSelection);
        Game.key(-3);
        Game.key(-5);
        assertEquals(5, Game.state());
        Game.key(-5);
        Game.key(-6);
        assertEquals(5, Game.state());
        Game.key(-5);
        Game.key(-3);
        Game.key(-5);
        // The end takes effect on another thread, so the test waits before checking the emulator's
        // current MIDlet.
        Thread.sleep(500);
        assertTrue(MIDletBridge.getCurrentMIDlet() != MainCanvas.midlet);
    }
}
