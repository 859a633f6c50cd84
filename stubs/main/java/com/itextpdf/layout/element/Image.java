// Stand-in for the iText 7 class com.itextpdf.layout.element.Image (iText is AGPL, not usable here); hands on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;

public class Image extends StandInElement<Image> {
    private final ImageData data;
    private float width, height;

    public Image(ImageData data) {
        this.data = data;
    }

    public Image setWidth(float width) {
        this.width = width;
        return this;
    }

    public Image setHeight(float height) {
        this.height = height;
        return this;
    }

    @Override
    public com.lowagie.text.Image toOpenPdf() {
        com.lowagie.text.Image image = data.toOpenPdf();
        if (width > 0) image.scaleAbsoluteWidth(width);
        if (height > 0) image.scaleAbsoluteHeight(height);
        image.setSpacingBefore(marginTop);
        image.setSpacingAfter(marginBottom);
        return image;
    }
}
