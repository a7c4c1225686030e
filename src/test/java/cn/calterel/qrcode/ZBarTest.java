package cn.calterel.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.util.Arrays;

/** Runs with JUnit's own runner: Robolectric would turn the native methods into empty ones. */
public class ZBarTest {
    private static final String TEXT = "https://127.0.0.1/order?id=1001";

    /** The QR code of TEXT, size × size grey pixels, at (left, top) in a white width × height frame. */
    private static byte[] frame(int size, int left, int top, int width, int height) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, size, size);
        byte[] pixels = new byte[width * height];
        Arrays.fill(pixels, (byte) 0xFF);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (code.get(x, y)) {
                    pixels[(top + y) * width + left + x] = 0;
                }
            }
        }
        return pixels;
    }

    @Test
    public void decodesAFrameAndARegionOfALargerOne() throws Exception {
        assertEquals(TEXT, ZBar.decode(200, 200, frame(200, 0, 0, 200, 200)));

        byte[] large = frame(200, 150, 60, 480, 320);
        assertEquals(TEXT, ZBar.decodeCrop(40, 130, large, 240, 240, 480, 320));
        assertNull(ZBar.decodeCrop(0, 0, large, 120, 60, 480, 320));
        assertNull(ZBar.decode(480, 320, new byte[480 * 320]));
    }
}
