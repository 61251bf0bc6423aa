import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Drawing, text, soft keys and sound of the 240x320 game area. The screens draw into graphics,
 * the back buffer that GameScreen.render takes from Engine.
 */
final class GameDisplay {

    static int keyCode = -1000;
    static Graphics graphics;
    static int screenWidth;
    static int screenHeight;
    static int centerX;
    static int centerY;
    static boolean returningFromScreen;

    static SpriteSet uiSprites;
    static SpriteSet commonSprites;
    static SpriteSet hudSprites;
    static Image menuImage;
    static GameFont menuFont;
    static GameFont textFont;

    static boolean soundEnabled = true;
    static Player player;
    static boolean playerLoops;
    /** Sound id to the bytes of /ID.wav. */
    private static final Hashtable sounds = new Hashtable();
    static final int[] SOUND_IDS = {690, 691, 692, 705};

    /** Soft key types: 2 Back, 3 OK (the label is the text of that id), 4 none. */
    static int leftSoftKey = 4;
    static int middleSoftKey = 4;
    static int rightSoftKey = 4;

    private static int waitTick;

    private GameDisplay() {
    }

    /** Clears the pending key and, when asked, the soft keys. */
    static void initDisplay(boolean clearSoftKeys) {
        keyCode = -1000;
        if (clearSoftKeys) {
            setAllSoftKeys(4, 4, 4);
        }
    }

    static ResourceCache loadResource(int id, boolean cache) {
        return ResourceCache.load(id, cache);
    }

    static void loadBaseResources() {
        if (uiSprites == null) {
            uiSprites = new SpriteSet(loadResource(64, true));
        }
    }

    static void loadMenuImages() {
        if (menuImage == null) {
            menuImage = loadResource(69, false).image;
        }
    }

    static void releaseMenuImages() {
        menuImage = null;
    }

    static void loadFonts(boolean reset) {
        if (menuFont == null) {
            menuFont = new GameFont(Font.SIZE_MEDIUM);
            textFont = new GameFont(Font.SIZE_SMALL);
        }
        if (reset) {
            menuFont.resetStyle();
            menuFont.setPalette(0);
            textFont.resetStyle();
            textFont.setPalette(0);
        }
    }

    static void loadSounds() {
        for (int i = 0; i < SOUND_IDS.length; i++) {
            byte[] bytes = ResourceCache.readBytes("/" + SOUND_IDS[i] + ".wav");
            if (bytes != null) {
                sounds.put(new Integer(SOUND_IDS[i]), bytes);
            }
        }
    }

    static void loadHudResources() {
        if (hudSprites == null) {
            hudSprites = new SpriteSet(loadResource(71, true));
        }
    }

    static String getString(int id) {
        return TextCatalog.getText(id);
    }

    /** Plays sound id, in a loop when asked, while sound is on; a machine without audio stays silent. */
    static void playSound(int id, boolean loop) {
        byte[] bytes = (byte[]) sounds.get(new Integer(id));
        if (!soundEnabled || bytes == null) {
            return;
        }
        try {
            if (player != null) {
                player.close();
            }
            playerLoops = loop;
            player = Manager.createPlayer(new ByteArrayInputStream(bytes), "audio/x-wav");
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        } catch (Throwable ex) {
            player = null;
        }
    }

