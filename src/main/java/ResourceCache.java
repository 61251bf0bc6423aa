import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

/**
 * One loaded sprite resource, the data a SpriteSet wraps: the image /ID.png and the frames that
 * /frames.txt lists for ID. The static part keeps the resources loaded with cache = true.
 */
final class ResourceCache {

    private static final Hashtable cached = new Hashtable();
    /** The lines of /frames.txt, read once. */
    private static String[] frameTable;

    final int id;
    Image image;
    /** Per frame {dx, dy, w, h}: the frame is the image's top-left w by h, drawn at (x + dx, y + dy). */
    int[][] frames = new int[0][];

    private ResourceCache(int id) {
        this.id = id;
        try {
            image = Image.createImage("/" + id + ".png");
        } catch (Exception ex) {
            System.out.println("No image for resource " + id);
        }
        if (frameTable == null) {
            frameTable = TextCatalog.lines(readText("/frames.txt"));
        }
        for (int l = 0; l < frameTable.length; l++) {
            String line = frameTable[l].trim();
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            // id frame dx dy w h
            int[] v = new int[6];
            int count = 0;
            int from = 0;
            for (int i = 0; i <= line.length() && count < 6; i++) {
                if (i == line.length() || line.charAt(i) == ' ') {
                    if (i > from) {
                        v[count++] = Integer.parseInt(line.substring(from, i));
                    }
                    from = i + 1;
                }
            }
            if (v[0] != id) {
                continue;
            }
            if (v[1] >= frames.length) {
                int[][] grown = new int[v[1] + 1][];
                System.arraycopy(frames, 0, grown, 0, frames.length);
                frames = grown;
            }
            frames[v[1]] = new int[]{v[2], v[3], v[4], v[5]};
        }
    }

    static ResourceCache load(int id, boolean cache) {
        Integer key = new Integer(id);
        ResourceCache resource = (ResourceCache) cached.get(key);
        if (resource == null) {
            resource = new ResourceCache(id);
            if (cache) {
                cached.put(key, resource);
            }
        }
        return resource;
    }

    void release() {
        image = null;
        if (cached.get(new Integer(id)) == this) {
            cached.remove(new Integer(id));
        }
    }

    static void clear() {
        cached.clear();
    }

    /** A UTF-8 text resource, or "" when there is none. */
    static String readText(String path) {
        byte[] bytes = readBytes(path);
        try {
            return bytes == null ? "" : new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return "";
        }
    }

    /** The bytes of a resource, or null when there is none. */
    static byte[] readBytes(String path) {
        InputStream in = ResourceCache.class.getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException ex) {
            return null;
        }
    }
}
