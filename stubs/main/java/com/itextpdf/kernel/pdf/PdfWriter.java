// Stand-in for the iText 7 class com.itextpdf.kernel.pdf.PdfWriter (iText is AGPL, not usable here); hands on to OpenPDF.
package com.itextpdf.kernel.pdf;

import java.io.OutputStream;

/** Where the PDF goes; OpenPDF's writer is attached to this stream when the Document is made. */
public class PdfWriter {
    private final OutputStream outputStream;

    public PdfWriter(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }
}
