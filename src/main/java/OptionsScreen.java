/**
 * Screen 14 (Start, once the nickname and gift are done) and 17 (the menu's item 12). It shows the
 * menu backdrop and its soft keys; Back returns to the main menu's list.
 */
final class OptionsScreen extends GameScreen {

    /** Cleared when the game is interrupted (MainCanvas.pauseGame). */
    static int mode;

    // Hit areas, {min, max} in the 240x320 game area, of MainCanvas.isInFirstButton to isInLowerEither and getTabIndex.
    static final int[] firstButtonX = {20, 110};
    static final int[] secondButtonX = {130, 220};
    static final int[] buttonRowY = {250, 280};
    static final int[] upperColumnX = {40, 200};
    static final int[] upperFirstY = {60, 90};
    static final int[] upperSecondY = {100, 130};
    static final int[] lowerColumnX = {40, 200};
    static final int[] lowerFirstY = {150, 180};
    static final int[] lowerSecondY = {190, 220};
    static final int[] tabLeftX = {0, 119};
    static final int[] tabRightX = {120, 239};
    static final int[] tabRowY = {20, 50};

    OptionsScreen(boolean flag) {
        entryFlag = flag;
        GameDisplay.setAllSoftKeys(2, 4, 4);
    }

    static OptionsScreen create(boolean flag) {
        return new OptionsScreen(flag);
    }

    void updateKeyInput() {
        if (GameDisplay.getSoftKey() == 1 || GameDisplay.keyCode == 126) {
            GameDisplay.playSound(690, false);
            MenuScreen.entryMode = 1;
            MainCanvas.setScreen(12, false);
        }
    }

    void updateState() {
        ++stateTicks;
    }

    void paint() {
        paintBackground(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight, false, true);
        GameDisplay.drawSoftKeys();
    }
}
