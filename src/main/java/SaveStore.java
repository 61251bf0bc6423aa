/*
 * Keeps the game's saved state in one record of the record store NAME, which load and save both
 * open with create set. load copies the nickname, the GameData.data slots, the shells and the
 * sound flag from record 1 into GameData and GameDisplay. save writes the same fields, in the same
 * order, over that record. Both methods print an error and go on rather than throw.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

/**
 * Keeps the saved data in one record of the record store "save": nickname, data slots, shells
 * and the sound setting.
 */
final class SaveStore {

    static final String NAME = "save";

    private SaveStore() {
    }

    /**
     * Fields are read back in the order save writes them, so GameData.data must have the length it
     * had when the record was written.
     */
    static void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(NAME, true);
            // A new store has no records, so the current values stay as they are.
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                GameData.nickname = in.readUTF();
                for (int i = 0; i < GameData.data.length; i++) {
                    GameData.data[i] = in.readInt();
                }
                GameData.shells = in.readInt();
                GameDisplay.soundEnabled = in.readBoolean();
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("Save not read: " + ex);
        }
    }

    static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // A null nickname is stored as "", so loading it back gives "" rather than null.
            out.writeUTF(GameData.nickname == null ? "" : GameData.nickname);
            for (int i = 0; i < GameData.data.length; i++) {
                out.writeInt(GameData.data[i]);
            }
            out.writeInt(GameData.shells);
            out.writeBoolean(GameDisplay.soundEnabled);
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(NAME, true);
            // On the first save the store is empty and addRecord creates the record, which is
            // record 1 in a new store; later saves overwrite record 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("Save not written: " + ex);
        }
    }
}
