/*
 * Turns a byte array into a Bitmap and a Bitmap into PNG bytes; null input gives null both ways,
 * and an empty array also decodes to null.
 */
package com.obvevex.ayapatalk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Converts flag images to and from the bytes stored in the imageblob column.
 */
public class ImageUtils {

    public static Bitmap getImage(byte[] image) {
        if (image == null || image.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    public static byte[] getBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 0 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
        return stream.toByteArray();
    }
}
