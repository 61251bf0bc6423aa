/*
 * Boots with an extra properties file that adds a seventh menu item at slot 2, then opens its page
 * of three entries. Keys and taps move the selection, while a drag does not. Each firing prints
 * the support address once, and input while the canvas is hidden is ignored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class ExtraItemTest {

    @Test
    public void thePropertyListsTheItemWhosePageMovesFiresAndCloses() throws Exception {
        ByteArrayOutputStream log = Game.captureOutput();
        // Only the first boot in a JVM takes effect, so the extra file applies only if no other
        // test booted first.
        Game.boot("--propertiesjad", "extra-item.jad");
        Game.toMenu();
        assertEquals(7, MenuScreen.menuItems.length);
        assertEquals(9, MenuScreen.menuItems[2]);
        Game.sync();
        GameData.menuSelection = 2;
        Game.key(-5);
        assertEquals(7, Game.state());
        assertEquals(3, EffectPlayer.entries.length);
        Game.key(-2);
        assertEquals(1, EffectPlayer.selected);
        Game.key(-4);
        Game.key(-4);
        assertEquals(0, EffectPlayer.selected);
        Game.key(-3);
        Game.key(-1);
        assertEquals(1, EffectPlayer.selected);
        // A tap selects an entry, a second tap on it fires it; a drag neither selects nor fires.
        Game.tap(120, 110);
        assertEquals(2, EffectPlayer.selected);
        // The first tap only selected entry 2, so nothing has fired yet.
        assertFalse(log.toString().indexOf("http://localhost/support") >= 0);
        Game.sync();
        // Game y 70 dragged to 100 counts as a drag, which keeps the selection at 2.
        Game.canvas.pointerPressed(240, 140);
        Game.canvas.pointerDragged(240, 200);
        Game.canvas.pointerReleased(240, 200);
        Game.frames(2);
        assertEquals(2, EffectPlayer.selected);
        Game.canvas.hideNotify();
        assertTrue(TouchController.paused);
        // This tap lands while paused and must not fire.
        Game.tap(120, 110);
        Game.canvas.showNotify();
        assertFalse(TouchController.paused);
        Thread.sleep(300);
        assertFalse(log.toString().indexOf("http://localhost/support") >= 0);
        Game.tap(120, 110);
        Thread.sleep(300);
        // Splitting on the address counts its printings: one after the second tap, then two after
        // fire.
        assertEquals(1, log.toString().split("localhost/support").length - 1);
        Game.key(-5);
        Thread.sleep(300);
        assertEquals(2, log.toString().split("localhost/support").length - 1);
        Game.key(-6);
        Game.frames(2);
        assertEquals(5, Game.state());
    }
}
