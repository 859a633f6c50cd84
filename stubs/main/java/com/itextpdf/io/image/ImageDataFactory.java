// Stand-in for the iText 7 class com.itextpdf.io.image.ImageDataFactory (iText is AGPL, not usable here); hands on to OpenPDF.
package com.itextpdf.io.image;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class ImageDataFactory {
    private ImageDataFactory() {}

    /** Reads a PNG, JPEG, GIF, BMP or TIFF image from its bytes. */
    public static ImageData create(byte[] bytes) {
        try {
            return new ImageData(com.lowagie.text.Image.getInstance(bytes));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
