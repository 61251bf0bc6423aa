/*
 * Checks display helpers of the booted game: text lookup and formatting, word wrap in the menu
 * font, index wrapping and interpolation, soft-key mapping and silent sound. It then walks the
 * menu through a fixed key script, checks each state it reaches, and fails if the captured output
 * mentions an exception.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;

public class DisplayTest {

    /**
     * Everything printed since capture began; the last test searches it.
     */
    static ByteArrayOutputStream log;

    @BeforeClass
    public static void boot() throws Exception {
        // Capture comes before boot so that output printed while booting also lands in the log.
        log = Game.captureOutput();
        Game.boot();
    }

    @Test
    public void textsComeFromTheTableAndTakeTheirNumber() {
        assertEquals("Start", TextCatalog.getText(4));
        // An unknown number gives the empty string, not null.
        assertEquals("", TextCatalog.getText(999));
        assertTrue(TextCatalog.getText(40).indexOf('\n') > 0);
        Messages.unload();
        assertEquals("Exit", GameDisplay.getString(8));
        assertEquals("Welcome gift: 150 shells", TextCatalog.format("Welcome gift: %d shells", 150));
        // A format without %d comes back unchanged, and the number is dropped.
        assertEquals("No number", TextCatalog.format("No number", 150));
    }

    @Test
    public void wrappingBreaksAtLineBreaksAndBetweenWords() {
        GameFont font = GameDisplay.menuFont;
        // The limit is exactly the width of "one two", so those words share a line and "three"
        // starts the next; the newline then puts "four" on its own line.
        int width = font.stringWidth("one two");
        Vector lines = font.wrap("one two three\nfour", width);
        assertEquals(3, lines.size());
        assertEquals("one two", lines.elementAt(0));
        assertEquals("three", lines.elementAt(1));
        assertEquals("four", lines.elementAt(2));
        // A single word wider than the limit stays whole on one line.
        assertEquals(1, font.wrap("unbreakable", 1).size());
    }

    @Test
    public void indexesWrapAndInterpolationEndsOnItsTarget() {
        assertEquals(0, GameDisplay.nextIndex(5, 6));
        assertEquals(5, GameDisplay.previousIndex(0, 6));
        // Integer steps from 21 to 320: 21 + 299 * 5 / 15 = 120. Step 0 yields the start and step
        // 20, past 15, yields the end.
        assertEquals(-115, GameDisplay.interpolate(0, 15, -115, 57));
        assertEquals(120, GameDisplay.interpolate(5, 15, 21, 320));
        assertEquals(57, GameDisplay.interpolate(20, 15, -115, 57));
    }

    @Test
    public void softKeysAnswerBySideAndSoundOffStaysSilent() {
        GameDisplay.keyCode = -6;
        assertEquals(1, GameDisplay.getSoftKey());
        GameDisplay.keyCode = -7;
        assertEquals(2, GameDisplay.getSoftKey());
        GameDisplay.keyCode = -5;
        assertEquals(0, GameDisplay.getSoftKey());
        GameDisplay.soundEnabled = false;
        GameDisplay.player = null;
        GameDisplay.playSound(691, false);
        assertNull(GameDisplay.player);
    }

    @Test
    public void everyMenuStateDrawsWithoutFault() throws Exception {
        int[] keys = {-5, -4, -5, -5, 0, -5, 50, -6, -1, -5, -4, -6};
        // The state expected after each key; a 0 key just waits for a state that comes on its own.
        int[] states = {3, 3, 4, 22, 5, 20, 20, 5, 5, 11, 11, 5};
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] != 0) {
                Game.key(keys[i]);
            }
            Game.waitFor(states[i]);
            Game.frames(3);
            // waitFor gives up silently after 40 frames, so only this assertion catches a state
            // that never came.
            assertEquals("step " + i, states[i], Game.state());
        }
        MainCanvas.menuScreen.setState(21);
        Game.frames(3);
        assertEquals(21, Game.state());
        assertFalse(log.toString(), log.toString().indexOf("Exception") >= 0);
    }
}
