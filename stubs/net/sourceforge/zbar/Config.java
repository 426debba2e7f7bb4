/*
 * Stand-in for the ZBar Java binding's Config (net.sourceforge.zbar), written for this project.
 * The configuration keys the app passes to ImageScanner.setConfig.
 */
package net.sourceforge.zbar;

public final class Config {

    public static final int ENABLE = 0;
    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;

    private Config() {
    }
}
