/*
 * Turns a string into a black-and-white barcode bitmap. The constructor fixes the contents, the
 * format and the requested size. encodeAsBitmap then asks ZXing's MultiFormatWriter for a bit
 * matrix and copies it cell by cell into an ARGB bitmap.
 */
package com.zentarix.client.utility;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws the contents as a square barcode bitmap of the given side (px), black on white. format is
 * a BarcodeFormat name; the contents are taken as plain text, so type and extras only say where
 * they came from.
 */
public final class QrBitmapEncoder {

    private final String contents;
    private final BarcodeFormat format;
    private final int dimension;

    public QrBitmapEncoder(String contents, Bundle extras, String type, String format, int dimension) {
        this.contents = contents;
        // valueOf throws IllegalArgumentException for a name that is not a BarcodeFormat constant,
        // such as "QR" instead of "QR_CODE", so a bad format fails here rather than when encoding.
        this.format = BarcodeFormat.valueOf(format);
        this.dimension = dimension;
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Non-ASCII SSIDs and passwords need UTF-8 in the code.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The size is only a request: the writer may return a larger matrix, so the bitmap takes
        // the matrix's own width and height. Contents that don't fit the format raise
        // WriterException.
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // Row-major buffer: cell (x, y) goes to y * width + x, which is the layout setPixels reads
        // with stride width. A 300 by 300 matrix takes 90000 ints.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // A new bitmap on every call; ARGB_8888 keeps the pure black and white exactly.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
