/**
 * The hit areas of the item panel, {min, max} in the 240x320 game area: two buttons, three slot
 * rows of two slots, a three-column item grid of three rows, the direction buttons and the arrows.
 */
final class ItemPanel {

    static final int[] leftButtonX = {10, 110};
    static final int[] rightButtonX = {130, 230};
    static final int[] buttonRowY = {270, 295};
    static final int[] slotLeftX = {10, 115};
    static final int[] slotRightX = {125, 230};
    static final int[][] slotRowsY = {{40, 70}, {80, 110}, {120, 150}};
    static final int[] itemColumn1X = {20, 80};
    static final int[] itemColumn2X = {90, 150};
    static final int[] itemColumn3X = {160, 220};
    static final int[][] itemRowsY = {{160, 190}, {195, 225}, {230, 260}};
    static final int[] dirLeftX = {0, 30};
    static final int[] dirRightX = {210, 239};
    static final int[] dirRowY = {90, 130};
    static final int[] upButtonX = {60, 100};
    static final int[] downButtonX = {140, 180};
    static final int[] arrowRowY = {10, 35};

    private ItemPanel() {
    }
}
