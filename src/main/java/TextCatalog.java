/**
 * The string table /text.txt: one "id=text" a line, "\n" standing for a line break inside a text.
 */
final class TextCatalog {

    static String[] texts;

    private TextCatalog() {
    }

    static void load() {
        String[] loaded = new String[0];
        String[] lines = lines(ResourceCache.readText("/text.txt"));
        for (int l = 0; l < lines.length; l++) {
            String line = lines[l];
            int equals = line.indexOf('=');
            if (equals <= 0 || line.charAt(0) == '#') {
                continue;
            }
            int id = Integer.parseInt(line.substring(0, equals).trim());
            if (id >= loaded.length) {
                String[] grown = new String[id + 1];
                System.arraycopy(loaded, 0, grown, 0, loaded.length);
                loaded = grown;
            }
            StringBuffer text = new StringBuffer(line.substring(equals + 1).trim());
            for (int i = text.length() - 2; i >= 0; i--) {
                if (text.charAt(i) == '\\' && text.charAt(i + 1) == 'n') {
                    text.deleteCharAt(i + 1);
                    text.setCharAt(i, '\n');
                }
            }
            loaded[id] = text.toString();
        }
        texts = loaded;
    }

    /** The text of id, loading the table if it is not loaded; "" for an id the table lacks. */
    static String getText(int id) {
        if (texts == null) {
            load();
        }
        if (id < 0 || id >= texts.length || texts[id] == null) {
            return "";
        }
        return texts[id];
    }

    /** The lines of text, split at each "\n". */
    static String[] lines(String text) {
        int count = 1;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        String[] lines = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = text.indexOf('\n', start);
            lines[i] = text.substring(start, end < 0 ? text.length() : end);
            start = end + 1;
        }
        return lines;
    }

    /** Puts number in place of the first %d of text. */
    static String format(String text, int number) {
        int at = text.indexOf("%d");
        if (at < 0) {
            return text;
        }
        return text.substring(0, at) + number + text.substring(at + 2);
    }
}
