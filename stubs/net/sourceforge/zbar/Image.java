/*
 * Stand-in for the ZBar Java binding's Image (net.sourceforge.zbar), written for this project.
 * A frame to scan: width, height, a fourcc format ("Y800" = 8-bit grey, one byte per pixel,
 * row by row) and its bytes. Extra bytes after width*height (e.g. NV21 chroma) are ignored.
 */
package net.sourceforge.zbar;

public final class Image {

    private final int width;
    private final int height;
    private final String format;
    private byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    String getFormat() {
        return format;
    }

    byte[] getData() {
        return data;
    }
}