    static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        if (!enabled) {
            Engine.pause();
        }
        SaveStore.save();
    }

    static void setSoftKeys(int left, int right) {
        leftSoftKey = left;
        rightSoftKey = right;
    }

    static void setAllSoftKeys(int left, int middle, int right) {
        middleSoftKey = middle;
        setSoftKeys(left, right);
    }

    /** 1 when keyCode is the left soft key, 2 for the right one, else 0. */
    static int getSoftKey() {
        if (keyCode == -6) {
            return 1;
        }
        if (keyCode == -7) {
            return 2;
        }
        return 0;
    }

    private static String softKeyLabel(int type) {
        return type == 4 ? "" : getString(type);
    }

    static void drawSoftKeys() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        textFont.resetStyle();
        textFont.setPalette(0);
        textFont.drawString(graphics, softKeyLabel(leftSoftKey), 4, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
        textFont.drawString(graphics, softKeyLabel(middleSoftKey), centerX, screenHeight - 3, Graphics.BOTTOM | Graphics.HCENTER);
        textFont.drawString(graphics, softKeyLabel(rightSoftKey), screenWidth - 4, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /** The soft keys of the main menu, on a bar. */
    static void drawMenuSoftKeys() {
        fillTranslucentRect(graphics, 0x80000000, 0, screenHeight - 20, screenWidth, 20);
        drawSoftKeys();
    }

    static int nextIndex(int index, int count) {
        return (index + 1) % count;
    }

    static int previousIndex(int index, int count) {
        return (index + count - 1) % count;
    }

    /** from at tick 0, to from tick n on, in a straight line between. */
    static int interpolate(int tick, int n, int from, int to) {
        if (tick >= n) {
            return to;
        }
        return from + (to - from) * tick / n;
    }

    /** A framed panel; style 0 is a plain shade, other styles add a light border. */
    static void drawPanel(int x, int y, int w, int h, int style) {
        fillTranslucentRect(graphics, 0xA0000020, x, y, w, h);
        if (style != 0) {
            graphics.setColor(0x80A0FF);
            graphics.drawRect(x, y, w - 1, h - 1);
            graphics.drawRect(x + 2, y + 2, w - 5, h - 5);
        }
    }

    /** A choice box w wide showing choice selected (texts 14, 15, 16), with arrows to change it. */
    static void drawChoice(int x, int y, int w, int selected) {
        graphics.setColor(0x304080);
        graphics.fillRect(x, y, w, 22);
        graphics.setColor(0xFFD040);
        graphics.drawRect(x, y, w - 1, 21);
        graphics.fillTriangle(x - 10, y + 11, x - 3, y + 4, x - 3, y + 18);
        graphics.fillTriangle(x + w + 9, y + 11, x + w + 2, y + 4, x + w + 2, y + 18);
        menuFont.drawStringStyled(graphics, getString(14 + selected), x + (w >> 1), y + 11, Graphics.HCENTER | Graphics.VCENTER, 1);
        menuFont.resetStyle();
    }

    /** Eight dots, one of them lit, turning a step each call. */
    static void drawWaitIcon(int x, int y) {
        waitTick++;
        final int[] dx = {0, 5, 7, 5, 0, -5, -7, -5};
        final int[] dy = {-7, -5, 0, 5, 7, 5, 0, -5};
        for (int i = 0; i < 8; i++) {
            graphics.setColor(i == (waitTick >> 1) % 8 ? 0xFFFFFF : 0x606080);
            graphics.fillRect(x + dx[i] - 1, y + dy[i] - 1, 3, 3);
        }
    }

    /** A line w wide under a text of font drawn at y; highlighted draws it in the highlight colour. */
    static void drawUnderline(int x, int y, int w, GameFont font, boolean highlighted) {
        graphics.setColor(highlighted ? GameFont.PALETTE[1] : GameFont.PALETTE[0]);
        graphics.drawLine(x, y + font.getHeight(), x + w - 1, y + font.getHeight());
    }

    /** The back of a button for text centred at x, its top at y; selected fills it. */
    static void drawButtonBack(int x, int y, String text, GameFont font, boolean selected) {
        int w = font.stringWidth(text) + 16;
        int h = font.getHeight() + 4;
        graphics.setColor(selected ? 0x3050C0 : 0x202040);
        graphics.fillRect(x - (w >> 1), y - 2, w, h);
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(x - (w >> 1), y - 2, w - 1, h - 1);
    }

    /** Fills a rectangle with an ARGB colour, blending by its alpha (drawn as an ARGB image row by row). */
    static void fillTranslucentRect(Graphics g, int argb, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] row = new int[w];
        for (int i = 0; i < w; i++) {
            row[i] = argb;
        }
        Image line = Image.createRGBImage(row, w, 1, true);
        for (int j = 0; j < h; j++) {
            g.drawImage(line, x, y + j, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Copies a w by h part of MainCanvas.spareImage from (srcX, srcY) to (x, y), mirrored when
     * asked, kept inside the areaWidth by areaHeight area.
     */
    static void drawBackBuffer(Graphics g, int srcX, int srcY, int x, int y, int w, int h, boolean mirrored, int areaWidth, int areaHeight) {
        w = Math.min(Math.min(w, areaWidth), MainCanvas.spareImage.getWidth() - srcX);
        h = Math.min(Math.min(h, areaHeight), MainCanvas.spareImage.getHeight() - srcY);
        g.drawRegion(MainCanvas.spareImage, srcX, srcY, w, h,
                mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                x, y, Graphics.TOP | Graphics.LEFT);
    }
}
