// Stand-in for the iText 7 class com.itextpdf.layout.property.TextAlignment (iText is AGPL, not usable here); hands on to OpenPDF.
package com.itextpdf.layout.property;

import com.lowagie.text.Element;

public enum TextAlignment {
    LEFT(Element.ALIGN_LEFT), CENTER(Element.ALIGN_CENTER), RIGHT(Element.ALIGN_RIGHT), JUSTIFIED(Element.ALIGN_JUSTIFIED);

    private final int openPdfAlignment;

    TextAlignment(int openPdfAlignment) {
        this.openPdfAlignment = openPdfAlignment;
    }

    /** The matching com.lowagie.text.Element.ALIGN_* value. */
    public int toOpenPdf() {
        return openPdfAlignment;
    }
}
