/**
 * The hit areas of the side menu's two buttons, {min, max} in the 240x320 game area, and its pause
 * request, which MainCanvas sets when the game is interrupted with the menu open.
 */
final class SideMenu {

    static final int[] leftX = {0, 40};
    static final int[] rightX = {200, 239};
    static final int[] buttonY = {140, 180};
    static int pauseRequest;

    private SideMenu() {
    }
}
