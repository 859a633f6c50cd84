// Stand-in for the iText 7 class com.itextpdf.layout.element.Paragraph (iText is AGPL, not usable here); hands on to OpenPDF.
package com.itextpdf.layout.element;

import com.lowagie.text.Font;

public class Paragraph extends StandInElement<Paragraph> {
    private final String text;
    private boolean italic;

    public Paragraph(String text) {
        this.text = text;
    }

    public Paragraph setItalic() {
        italic = true;
        return this;
    }

    @Override
    public com.lowagie.text.Paragraph toOpenPdf() {
        com.lowagie.text.Paragraph paragraph = new com.lowagie.text.Paragraph(text,
                new Font(Font.HELVETICA, 12, italic ? Font.ITALIC : Font.NORMAL));
        paragraph.setSpacingBefore(marginTop);
        paragraph.setSpacingAfter(marginBottom);
        return paragraph;
    }
}
