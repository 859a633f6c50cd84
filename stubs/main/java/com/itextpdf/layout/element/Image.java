// Stand-in for the iText 7 class com.itextpdf.layout.element.Image (iText is AGPL, not usable here); hands on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;
import com.lowagie.text.Chunk;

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

    /** OpenPDF ignores an image's own spacing, so the image goes in a paragraph of its height that has the margins. */
    @Override
    public com.lowagie.text.Paragraph toOpenPdf() {
        com.lowagie.text.Image image = data.toOpenPdf();
        if (width > 0) image.scaleAbsoluteWidth(width);
        if (height > 0) image.scaleAbsoluteHeight(height);
        com.lowagie.text.Paragraph paragraph = new com.lowagie.text.Paragraph(new Chunk(image, 0, 0, true));
        paragraph.setSpacingBefore(marginTop);
        paragraph.setSpacingAfter(marginBottom);
        return paragraph;
    }
}
