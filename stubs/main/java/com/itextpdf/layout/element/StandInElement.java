// Shared base of the stand-ins for the iText 7 layout elements (iText is AGPL, not usable here);
// the elements hand on to OpenPDF.
package com.itextpdf.layout.element;

/** Vertical margins common to the elements; each element turns itself into an OpenPDF element. */
public abstract class StandInElement<T extends StandInElement<T>> {
    protected float marginTop, marginBottom;

    public T setMarginTop(float value) {
        marginTop = value;
        return self();
    }

    public T setMarginBottom(float value) {
        marginBottom = value;
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    /** The element as OpenPDF lays it out, margins turned into spacing before and after. */
    public abstract com.lowagie.text.Element toOpenPdf();
}
