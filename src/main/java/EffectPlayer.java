import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The page of the menu's extra item (MenuScreen state 7): a list with one entry per line of its
 * text. Fire hands the selected entry to the device (MIDlet.platformRequest); Back closes it.
 * The item is listed only when the MIDlet property Menu-Extra-Item is true (JAD or manifest).
 */
final class EffectPlayer {

    static final String PROPERTY = "Menu-Extra-Item";
    static final int TOP = 40;
    static final int ROW_HEIGHT = 28;
    static final int VISIBLE_ROWS = 8;

    static String[] entries = new String[0];
    static int selected;
    /** How far the list is scrolled, in pixels. */
    static int scroll;

    private EffectPlayer() {
    }

    static boolean isExtraItemEnabled() {
        String value = MainCanvas.midlet == null ? null : MainCanvas.midlet.getAppProperty(PROPERTY);
        return value != null && value.trim().equals("true");
    }

    static void open(String text, int index) {
        entries = TextCatalog.lines(text);
        selected = index;
        scroll = 0;
    }

    /**
     * One action code a frame: 0 none, 21 up, 32 down, 23 left, 24 right, 25 fire, 26 Back. True
     * when the page closes.
     */
    static boolean handleKey(int code) {
        switch (code) {
            case 21:
            case 23:
                select(GameDisplay.previousIndex(selected, entries.length));
                break;
            case 32:
            case 24:
                select(GameDisplay.nextIndex(selected, entries.length));
                break;
            case 25:
                fire();
                break;
            case 26:
                GameDisplay.playSound(690, false);
                return true;
        }
        return false;
    }

    /** Selects entry index and scrolls it into view. */
    static void select(int index) {
        selected = index;
        scrollTo(Math.min(scroll, selected * ROW_HEIGHT));
        scrollTo(Math.max(scroll, (selected + 1 - VISIBLE_ROWS) * ROW_HEIGHT));
        GameDisplay.playSound(692, false);
    }

    static void scrollTo(int pixels) {
        scroll = Math.max(0, Math.min(pixels, (entries.length - VISIBLE_ROWS) * ROW_HEIGHT));
    }

    static void fire() {
        GameDisplay.playSound(691, false);
        try {
            MainCanvas.midlet.platformRequest(entries[selected]);
        } catch (ConnectionNotFoundException ex) {
            System.out.println("Cannot open " + entries[selected]);
        }
    }

    /** The entry drawn at y, or -1. */
    static int entryAt(int y) {
        if (y < TOP || y >= TOP + VISIBLE_ROWS * ROW_HEIGHT) {
            return -1;
        }
        int index = (y - TOP + scroll) / ROW_HEIGHT;
        return index < entries.length ? index : -1;
    }

    static void paint(Graphics g) {
        g.setClip(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
        g.setColor(0x101830);
        g.fillRect(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
        GameFont font = GameDisplay.textFont;
        font.resetStyle();
        GameDisplay.menuFont.setPalette(1);
        GameDisplay.menuFont.drawText(g, 9, GameDisplay.centerX, 12, 17);
        g.setClip(0, TOP, GameDisplay.screenWidth, VISIBLE_ROWS * ROW_HEIGHT);
        for (int i = 0; i < entries.length; i++) {
            int y = TOP + i * ROW_HEIGHT - scroll;
            if (i == selected) {
                g.setColor(0x3050C0);
                g.fillRect(8, y + 2, GameDisplay.screenWidth - 16, ROW_HEIGHT - 4);
            }
            font.setPalette(i == selected ? 1 : 0);
            font.drawString(g, entries[i], GameDisplay.centerX, y + (ROW_HEIGHT >> 1), Graphics.HCENTER | Graphics.VCENTER);
        }
        g.setClip(0, 0, GameDisplay.screenWidth, GameDisplay.screenHeight);
        font.setPalette(0);
        GameDisplay.drawSoftKeys();
    }

    static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        g.drawImage(image, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }
}
