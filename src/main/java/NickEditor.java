import java.util.Vector;

/**
 * The pages of menu items 5, 6 and 7 (MenuScreen states 8, 16 and 18), drawn in the backdrop that
 * the owner paints: up and down scroll the page's text by line (GameData.subSelection), Back
 * returns the owner to its menu. Page 8 shows the saved nickname, and fire there edits it.
 */
final class NickEditor extends GameScreen {

    private final MenuScreen owner;

    NickEditor(boolean flag, int startState, MenuScreen owner) {
        entryFlag = flag;
        state = startState;
        this.owner = owner;
    }

    void setState(int newState) {
        state = newState;
        stateTicks = 0;
        GameData.subSelection = 0;
        GameDisplay.setSoftKeys(2, 4);
    }

    void updateState() {
        ++stateTicks;
    }

    /** The page's text: 17 for the nickname page, 18 for item 6, 19 for item 7. */
    private Vector lines() {
        int id = state == 8 ? 17 : state == 16 ? 18 : 19;
        return GameDisplay.menuFont.wrap(GameDisplay.getString(id), GameDisplay.screenWidth - 30);
    }

    private int visibleLines() {
        int top = state == 8 ? owner.contentTop + 40 : owner.contentTop + 10;
        return (owner.contentTop + owner.contentBottom - 10 - top)
                / (GameDisplay.menuFont.getHeight() + GameDisplay.menuFont.glyphs.lineSpacing);
    }

    void updateKeyInput() {
        switch (GameDisplay.keyCode) {
            case -1:
            case 50:
                if (GameData.subSelection > 0) {
                    --GameData.subSelection;
                    GameDisplay.playSound(692, false);
                }
                break;
            case -2:
            case 56:
                if (GameData.subSelection < lines().size() - visibleLines()) {
                    ++GameData.subSelection;
                    GameDisplay.playSound(692, false);
                }
                break;
            case -5:
            case 53:
                if (state == 8) {
                    GameDisplay.playSound(691, false);
                    MenuScreen.entryMode = 4;
                    owner.setState(20);
                }
                break;
            case -6:
            case 126:
                back();
                break;
        }
    }

    /** A tap where the menu takes its left soft key (MainCanvas.isInPanelC) is Back. */
    void handlePointerInput() {
        if (MainCanvas.isInPanelC() && MainCanvas.pointerUp) {
            back();
        }
    }

    private void back() {
        GameDisplay.playSound(690, false);
        owner.setState(5);
    }

    void paint() {
        GameFont font = GameDisplay.menuFont;
        int lineHeight = font.getHeight() + font.glyphs.lineSpacing;
        int top = owner.contentTop + 10;
        font.resetStyle();
        if (state == 8) {
            font.setPalette(1);
            String name = GameData.nickname == null ? "" : GameData.nickname.trim();
            font.drawStringStyled(GameDisplay.graphics, name.length() > 0 ? name : "-", GameDisplay.centerX, top, 17, 1);
            font.resetStyle();
            top += 30;
        }
        font.setPalette(0);
        Vector lines = lines();
        int shown = visibleLines();
        for (int i = 0; i < shown && GameData.subSelection + i < lines.size(); i++) {
            font.drawString(GameDisplay.graphics, (String) lines.elementAt(GameData.subSelection + i), 15, top + i * lineHeight, 20);
        }
        if (GameData.subSelection > 0) {
            drawUpArrow(GameDisplay.graphics, GameDisplay.centerX, top - 6);
        }
        if (GameData.subSelection < lines.size() - shown) {
            drawDownArrow(GameDisplay.graphics, GameDisplay.centerX, owner.contentTop + owner.contentBottom - 6);
        }
    }
}
