/*
 * Loads card details and renders card content as a barcode Bitmap with ZXing. setBarcodeFont sizes
 * the image from the screen and turns the stored type string into a BarcodeFormat, encodeAsBitmap
 * encodes and paints the module matrix pixel by pixel, and guessAppropriateEncoding chooses the
 * character set hint.
 */
package com.prirolin.uihelper;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.prirolin.dbhelper.PzDBHelper;
import com.prirolin.model.Card;
import com.prirolin.utils.Common;

import java.util.EnumMap;
import java.util.Map;

public class BarcodeViewUIHelper {

    PzDBHelper dbHelper;
    Context context;

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    public BarcodeViewUIHelper(Context context){
        dbHelper = new PzDBHelper(context);
        this.context = context;
    }


    public Card getCardInfo(int cardId) {
        return dbHelper.getCardDetailById(cardId);
    }

    /**
     * Returns null when encoding fails or when type is not exactly the name of a BarcodeFormat
     * constant, since valueOf then throws IllegalArgumentException. The target is four fifths of
     * the screen width by one fifth of its height: a 1080 by 1920 screen asks for 864 by 384.
     */
    public Bitmap setBarcodeFont(Context context, String content, String type) {

        try {
            return encodeAsBitmap(content, BarcodeFormat.valueOf(type),
                    (Common.getScreenSize(context).getWidth() / 5) * 4, Common.getScreenSize(context).getHeight() / 5);

        } catch (WriterException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException illegalArgumentException) {
            illegalArgumentException.printStackTrace();
        }
        return null;
    }

    public Bitmap encodeAsBitmap(String contents, BarcodeFormat format,
                                        int desiredWidth, int desiredHeight) throws WriterException {
        if (contents == null) {
            return null;
        }
        // With no hints ZXing uses its default character set; a hint is added only when some
        // character needs UTF-8.
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contents, format, desiredWidth,
                    desiredHeight, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        // The matrix size can differ from the requested one, so the pixel array follows the
        // encoded width and height, with each row starting at y * width.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
    /**
     * Any char above 0xFF selects UTF-8: "é" (0xE9) leaves no hint, while "€" (0x20AC) returns
     * UTF-8.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
