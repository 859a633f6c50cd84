// Stand-in for the iText 7 class com.itextpdf.layout.Document (iText is AGPL, not usable here); hands on to OpenPDF.
package com.itextpdf.layout;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.StandInElement;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/** An A4 document; it is opened at the first add, so margins set before that apply to page one. */
public class Document {
    private final com.lowagie.text.Document document = new com.lowagie.text.Document(PageSize.A4);
    private final OutputStream outputStream;

    public Document(PdfDocument pdfDocument) {
        outputStream = pdfDocument.getWriter().getOutputStream();
        PdfWriter.getInstance(document, outputStream);
    }

    public void setMargins(float top, float right, float bottom, float left) {
        document.setMargins(left, right, top, bottom);
    }

    public Document add(StandInElement<?> element) {
        if (!document.isOpen()) document.open();
        document.add(element.toOpenPdf());
        return this;
    }

    /** Finishes the PDF and closes the stream. */
    public void close() {
        document.close();
        try {
            outputStream.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
