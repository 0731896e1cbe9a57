/*
 * Holds a text note's content and style (text, colours, font name and size) next to what Line
 * stores; plain getters and setters expose each field, and w() returns a copy carrying all five.
 */
package org.achartengine.model;

import android.graphics.Color;

/**
 * A text note on the chart. Both points stand on its anchor.
 */
public class LineAnnotation extends Line
{
    private static final long serialVersionUID = 1L;

    private String text = "";
    private int textColor = Color.WHITE;
    /**
     * ARGB with alpha 0x80 (128 of 255), so a roughly half-transparent black.
     */
    private int fillColor = 0x80000000;
    /** A key of the system font map. */
    private String fontName = "sans-serif";
    /** In dp. */
    private int fontSize = 14;

    public LineAnnotation()
    {
    }

    /** Background colour. */
    public int w0()
    {
        return fillColor;
    }

    public String x0()
    {
        return fontName;
    }

    public String y0()
    {
        return text;
    }

    /** Text colour. */
    public int z0()
    {
        return textColor;
    }

    public int A0()
    {
        return fontSize;
    }

    public void B0(int fillColor)
    {
        this.fillColor = fillColor;
    }

    public void C0(String fontName)
    {
        this.fontName = fontName;
    }

    public void D0(String text)
    {
        this.text = text;
    }

    public void E0(int textColor)
    {
        this.textColor = textColor;
    }

    public void F0(int fontSize)
    {
        this.fontSize = fontSize;
    }

    @Override
    public Line w()
    {
        // The cast throws ClassCastException unless z returns a LineAnnotation; the five fields
        // below are set after it.
        LineAnnotation copy = (LineAnnotation) z( new LineAnnotation() );
        copy.text = text;
        copy.textColor = textColor;
        copy.fillColor = fillColor;
        // Strings are immutable, so sharing them keeps the copy and the original independent.
        copy.fontName = fontName;
        copy.fontSize = fontSize;
        return copy;
    }
}
