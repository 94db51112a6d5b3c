package com.sollario.utilities;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

/** Reads assets, and keeps serialised objects in the app's internal files. */
public class FileManipUtils {

    /**
     * The asset's text, or null when it can't be read.
     */
    public static String loadAssetTextAsString(Context context, String asset) {
        // The stream is closed even when the read fails.
        try (InputStream in = context.getAssets().open(asset)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The bytes are decoded all at once, so a character split across two 8 KB chunks stays
            // whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The object saved under the name, or null when there is none or it can't be read.
     */
    public static Object loadFile(Context context, String name) {
        // A missing file returns null without logging an error.
        if (!context.getFileStreamPath(name).exists()) {
            return null;
        }
        // A file saved by an incompatible version of the class fails to read here and returns
        // null.
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(name))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves a Serializable object under the name, replacing what was there.
     */
    public static void saveToFile(Context context, Object object, String name) {
        // Replaces any earlier file. A failure is only logged and the caller is not told.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A name that does not exist is ignored.
     */
    public static void deleteFile(Context context, String name) {
        context.deleteFile(name);
    }
}
