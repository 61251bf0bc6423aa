import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A framed message, as the landscape notice of MainCanvas.paint shows text 224.
 */
final class TextBox {

    private static GameFont font;
    /** The smallest size of the frame. */
    final int width;
    final int height;

    TextBox(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Sets the shared font back to plain white. */
    static void reset() {
        if (font == null) {
            font = new GameFont(Font.SIZE_MEDIUM);
        }
        font.resetStyle();
        font.setPalette(0);
    }

    static String getText(int id) {
        return TextCatalog.getText(id);
    }

    /**
     * Draws text wrapped to maxWidth from (x, y) with the horizontal part of anchor, on a black
     * box in a frame when framed is set. tick is the caller's frame count, which this box does not animate.
     */
    void draw(Graphics g, String text, int x, int y, int maxWidth, int maxHeight, int tick, int anchor, boolean framed) {
        reset();
        Vector lines = font.wrap(text, maxWidth);
        int lineHeight = font.getHeight() + font.glyphs.lineSpacing;
        int boxWidth = width;
        for (int i = 0; i < lines.size(); i++) {
            boxWidth = Math.max(boxWidth, font.stringWidth((String) lines.elementAt(i)) + 16);
        }
        int boxHeight = Math.max(height, lines.size() * lineHeight + 16);
        int left = (anchor & Graphics.HCENTER) != 0 ? x - (boxWidth >> 1) : x;
        if (framed) {
            g.setColor(0x000000);
            g.fillRect(left, y, boxWidth, boxHeight);
            g.setColor(0xFFFFFF);
            g.drawRect(left, y, boxWidth, boxHeight);
        }
        font.drawWrapped(g, text, left + (boxWidth >> 1), y + 8, boxWidth, maxHeight, Graphics.HCENTER | Graphics.TOP, false);
    }
}
