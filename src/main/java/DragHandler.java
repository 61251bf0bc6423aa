/**
 * Input of the instructions (MenuScreen state 24): up and down keys or a drag scroll the text,
 * fire or a soft key ends it. MainCanvas hands it every key, and the pointer in state 24.
 */
final class DragHandler {

    /** 0 no pointer, 1 pressed, 2 dragging; MainCanvas clears it on release. */
    static int dragState;
    /** How far the instructions are scrolled, in pixels; InstructionPainter keeps it in bounds. */
    static int scrollY;
    /** Set once the player ends the instructions. */
    static boolean done;
    static final int KEY_STEP = 20;
    private static int lastY;

    private DragHandler() {
    }

    static void onKey(int key) {
        if (MainCanvas.currentScreen == null || MainCanvas.currentScreen.state != 24) {
            return;
        }
        switch (key) {
            case -1:
            case 50:
                scrollY -= KEY_STEP;
                break;
            case -2:
            case 56:
                scrollY += KEY_STEP;
                break;
            case -5:
            case 53:
            case -6:
            case -7:
                done = true;
                break;
        }
    }

    static void onPress(int x, int y) {
        dragState = 1;
        lastY = y;
    }

    /** The text follows the finger: dragging up scrolls down. */
    static void onDrag(int x, int y) {
        if (dragState == 0) {
            return;
        }
        dragState = 2;
        scrollY += lastY - y;
        lastY = y;
    }

    /** A release ends the drag (MainCanvas then clears dragState); the text stays where it was dragged. */
    static void onRelease() {
    }
}
