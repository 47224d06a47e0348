/*
 * Tests the printer connection shown on the portal and a receipt that the page prints, with a USB
 * printer placed on the shadowed bus. Connection changes are read from toasts made of the connect
 * label plus a state string, and the printed bytes are read back from USBAPI's paper file.
 */
package com.rensania.callclient

import android.content.Intent
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.hardware.usb.IUsbSerialReader
import com.szsicod.print.io.USBAPI
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.nio.charset.Charset

/** J6, the printer's connection shown on the portal, and J7, a receipt that the page prints. */
class PrinterTest : AppTest() {

    private val usb get() = shadowOf(app.getSystemService(UsbManager::class.java))

    /** A receipt printer (USB class 7) on the bus. */
    private val printer = UsbDevice::class.java.declaredConstructors.single { it.parameterCount == 16 }.run {
        isAccessible = true
        newInstance("/dev/bus/usb/001/002", 0x0fe6, 0x811e, 7, 1, 2, "Printer", "Receipt printer", "1.0",
            arrayOf<UsbConfiguration>(), object : IUsbSerialReader.Stub() {
                override fun getSerial(packageName: String?) = "0001"
            }, false, false, false, false, false) as UsbDevice
    }

    /**
     * The expected toast for a state is the connect label followed by that state's string.
     */
    private fun shows(state: Int) = app.getString(R.string.str_Connect_Printer) + app.getString(state)

    @Test
    fun connectionStateFollowsThePrinter() {
        openPortal()
        // With no device on the bus, opening the portal reports a failed connection.
        idleUntil("no printer") { lastToast() == shows(R.string.str_Connect_Fail) }
        usb.addOrUpdateUsbDevice(printer, true)
        // Adding the device alone notifies nothing; this broadcast makes the receiver ask the view
        // model to connect again.
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED))
        idleUntil("plugged in") { lastToast() == shows(R.string.str_Connect_Succeed) }
        usb.removeUsbDevice(printer)
        // Detach only posts the not-connected state, without checking the bus.
        app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED))
        idleUntil("unplugged") { lastToast() == shows(R.string.str_No_Connect) }
    }

    @Test
    fun pagePrintsReceiptBetweenHeaderAndFooter() {
        // The printer is on the bus before the portal opens, so its first connection attempt
        // succeeds.
        usb.addOrUpdateUsbDevice(printer, true)
        val portal = openPortal()
        idleUntil("connected") { lastToast() == shows(R.string.str_Connect_Succeed) }
        bridge(portal).printMsg("取餐号 42")
        // The wait below treats these four bytes at the end of the file as the finished job.
        val cut = byteArrayOf(0x1D, 0x56, 66, 0)
        val paper = USBAPI.getPaper(app)
        // The file must be longer than four bytes, so that printed content comes before them.
        idleUntil("paper cut") { paper.exists() && paper.readBytes().let { it.size > 4 && it.copyOfRange(it.size - 4, it.size).contentEquals(cut) } }
        val printed = paper.readBytes()
        // GS v 0: 72 bytes (576 dots) a row; the header is 128 rows high, the footer 64
        val header = indexOf(printed, byteArrayOf(0x1D, 0x76, 0x30, 0, 72, 0, -128, 0), 0)
        // The search starts past the whole header image: 8 command bytes plus 72 × 128 = 9216 row
        // bytes, so at header + 9224. The text is expected in GBK.
        val text = indexOf(printed, "取餐号 42\n".toByteArray(Charset.forName("GBK")), header + 8 + 72 * 128)
        val footer = indexOf(printed, byteArrayOf(0x1D, 0x76, 0x30, 0, 72, 0, 64, 0), text)
        assertTrue("$header < $text < $footer", header >= 0 && text > header && footer > text)
        // The footer image, 8 + 72 × 64 = 4616 bytes, must end before the final four bytes.
        assertTrue(footer + 8 + 72 * 64 < printed.size - 4)
    }

    /**
     * Gives the first index at or after from where part matches, or -1; a -1 passed on from a
     * failed search starts at 0, and a part longer than bytes gives an empty range and -1.
     */
    private fun indexOf(bytes: ByteArray, part: ByteArray, from: Int): Int =
        (maxOf(from, 0)..bytes.size - part.size).firstOrNull { at ->
            part.indices.all { bytes[at + it] == part[it] }
        } ?: -1
}
