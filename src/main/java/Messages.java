/**
 * Loads and frees the string table of TextCatalog; a text read after unload loads it again.
 */
final class Messages {

    private Messages() {
    }

    static void load() {
        if (TextCatalog.texts == null) {
            TextCatalog.load();
        }
    }

    static void unload() {
        TextCatalog.texts = null;
    }
}
