package com.galvifen.ocr;

import android.content.Context;

import java.io.File;

/**
 * Where the camera writes the photo to recognise: a file in the app's files folder.
 */
public class FileUtil {

    public static File getSaveFile(Context context) {
        return getSaveFile(context, "pic.jpg");
    }

    public static File getSaveFile(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName);
    }
}
