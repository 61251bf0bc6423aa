/**
 * The debug screen that MainCanvas.setScreen(n, true) opens: it toggles the flags nothing else
 * sets, the FPS line (Engine.showFps) and the hidden soft keys, then Back goes on to screen n.
 */
final class DebugFlags extends GameScreen {

    /** MenuScreen.paint draws no soft keys while it is set. */
    static boolean softKeysHidden;

    private final int nextScreen;
    private int selected;

    DebugFlags(boolean flag, int nextScreen) {
        entryFlag = flag;
        this.nextScreen = nextScreen;
        GameDisplay.setAllSoftKeys(2, 4, 3);
    }

    void updateKeyInput() {
        switch (GameDisplay.keyCode) {
            case -1:
            case 50:
            case -2:
            case 56:
                selected = 1 - selected;
                break;
            case -5:
            case 53:
            case -7:
                if (selected == 0) {
                    Engine.showFps = !Engine.showFps;
                } else {
                    softKeysHidden = !softKeysHidden;
                }
                break;
            case -6:
                MainCanvas.setScreen(nextScreen, false);
                break;
        }
    }

    void updateState() {
        ++stateTicks;
    }

    void paint() {
        paintBackground(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight, false, true);
        boolean[] values = {Engine.showFps, softKeysHidden};
        GameDisplay.menuFont.setPalette(0);
        for (int i = 0; i < 2; i++) {
            int y = 100 + i * 40;
            String line = GameDisplay.getString(20 + i) + ": " + GameDisplay.getString(values[i] ? 14 : 15);
            GameDisplay.drawButtonBack(GameDisplay.centerX, y, line, GameDisplay.menuFont, i == selected);
            GameDisplay.menuFont.drawString(GameDisplay.graphics, line, GameDisplay.centerX, y, 17);
        }
        GameDisplay.drawSoftKeys();
    }
}
