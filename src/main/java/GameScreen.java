import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen MainCanvas runs. Each frame MainCanvas calls handleInput (when a key or
 * pointer event is pending), update and render.
 */
abstract class GameScreen {

    int state;
    int stateTicks;
    boolean entryFlag;
    /** The ConfirmDialog or SideMenu open over this screen, or null. */
    Object popup;
    static String debugText;

    static boolean upArrowPressed;
    static boolean downArrowPressed;

    void handleInput() {
        GameDisplay.keyCode = Engine.inputKey;
        updateKeyInput();
    }

    void update() {
        updateState();
    }

    void render() {
        GameDisplay.graphics = Engine.graphics;
        paint();
        if (Engine.showFps && debugText != null) {
            GameDisplay.graphics.setClip(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
            GameDisplay.graphics.setColor(0xFFFF00);
            GameDisplay.graphics.drawString(debugText, 2, 2, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Drops the pending key and frees what the screen loaded; stateId -1 frees everything. */
    void clearKeys(int stateId) {
        GameDisplay.keyCode = -1000;
        releaseResources(stateId);
    }

    void onLeave() {
    }

    void pause() {
    }

    abstract void updateKeyInput();

    abstract void updateState();

    abstract void paint();

    void releaseResources(int stateId) {
    }

    /** The menu backdrop: a dark gradient under the menu image, inside the given area; the flags change nothing here. */
    void paintBackground(int x, int y, int w, int h, boolean animated, boolean opaque) {
        Graphics g = GameDisplay.graphics;
        for (int row = y; row < y + h; row += 8) {
            g.setColor(0x10, 0x20 + row * 0x50 / 320, 0x60 + row * 0x60 / 320);
            g.fillRect(x, row, w, 8);
        }
        if (GameDisplay.menuImage != null) {
            g.drawImage(GameDisplay.menuImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    static void drawUpArrow(Graphics g, int x, int y) {
        g.setColor(upArrowPressed ? 0xFFD040 : 0xFFFFFF);
        g.fillTriangle(x - 8, y + 6, x + 8, y + 6, x, y - 4);
    }

    static void drawDownArrow(Graphics g, int x, int y) {
        g.setColor(downArrowPressed ? 0xFFD040 : 0xFFFFFF);
        g.fillTriangle(x - 8, y - 6, x + 8, y - 6, x, y + 4);
    }

    static void pressUpArrow() {
        upArrowPressed = true;
    }

    static void pressDownArrow() {
        downArrowPressed = true;
    }

    static void releaseArrows() {
        upArrowPressed = false;
        downArrowPressed = false;
    }
}
