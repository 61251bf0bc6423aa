import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the instructions (text 10) wrapped to the screen, scrolled by DragHandler, and tells when
 * the player is done with them.
 */
final class InstructionPainter {

    private InstructionPainter() {
    }

    /** Paints the instructions into a w by h area; true once the player has ended them. */
    static boolean paint(Graphics g, int w, int h) {
        GameFont font = GameDisplay.menuFont;
        int lineHeight = font.getHeight() + font.glyphs.lineSpacing;
        int top = 30;
        int bottom = h - 24;
        Vector lines = font.wrap(TextCatalog.getText(10), w - 20);
        int maxScroll = Math.max(0, lines.size() * lineHeight - (bottom - top));
        DragHandler.scrollY = Math.max(0, Math.min(DragHandler.scrollY, maxScroll));
        g.setClip(0, 0, w, h);
        g.setColor(0x000020);
        g.fillRect(0, 0, w, h);
        font.resetStyle();
        font.setPalette(1);
        font.drawString(g, TextCatalog.getText(11), w >> 1, 6, Graphics.TOP | Graphics.HCENTER);
        font.setPalette(0);
        g.setClip(0, top, w, bottom - top);
        for (int i = 0; i < lines.size(); i++) {
            font.drawString(g, (String) lines.elementAt(i), 10, top + i * lineHeight - DragHandler.scrollY, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, w, h);
        if (DragHandler.scrollY > 0) {
            GameScreen.drawUpArrow(g, w >> 1, top - 4);
        }
        if (DragHandler.scrollY < maxScroll) {
            GameScreen.drawDownArrow(g, w >> 1, bottom + 4);
        }
        GameDisplay.textFont.drawText(g, 3, w - 4, h - 3, Graphics.BOTTOM | Graphics.RIGHT);
        return DragHandler.done;
    }
}
