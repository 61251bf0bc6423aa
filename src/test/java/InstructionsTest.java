/*
 * Drives the instructions screen reached at boot. Up at the top stays at 0, a long drag stops at
 * the end of the text, and keys step by KEY_STEP. A drag moves the text by its own distance, fire
 * leaves for state 3, and keys there no longer scroll.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InstructionsTest {

    @Test
    public void keysAndDragsScrollWithinTheTextAndFireEndsIt() throws Exception {
        Game.boot();
        Game.key(-1);
        assertEquals(0, DragHandler.scrollY);
        // A long drag up stops at the end of the text.
        Game.sync();
        // Device y 600 to 0 is game y 300 to 0, far enough to reach the end.
        Game.canvas.pointerPressed(240, 600);
        Game.canvas.pointerDragged(240, 0);
        Game.frames(2);
        int end = DragHandler.scrollY;
        assertTrue("end " + end, end >= 60 && end < 600);
        // Dragging further up leaves the scroll at its end.
        Game.canvas.pointerDragged(240, -400);
        Game.frames(2);
        assertEquals(end, DragHandler.scrollY);
        Game.canvas.pointerReleased(240, -400);
        assertEquals(0, DragHandler.dragState);
        Game.key(-1);
        Game.key(50);
        // Up and the digit 2 (code 50) each scroll back one KEY_STEP.
        assertEquals(end - 2 * DragHandler.KEY_STEP, DragHandler.scrollY);
        // Dragging down by 15 moves the text down by 15.
        Game.sync();
        Game.canvas.pointerPressed(240, 400);
        Game.canvas.pointerDragged(240, 415);
        Game.canvas.pointerDragged(240, 430);
        Game.canvas.pointerReleased(240, 430);
        Game.frames(2);
        assertEquals(end - 2 * DragHandler.KEY_STEP - 15, DragHandler.scrollY);
        Game.key(-2);
        // Down scrolls forward by one KEY_STEP again.
        assertEquals(end - DragHandler.KEY_STEP - 15, DragHandler.scrollY);
        assertEquals(24, Game.state());
        assertFalse(DragHandler.done);
        Game.key(-5);
        assertEquals(3, Game.state());
        // Keys in other states leave the instructions alone.
        Game.key(-2);
        assertEquals(end - DragHandler.KEY_STEP - 15, DragHandler.scrollY);
    }
}
