/*
 * Stand-in for the USB receipt printer SDK and the printer itself (not served here): only the members
 * the app calls. The paper is a file in the app's files folder that gets each command's ESC/POS bytes.
 */
package com.szsicod.print.io;

import android.content.Context;
import android.hardware.usb.UsbManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The printer on the USB port: it opens only while a USB device is attached. */
public class USBAPI {
    private final Context context;
    private boolean open;

    public USBAPI(Context context) {
        this.context = context;
    }

    /** 0 when a USB device is attached, else -1. */
    public int openDevice() {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        open = usbManager != null && !usbManager.getDeviceList().isEmpty();
        return open ? 0 : -1;
    }

    public void closeDevice() {
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    /** Puts the bytes on the paper; -1 when the device is not open or the write fails. */
    public int writeBuffer(byte[] bytes) {
        if (!open) {
            return -1;
        }
        try (FileOutputStream paper = new FileOutputStream(getPaper(context), true)) {
            paper.write(bytes);
            return bytes.length;
        } catch (IOException e) {
            return -1;
        }
    }

    public static File getPaper(Context context) {
        return new File(context.getFilesDir(), "printer_paper.bin");
    }
}
