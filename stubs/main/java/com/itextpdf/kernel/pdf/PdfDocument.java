// Stand-in for the iText 7 class com.itextpdf.kernel.pdf.PdfDocument (iText is AGPL, not usable here); hands on to OpenPDF.
package com.itextpdf.kernel.pdf;

/** A PDF to be written through the given writer. */
public class PdfDocument {
    private final PdfWriter writer;

    public PdfDocument(PdfWriter writer) {
        this.writer = writer;
    }

    public PdfWriter getWriter() {
        return writer;
    }
}
