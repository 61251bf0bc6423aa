import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * The frames of one sprite resource, with per-frame visibility and simple frame animations: an
 * animation steps through the resource's frames once, or in a loop.
 */
final class SpriteSet {

    ResourceCache data;
    /** Bit i hides frame i. */
    private long hiddenFrames;
    private final int[] animationFrame = new int[4];
    private final boolean[] animationLoops = new boolean[4];

    SpriteSet(ResourceCache data) {
        this.data = data;
    }

    void dispose() {
        data = null;
    }

    void setFrameVisible(int frame, boolean visible) {
        if (visible) {
            hiddenFrames &= ~(1L << frame);
        } else {
            hiddenFrames |= 1L << frame;
        }
    }

    void setAnimation(int animation, int frame, boolean loop) {
        animationFrame[animation] = frame;
        animationLoops[animation] = loop;
    }

    private int animationLength() {
        return (data == null || data.frames.length == 0) ? 1 : data.frames.length;
    }

    void advance(int animation) {
        if (animationFrame[animation] < animationLength() - 1) {
            animationFrame[animation]++;
        } else if (animationLoops[animation]) {
            animationFrame[animation] = 0;
        }
    }

    boolean isFinished(int animation) {
        return !animationLoops[animation] && animationFrame[animation] >= animationLength() - 1;
    }

    /** Draws the animation's current frame; the frames' own offsets place it, whatever the anchor. */
    void drawAnimation(Graphics g, int animation, int x, int y, int anchor) {
        drawFrame(g, animationFrame[animation], x, y, 0);
    }

    /** flags bit 0 mirrors the frame. A hidden frame, or one the resource lacks, draws nothing. */
    void drawFrame(Graphics g, int frame, int x, int y, int flags) {
        if (data == null || data.image == null || frame >= data.frames.length || data.frames[frame] == null
                || (frame < 64 && (hiddenFrames & (1L << frame)) != 0)) {
            return;
        }
        int[] f = data.frames[frame];
        int w = Math.min(f[2], data.image.getWidth());
        int h = Math.min(f[3], data.image.getHeight());
        g.drawRegion(data.image, 0, 0, w, h, (flags & 1) != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                x + f[0], y + f[1], Graphics.TOP | Graphics.LEFT);
    }

    void paintFrame(Graphics g, int frame, int x, int y) {
        drawFrame(g, frame, x, y, 0);
    }

    int frameWidth(int frame) {
        if (data == null || frame >= data.frames.length || data.frames[frame] == null) {
            return 0;
        }
        return data.frames[frame][2];
    }
}
