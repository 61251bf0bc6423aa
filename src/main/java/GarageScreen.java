/**
 * A screen of MainCanvas.createScreen that no part of the menu opens yet: it keeps its entry flag only.
 */
final class GarageScreen extends GameScreen {

    GarageScreen(boolean flag) {
        entryFlag = flag;
    }

    void updateKeyInput() {
    }

    void updateState() {
    }

    void paint() {
    }
}
