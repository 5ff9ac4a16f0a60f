package com.talrorel.mobile;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.starmicronics.stario.StarIOPortException;

import java.io.ByteArrayOutputStream;

/**
 * A picture scaled to a printer width and made black and white, as Star raster lines or as an
 * ESC/POS raster bit image.
 */
public class StarBitmap {
    private final int rowBytes;
    private final int height;
    /** Rows of packed dots, leftmost dot in the high bit, 1 = black. */
    private final byte[] dots;

    /** Dark pixels print black; transparent ones stay white. No caller asks for dithering. */
    public StarBitmap(Bitmap picture, boolean supportDithering, int width) {
        height = Math.max(1, Math.round((float) picture.getHeight() * width / picture.getWidth()));
        int[] pixels = new int[width * height];
        Bitmap.createScaledBitmap(picture, width, height, true).getPixels(pixels, 0, width, 0, 0, width, height);
        rowBytes = (width + 7) / 8;
        dots = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                int luminance = Color.alpha(c) < 128 ? 255
                        : (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
                if (luminance < 128) {
                    dots[y * rowBytes + x / 8] |= 0x80 >> (x & 7);
                }
            }
        }
    }

    /**
     * One "b n1 n2 data" line each. With compression, white bytes at a line's end are left out
     * and runs of white lines become one ESC * r Y n NUL feed.
     */
    public byte[] getImageRasterDataForPrinting(boolean compressionEnable) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int whiteLines = 0;
        for (int y = 0; y < height; y++) {
            int n = rowBytes;
            while (compressionEnable && n > 0 && dots[y * rowBytes + n - 1] == 0) {
                n--;
            }
            if (n == 0) {
                whiteLines++;
                continue;
            }
            feed(out, whiteLines);
            whiteLines = 0;
            out.write('b');
            out.write(n & 0xff);
            out.write(n >> 8);
            out.write(dots, y * rowBytes, n);
        }
        feed(out, whiteLines);
        return out.toByteArray();
    }

    private static void feed(ByteArrayOutputStream out, int lines) {
        if (lines > 0) {
            byte[] command = RasterDocument.ascii(RasterDocument.param("Y", lines));
            out.write(command, 0, command.length);
        }
    }

    /**
     * GS v 0 raster bit images in bands of up to 255 lines. GS v 0 has no compressed or page-mode
     * form, so both flags are taken as the callers pass them; the exception is declared for
     * those callers.
     */
    public byte[] getImageEscPosDataForPrinting(boolean compressionEnable, boolean pageModeEnable)
            throws StarIOPortException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int y = 0; y < height; y += 255) {
            int lines = Math.min(255, height - y);
            out.write(0x1d);
            out.write('v');
            out.write('0');
            out.write(0);
            out.write(rowBytes & 0xff);
            out.write(rowBytes >> 8);
            out.write(lines);
            out.write(0);
            out.write(dots, y * rowBytes, lines * rowBytes);
        }
        return out.toByteArray();
    }
}
