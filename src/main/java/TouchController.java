import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * The pointer on the extra item's page (MenuScreen state 7): a tap on an entry selects it, a
 * second tap on it fires it, a drag scrolls the list. While paused it takes no input.
 */
final class TouchController {

    static MIDlet midlet;
    static Canvas canvas;
    static int width;
    static int height;
    static boolean paused;
    private static int pressY;
    private static int lastY;
    private static boolean dragged;

    private TouchController() {
    }

    static void init(MIDlet app, Canvas view, int w, int h) {
        midlet = app;
        canvas = view;
        width = w;
        height = h;
    }

    static void onPress(int x, int y) {
        if (paused) {
            return;
        }
        pressY = y;
        lastY = y;
        dragged = false;
    }

    static void onDrag(int x, int y) {
        if (paused) {
            return;
        }
        if (Math.abs(y - pressY) > 5) {
            dragged = true;
        }
        EffectPlayer.scrollTo(EffectPlayer.scroll + lastY - y);
        lastY = y;
    }

    static void onRelease(int x, int y) {
        if (paused || dragged || x < 0 || x >= width || y >= height) {
            return;
        }
        int entry = EffectPlayer.entryAt(y);
        if (entry < 0) {
            return;
        }
        if (entry == EffectPlayer.selected) {
            EffectPlayer.fire();
        } else {
            EffectPlayer.select(entry);
        }
    }

    static void setPaused(boolean pause) {
        paused = pause;
    }
}
