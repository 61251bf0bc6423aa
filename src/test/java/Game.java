import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;
import org.microemu.app.Headless;

/**
 * Boots GloftRRR3 headless in MicroEmulator (once a JVM) and drives MainCanvas' own key and pointer
 * methods, waiting for the game loop to handle them.
 */
final class Game {

    /** The MenuScreen states seen from the start until the instructions. */
    static final Vector introStates = new Vector();
    static MainCanvas canvas;

    private Game() {
    }

    static void boot(String... extraArguments) throws Exception {
        if (canvas != null) {
            return;
        }
        // --appclassloader system keeps the MIDlet's classes, and their statics, the test's own.
        String[] fixed = {"--appclassloader", "system", "--resizableDevice", "480", "800", "--rms", "memory"};
        String[] arguments = new String[fixed.length + extraArguments.length + 1];
        System.arraycopy(fixed, 0, arguments, 0, fixed.length);
        System.arraycopy(extraArguments, 0, arguments, fixed.length, extraArguments.length);
        arguments[arguments.length - 1] = "GloftRRR3";
        Headless.main(arguments);
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            GameScreen screen = MainCanvas.currentScreen;
            if (screen != null) {
                Integer state = new Integer(screen.state);
                if (introStates.isEmpty() || !introStates.lastElement().equals(state)) {
                    introStates.addElement(state);
                }
                if (screen.state == 24) {
                    canvas = MainCanvas.midlet.canvas;
                    frames(2);
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("The intro did not reach the instructions: " + introStates);
    }

    /** From now on, what the game and the emulator print, where a fault in a paint shows as an exception. */
    static ByteArrayOutputStream captureOutput() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream both = new PrintStream(log, true);
        System.setOut(both);
        System.setErr(both);
        return log;
    }

    /** Waits for n more frames of the game loop. */
    static void frames(int n) throws InterruptedException {
        int target = MainCanvas.frameCounter + n;
        long end = System.currentTimeMillis() + 5000;
        while (MainCanvas.frameCounter < target) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The game loop stopped");
            }
            Thread.sleep(5);
        }
    }

    static int state() {
        return MainCanvas.currentScreen.state;
    }

    /**
     * Waits until the game loop has just painted and sleeps: MainCanvas drops an input that lands
     * between its dispatch and the clearing of its flags, as on a device.
     */
    static void sync() throws InterruptedException {
        frames(1);
        Thread.sleep(Math.min(90, MainCanvas.lastFrameTime + 15));
    }

    static void key(int code) throws InterruptedException {
        sync();
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        frames(2);
    }

    /** A quick tap at (x, y) of the 240x320 game area, or of the keypad strip below it: press and release in one frame. */
    static void tap(int x, int y) throws InterruptedException {
        sync();
        canvas.pointerPressed(2 * x, 2 * y);
        canvas.pointerReleased(2 * x, 2 * y);
        frames(2);
    }

    /** From the instructions: fire, fire on the sound question (sound off), fire to start, then the main menu. */
    static void toMenu() throws Exception {
        boot();
        key(-5);
        key(-5);
        key(-5);
        waitFor(5);
    }

    static void waitFor(int state) throws InterruptedException {
        for (int i = 0; i < 40 && state() != state; i++) {
            frames(1);
        }
    }
}
