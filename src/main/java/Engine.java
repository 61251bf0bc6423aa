import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Engine state shared by MainCanvas and the screens: input flags, the back buffer, the screen
 * shake, the sound pause and the virtual keypad strip below the game area.
 */
final class Engine {

    static boolean keyPressedFlag;
    static boolean keyReleasedFlag;
    static int inputKey = -1000;
    /** The keypad button under the finger (see MainCanvas.selectRegion); -2 is none. */
    static int touchRegion = -2;
    static Graphics graphics;
    static boolean overlayActive;
    static boolean shaking;
    static int shakeFrame;
    static int shakeDuration;
    static boolean shakeRight;
    static boolean showFps;
    static SpriteSet softkeySprite;
    static TextBox landscapeTextBox;

    /** Labels of the keypad buttons, upper row then lower row, as MainCanvas.handleRegionTap maps them. */
    static final String[] KEYPAD_LABELS = {"Left soft", "Up", "", "Right soft", "Left", "Down", "Right", "Fire"};

    private Engine() {
    }

    static void init(int width, int height) {
        GameDisplay.screenWidth = width;
        GameDisplay.screenHeight = height;
        GameDisplay.centerX = width >> 1;
        GameDisplay.centerY = height >> 1;
        softkeySprite = new SpriteSet(GameDisplay.loadResource(66, false));
    }

    /** Called after each key press and pointer press; the flags above already carry it. */
    static void onInput() {
    }

    static void pause() {
        if (GameDisplay.player != null) {
            try {
                GameDisplay.player.stop();
            } catch (Exception ex) {
            }
        }
    }

    /** Restarts a looping sound that pause stopped; a one-shot sound is not replayed. */
    static void resume() {
        if (GameDisplay.player != null && GameDisplay.playerLoops && GameDisplay.soundEnabled) {
            try {
                GameDisplay.player.start();
            } catch (Exception ex) {
            }
        }
    }

    static void shutdown() {
        pause();
        if (GameDisplay.player != null) {
            GameDisplay.player.close();
            GameDisplay.player = null;
        }
    }

    /** The keypad strip, y 640 to 800: two rows of four buttons, 120 pixels wide. */
    static void drawSoftkeys(Graphics g) {
        g.setColor(0x202020);
        g.fillRect(0, 640, 480, 160);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        for (int i = 0; i < 8; i++) {
            int x = (i & 3) * 120;
            int y = i < 4 ? 648 : 715;
            int h = i < 4 ? 67 : 85;
            g.setColor(0x606060);
            g.drawRect(x + 2, y, 115, h - 3);
            g.setColor(0xFFFFFF);
            g.drawString(KEYPAD_LABELS[i], x + 60, y + (h >> 1) - 8, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
