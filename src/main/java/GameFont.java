import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A game font drawn with the device font: a palette colour, a style (0 plain, 1 bold, 2 bold in
 * the highlight colour) and word wrapping. Texts by id come from TextCatalog.
 */
final class GameFont {

    /** Palette 0 white, 1 the highlight yellow, 2 pale blue. */
    static final int[] PALETTE = {0xFFFFFF, 0xFFD040, 0xD8E8FF};

    /** The device font's metrics. */
    static final class Glyphs {
        final int lineSpacing;

        Glyphs(int lineSpacing) {
            this.lineSpacing = lineSpacing;
        }
    }

    final Glyphs glyphs = new Glyphs(2);
    private final int size;
    private int palette;
    private int style;

    GameFont(int size) {
        this.size = size;
    }

    void setPalette(int palette) {
        this.palette = palette;
    }

    void resetStyle() {
        style = 0;
    }

    private Font font() {
        return Font.getFont(Font.FACE_PROPORTIONAL, style == 0 ? Font.STYLE_PLAIN : Font.STYLE_BOLD, size);
    }

    void drawText(Graphics g, int id, int x, int y, int anchor) {
        drawString(g, TextCatalog.getText(id), x, y, anchor);
    }

    void drawTextStyled(Graphics g, int id, int x, int y, int anchor, int style) {
        drawStringStyled(g, TextCatalog.getText(id), x, y, anchor, style);
    }

    void drawStringStyled(Graphics g, String s, int x, int y, int anchor, int style) {
        this.style = style;
        drawString(g, s, x, y, anchor);
    }

    /** MIDP refuses VCENTER for text, so a vertically centred text is placed here by its height. */
    void drawString(Graphics g, String s, int x, int y, int anchor) {
        Font font = font();
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= font.getHeight() >> 1;
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
            anchor |= Graphics.LEFT;
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        g.setFont(font);
        g.setColor(style == 2 ? PALETTE[1] : PALETTE[palette]);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Draws s wrapped to width w, line under line from y, as far as height h allows. A vertically
     * centred anchor starts the lines at y. The last argument is not used by this font.
     */
    void drawWrapped(Graphics g, String s, int x, int y, int w, int h, int anchor, boolean unused) {
        Vector lines = wrap(s, w);
        int lineHeight = getHeight() + glyphs.lineSpacing;
        anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
        for (int i = 0; i < lines.size() && (i + 1) * lineHeight <= h; i++) {
            drawString(g, (String) lines.elementAt(i), x, y + i * lineHeight, anchor);
        }
    }

    /** The lines of s at most w wide: broken at "\n", then between words. */
    Vector wrap(String s, int w) {
        Vector lines = new Vector();
        int start = 0;
        while (start <= s.length()) {
            int end = s.indexOf('\n', start);
            if (end < 0) {
                end = s.length();
            }
            String line = "";
            int word = start;
            while (word < end) {
                int space = s.indexOf(' ', word);
                if (space < 0 || space > end) {
                    space = end;
                }
                String next = line.length() == 0 ? s.substring(word, space) : line + " " + s.substring(word, space);
                if (line.length() > 0 && stringWidth(next) > w) {
                    lines.addElement(line);
                    line = s.substring(word, space);
                } else {
                    line = next;
                }
                word = space + 1;
            }
            lines.addElement(line);
            start = end + 1;
        }
        return lines;
    }

    int textWidth(int id) {
        return stringWidth(TextCatalog.getText(id));
    }

    int stringWidth(String s) {
        return font().stringWidth(s);
    }

    int getHeight() {
        return font().getHeight();
    }
}
