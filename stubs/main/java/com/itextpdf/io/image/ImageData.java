// Stand-in for the iText 7 class com.itextpdf.io.image.ImageData (iText is AGPL, not usable here); hands on to OpenPDF.
package com.itextpdf.io.image;

/** Decoded image bytes, held as an OpenPDF image. */
public class ImageData {
    private final com.lowagie.text.Image image;

    ImageData(com.lowagie.text.Image image) {
        this.image = image;
    }

    /** A fresh copy, so that scaling one use does not change another. */
    public com.lowagie.text.Image toOpenPdf() {
        return com.lowagie.text.Image.getInstance(image);
    }
}
