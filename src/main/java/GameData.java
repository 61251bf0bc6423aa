/**
 * The player's data and the session's selections. The saved part (nickname, data slots, shells,
 * and the sound setting of GameDisplay) is written through SaveStore by each writer.
 */
final class GameData {

    static int currentState;
    static int previousState;
    static int menuSelection;
    static int subSelection;
    static String nickname;
    /** Slot 1: the welcome gift is taken; slot 2: a nickname is saved. */
    static int[] data = new int[3];
    static int shells;
    static int interruptFlag;
    static int secondaryInterruptFlag;

    private GameData() {
    }

    static void loadData() {
        SaveStore.load();
    }

    static void saveNickname(String name) {
        nickname = name;
        SaveStore.save();
    }

    static int getData(int slot) {
        return data[slot];
    }

    static void setData(int slot, int value) {
        data[slot] = value;
        SaveStore.save();
    }

    static void submitShell(int count) {
        shells += count;
        SaveStore.save();
    }

    /** A new session from press-to-start: no choice and no interruption pending. */
    static void resetSession() {
        subSelection = 0;
        interruptFlag = 0;
        secondaryInterruptFlag = 0;
    }
}
