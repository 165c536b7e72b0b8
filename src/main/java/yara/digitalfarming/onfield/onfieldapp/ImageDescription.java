/*
 * Holds an image's pixel-matrix size, dimensions and extension, and builds a binary PPM (P6)
 * header "P6\nwidth height\n65535\n"; a maximum of 65535 means two bytes per sample follow the
 * header.
 */
package yara.digitalfarming.onfield.onfieldapp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ImageDescription {
    public final int sizePixelMatrix;
    public final int width;
    public final int height;
    public final String extension;

    public ImageDescription(int size, int width, int height, String extension) {
        this.sizePixelMatrix = size;
        this.width = width;
        this.height = height;
        this.extension = extension;
    }

    /**
     * Square size label from sizePixelMatrix: 256 gives "256x256".
     */
    public String getSize() {
        return String.format("%dx%d",sizePixelMatrix, sizePixelMatrix);
    }

    public byte[] getHeader() {
        ArrayList<Byte> bytes = new ArrayList<>();
        bytes.add((byte)'P');
        bytes.add((byte)'6');
        bytes.add((byte)'\n');
        bytes.addAll(getAsciiFromInt(this.width));
        bytes.add((byte)' ');
        bytes.addAll(getAsciiFromInt(this.height));
        bytes.add((byte)'\n');
        bytes.addAll(getAsciiFromInt(65535)); // 16 bpp
        bytes.add((byte)'\n');
        byte[] result = new byte[bytes.size()];
        for (int i=0; i<bytes.size(); i++) {
            result[i] = bytes.get(i);
        }
        return result;
    }

    /**
     * Yields decimal digits most significant first, because push adds at the front: 640 becomes
     * '6','4','0'. Zero or negative values give no digits.
     */
    private List<Byte> getAsciiFromInt(int value) {
        LinkedList<Byte> ascii = new LinkedList<>();
        while (value > 0) {
            ascii.push((byte)((value % 10) + '0'));
            value /= 10;
        }
        return ascii;
    }
}
