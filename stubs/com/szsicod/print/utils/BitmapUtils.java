/*
 * Stand-in for the USB receipt printer SDK and the printer itself (not served here): only the members
 * the app calls. The paper is a file in the app's files folder that gets each command's ESC/POS bytes.
 */
package com.szsicod.print.utils;

import android.graphics.Bitmap;

public class BitmapUtils {
    public static Bitmap reSize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
