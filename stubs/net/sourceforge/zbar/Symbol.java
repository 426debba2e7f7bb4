/*
 * Stand-in for the ZBar Java binding's Symbol (net.sourceforge.zbar), written for this project.
 * One decoded barcode; NONE (0) stands for "all symbologies" in ImageScanner.setConfig.
 */
package net.sourceforge.zbar;

public final class Symbol {

    public static final int NONE = 0;
    /** ZBar's number for QR Code, the one symbology the stand-in can enable on its own. */
    static final int QRCODE = 64;

    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
