/**
 * n animated offsets: each slot moves from one value to another over a number of update ticks.
 */
final class MenuLayout {

    /** Per slot {from, to, ticks}. */
    private final int[][] slots;
    private int tick;

    MenuLayout(int count) {
        slots = new int[count][3];
    }

    /** Slot i moves from from to to over ticks updates; width and height are the slot's size, not animated. */
    void setSlot(int i, int from, int to, int width, int height, int ticks) {
        slots[i][0] = from;
        slots[i][1] = to;
        slots[i][2] = ticks;
        tick = 0;
    }

    void update() {
        tick++;
    }

    int getOffset(int i) {
        return GameDisplay.interpolate(tick, slots[i][2], slots[i][0], slots[i][1]);
    }
}
