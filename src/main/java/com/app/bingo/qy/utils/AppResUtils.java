package com.app.bingo.qy.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the app's asset files.
 */
public class AppResUtils {

    /**
     * The whole asset file at path as UTF-8 text, or null when it cannot be read.
     */
    public static String GetText(String path) {
        try (InputStream input = ApplicationAccessor.instance().get().getAssets().open(path)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return output.toString("UTF-8");
        } catch (Exception e) {
            Log.e("AppResUtils", "GetText: " + path + " " + e);
            return null;
        }
    }
}
