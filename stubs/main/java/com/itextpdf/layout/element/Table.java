// Stand-in for the iText 7 class com.itextpdf.layout.element.Table (iText is AGPL, not usable here); hands on to OpenPDF.
package com.itextpdf.layout.element;

import com.lowagie.text.pdf.PdfPTable;

public class Table extends StandInElement<Table> {
    private final PdfPTable table;

    /** One column per width; all zero widths give equal columns. */
    public Table(float[] columnWidths) {
        boolean given = false;
        for (float w : columnWidths) given |= w > 0;
        table = given ? new PdfPTable(columnWidths) : new PdfPTable(columnWidths.length);
    }

    public Table useAllAvailableWidth() {
        table.setWidthPercentage(100f);
        return this;
    }

    public Table addCell(Cell cell) {
        table.addCell(cell.toOpenPdf());
        return this;
    }

    public Table addCell(String content) {
        table.addCell(content);
        return this;
    }

    @Override
    public PdfPTable toOpenPdf() {
        table.setSpacingBefore(marginTop);
        table.setSpacingAfter(marginBottom);
        return table;
    }
}
