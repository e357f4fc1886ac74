package com.briretix.hr.userentryappmobile.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtils {

    /**
     * The bitmap as a JPEG, Base64-encoded: the content of a snapshot file.
     */
    public static byte[] BitmapToBase64Bytes(Bitmap bitmap) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return Base64.encode(jpeg.toByteArray(), Base64.DEFAULT);
    }

    /**
     * The Base64 text held in the snapshot file of this name, or null when it can't be read.
     */
    public static String getBase64(String snapshotName) {
        try {
            byte[] content = Files.readAllBytes(new File(PhotoHandler.getDir(), snapshotName).toPath());
            return new String(content, StandardCharsets.US_ASCII);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
