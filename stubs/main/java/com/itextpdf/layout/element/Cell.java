// Stand-in for the iText 7 class com.itextpdf.layout.element.Cell (iText is AGPL, not usable here); hands on to OpenPDF.
package com.itextpdf.layout.element;

import com.itextpdf.layout.property.TextAlignment;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;

/** A table cell, empty here, spanning rows and columns (0 counts as 1). */
public class Cell {
    private final int rowspan, colspan;
    private TextAlignment alignment;
    private Float padding;

    public Cell(int rowspan, int colspan) {
        this.rowspan = Math.max(1, rowspan);
        this.colspan = Math.max(1, colspan);
    }

    public Cell setTextAlignment(TextAlignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public Cell setPadding(float padding) {
        this.padding = padding;
        return this;
    }

    PdfPCell toOpenPdf() {
        PdfPCell cell = new PdfPCell(new Phrase(""));
        cell.setRowspan(rowspan);
        cell.setColspan(colspan);
        if (alignment != null) cell.setHorizontalAlignment(alignment.toOpenPdf());
        if (padding != null) cell.setPadding(padding);
        return cell;
    }
}
