package com.norletor.iq.touch;

/**
 * One pen tray slot's configuration: pen style, line thickness, line colour and LED colour.
 */
public class PenConfiguration {
    public int iPenStyles;
    public int iLineThickness;
    public int iLineColour;
    public int iLedColour;

    public PenConfiguration(com.norletor.iq.touch.i.PenConfiguration config) {
        iPenStyles = config.iPenStyle;
        iLineThickness = config.iLineThickness;
        iLineColour = config.iLineColour;
        iLedColour = config.iLedColour;
    }
}
