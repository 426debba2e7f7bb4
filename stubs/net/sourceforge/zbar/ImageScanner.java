/*
 * Stand-in for the ZBar Java binding's ImageScanner (net.sourceforge.zbar), written for this project.
 * Instead of the native ZBar library it decodes with ZXing core: the Y800 frame becomes a
 * PlanarYUVLuminanceSource, binarized by HybridBinarizer and read by MultiFormatReader (several
 * symbols per frame through GenericMultipleBarcodeReader).
 * setConfig honours Config.ENABLE for Symbol.NONE (all symbologies) and for QR Code (64); other
 * settings (e.g. the densities) are accepted and ignored, since ZXing scans the whole frame.
 * scanImage returns the number of symbols found, 0 for none, -1 for an unusable image.
 */
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public final class ImageScanner {

    private boolean allEnabled = true;
    private boolean qrEnabled = true;
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    public void setConfig(int symbology, int config, int value) {
        if (config == Config.ENABLE) {
            boolean on = value != 0;
            if (symbology == Symbol.NONE) {
                allEnabled = on;
                qrEnabled = on;
            } else if (symbology == Symbol.QRCODE) {
                qrEnabled = on;
            }
        }
    }

    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<Symbol>();
        results = new SymbolSet(found);
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] data = image.getData();
        String format = image.getFormat();
        if (!"Y800".equals(format) && !"GREY".equals(format)) {
            return -1;
        }
        if (width <= 0 || height <= 0 || data == null || data.length < width * height) {
            return -1;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (!allEnabled && !qrEnabled) {
            return 0;
        }
        if (!allEnabled) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        } else if (!qrEnabled) {
            EnumSet<BarcodeFormat> formats = EnumSet.allOf(BarcodeFormat.class);
            formats.remove(BarcodeFormat.QR_CODE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        PlanarYUVLuminanceSource source =
                new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result[] decoded = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(bitmap, hints);
            for (Result r : decoded) {
                found.add(new Symbol(r.getText()));
            }
        } catch (ReaderException e) {
            // Nothing readable in this frame.
        }
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
