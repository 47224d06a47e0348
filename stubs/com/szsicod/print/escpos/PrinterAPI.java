/*
 * Stand-in for the USB receipt printer SDK and the printer itself (not served here): only the members
 * the app calls. The paper is a file in the app's files folder that gets each command's ESC/POS bytes.
 */
package com.szsicod.print.escpos;

import android.graphics.Bitmap;
import android.graphics.Color;
import com.szsicod.print.io.USBAPI;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/** The printer's ESC/POS commands. Each returns 0 when its bytes reached the printer, else -1. */
public class PrinterAPI {
    private static final PrinterAPI INSTANCE = new PrinterAPI();
    private USBAPI io;
    private int paperDots = 384;

    public static PrinterAPI getInstance() {
        return INSTANCE;
    }

    public void set80mm() {
        paperDots = 576;
    }

    public synchronized int connect(USBAPI io) {
        this.io = io;
        return io.openDevice();
    }

    public synchronized boolean isConnect() {
        return io != null && io.isOpen();
    }

    public synchronized void disconnect() {
        if (io != null) {
            io.closeDevice();
        }
    }

    public int init() {
        return write(new byte[]{0x1B, 0x40});
    }

    public int printFeed() {
        return write(new byte[]{0x0A});
    }

    public int printString(String text, String charsetName, boolean lineFeed) {
        try {
            byte[] bytes = (lineFeed ? text + "\n" : text).getBytes(charsetName);
            return write(bytes);
        } catch (UnsupportedEncodingException e) {
            return -1;
        }
    }

    /** GS v 0: the bitmap as one raster image, a dot for each dark pixel, cut to the paper's width. */
    public int printRasterBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return -1;
        }
        int width = Math.min(bitmap.getWidth(), paperDots);
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1D);
        out.write('v');
        out.write('0');
        out.write(0);
        out.write(rowBytes & 0xFF);
        out.write(rowBytes >> 8);
        out.write(height & 0xFF);
        out.write(height >> 8);
        for (int y = 0; y < height; y++) {
            for (int b = 0; b < rowBytes; b++) {
                int dots = 0;
                for (int bit = 0; bit < 8 && b * 8 + bit < width; bit++) {
                    int pixel = bitmap.getPixel(b * 8 + bit, y);
                    int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                    if (Color.alpha(pixel) > 127 && luminance < 128) {
                        dots |= 0x80 >> bit;
                    }
                }
                out.write(dots);
            }
        }
        return write(out.toByteArray());
    }

    /** GS V m n: cut the paper. */
    public int cutPaper(int mode, int feed) {
        return write(new byte[]{0x1D, 0x56, (byte) mode, (byte) feed});
    }

    private synchronized int write(byte[] bytes) {
        return io != null && io.writeBuffer(bytes) == bytes.length ? 0 : -1;
    }
}
