/**
 * The hit areas of the confirm dialog's two buttons, {min, max} in the 240x320 game area, and its
 * pause request, which MainCanvas sets when the game is interrupted with the dialog open.
 */
final class ConfirmDialog {

    static final int[] leftButtonX = {20, 110};
    static final int[] rightButtonX = {130, 220};
    static final int[] buttonY = {200, 230};
    static int pauseRequest;

    private ConfirmDialog() {
    }
}
