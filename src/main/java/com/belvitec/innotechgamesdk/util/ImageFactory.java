package com.belvitec.innotechgamesdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageFactory {
    /**
     * The image file at path, or null when it can't be decoded.
     */
    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
