package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Files the TR framework keeps (owner logos and photos), named by file name in the app's files
 * directory; the directory is taken from the context the framework is built with.
 */
public final class TextUtil {
    private static File dir;

    public TextUtil(Context context) {
        dir = context.getApplicationContext().getFilesDir();
    }

    /** The full path of a file name, or null without a name or before the framework is built. */
    public static String normalize(String name) {
        return name == null || dir == null ? null : new File(dir, name).getAbsolutePath();
    }

    public static boolean fileExists(String name) {
        String path = normalize(name);
        return path != null && new File(path).exists();
    }

    public static void writeFile(String name, byte[] data) {
        String path = normalize(name);
        if (path == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        } catch (Exception ex) {
            AppLogger.infoCause(TextUtil.class, "writeFile", ex);
        }
    }
}
