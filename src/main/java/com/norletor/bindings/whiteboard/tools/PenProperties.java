package com.norletor.bindings.whiteboard.tools;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletor.bindings.cwbdocument.HighlighterType;
import com.norletor.bindings.smartgraphictypes.ColorConversion;
import com.norletor.bindings.smartgraphictypes.ColorF;

/**
 * The PenProperties class associates the color and thickness attributes with the pen. To set color
 * and thickness alongside other properties, this class provides several overloaded constructors.
 * Use the methods provided by the PenProperties class to determine the color, thickness, and
 * red/green/blue/alpha (RGBA) values applied to pen properties.
 */
public class PenProperties implements ToolProperties, Parcelable {

    public static final int REGULAR_PEN = 0;
    public static final int CALLIGRAPHIC_PEN = 1;
    public static final int REGULAR_BEHAVIOUR = 0;
    public static final int TEXT_RECOGNITION_BEHAVIOUR = 1;

    /**
     * This alpha is paired with the highlighter's opaque color to build the float color. 0x80 is
     * 128 of 255.
     */
    public static int DEFAULT_HIGHLIGHTER_OPACITY = 0x80;
    public static float DEFAULT_HIGHLIGHTER_WIDTH = 30.0f;

    private int _color = 0xFF000000;
    private float _thickness = 6.0f;
    HighlighterType _highlighterType = HighlighterType.None;

    private int _penType;
    private int _penBehaviour;
    /**
     * This is derived from the color or the highlighter type, and equals and hashCode leave it
     * out.
     */
    private ColorF _cf;

    public PenProperties() {
        _cf = ColorConversion.parseColorToFloats(0xff000000);
    }

    /**
     * Constructor
     */
    public PenProperties(int penType, int penBehaviour, int color, float thickness) {
        _penType = REGULAR_PEN;
        // An out-of-range penType falls back to REGULAR_PEN.
        if (penType >= REGULAR_PEN && penType <= CALLIGRAPHIC_PEN) {
            _penType = penType;
        }
        // REGULAR_PEN has the same value, 0, as REGULAR_BEHAVIOUR, so an out-of-range behaviour
        // becomes regular behaviour.
        _penBehaviour = REGULAR_PEN;
        if (penBehaviour >= REGULAR_BEHAVIOUR && penBehaviour <= TEXT_RECOGNITION_BEHAVIOUR) {
            _penBehaviour = penBehaviour;
        }
        _color = color;
        _thickness = thickness;
        _cf = ColorConversion.parseColorToFloats(color);
    }

    /**
     * The read order must match writeToParcel: type, color, thickness, highlighter, behaviour.
     * Behaviour comes last so parcels that lack it can still be read.
     */
    protected PenProperties(Parcel in) {
        _penType = in.readInt();
        _color = in.readInt();
        _thickness = in.readFloat();
        _highlighterType = HighlighterType.parseInt(in.readInt());
        if(_highlighterType == HighlighterType.None)
        {
            _cf = ColorConversion.parseColorToFloats(_color );
        } else {
            // For a highlighter, the float color comes from the highlighter type, not from the
            // parcelled color.
            _cf = ColorConversion.parseColorToFloats(_highlighterType.getOpaqueColor(), DEFAULT_HIGHLIGHTER_OPACITY);
        }
        // The pen behaviour may be missing from the parcel
        if(in.dataAvail() > 0 ) {
            _penBehaviour = in.readInt();
        } else {
            _penBehaviour = REGULAR_BEHAVIOUR;
        }
    }

    /**
     * Constructor with the highlighter mode.
     */
    public PenProperties(HighlighterType highlighterType, float thickness) {
        this._penType = REGULAR_PEN;
        this._penBehaviour = REGULAR_BEHAVIOUR;
        // _color keeps its 0xFF000000 default here, so getColor returns black while getRed through
        // getAlpha return the highlighter's color.
        this._highlighterType = highlighterType;
        this._thickness = thickness;
        _cf = ColorConversion.parseColorToFloats(highlighterType.getOpaqueColor(), DEFAULT_HIGHLIGHTER_OPACITY);
    }

    public PenProperties(int penType, int color, float thickness) {
        this(penType, REGULAR_BEHAVIOUR, color, thickness);
    }

    public PenProperties(HighlighterType highlighterType) {
        this(highlighterType, DEFAULT_HIGHLIGHTER_WIDTH);
    }

    /**
     * @return The pen type attribute.
     */
    public int getPenType() {
        return _penType;
    }

    /**
     * @return The pen behaviour attribute.
     */
    public int getPenBehaviour() {
        return _penBehaviour;
    }

    public HighlighterType getHighlighterType() {
        return _highlighterType;
    }

    /**
     * 6 digit Hex color along with alpha transparency in the form of 0xAARRGGBB
     *
     * @return The pen color attribute.
     */
    public int getColor() {
        return _color;
    }

    /**
     * @return The red value of the RGBA quadruplet.
     */
    public float getRed() {
        return _cf.red;
    }

    /**
     * @return The green value of the RGBA quadruplet.
     */
    public float getGreen() {
        return _cf.green;
    }

    /**
     * @return The blue value of the RGBA quadruplet.
     */
    public float getBlue() {
        return _cf.blue;
    }

    /**
     * @return The alpha value of the RGBA quadruplet.
     */
    public float getAlpha() {
        return _cf.alpha;
    }

    /**
     * @return The pen thickness.
     */
    public float getThickness() {
        return _thickness;
    }

    @Override
    public String toString() {
        return String.format("PenProperties{penType=%d, penBehaviour=%d, color=|%#x|, thickness=%f, highlighterType=%s",
                this._penType, this._penBehaviour, this._color, this._thickness, _highlighterType.toString());
    }

    @Override
    public int hashCode() {
        int result = 7;
        // This is a standard 31-multiplier combine over the same fields that equals compares.
        // Thickness is hashed through Float.hashCode.
        result = 31 * result + _penType;
        result = 31 * result + _penBehaviour;
        result = 31 * result + _color;
        result = 31 * result + Float.valueOf(_thickness).hashCode();
        result = 31 * result + _highlighterType.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        PenProperties pp = (PenProperties) obj;
        if (this._penType != pp._penType) {
            return false;
        }
        if (this._penBehaviour != pp._penBehaviour) {
            return false;
        }
        if (this._color != pp._color) {
            return false;
        }
        if (this._thickness != pp._thickness) {
            return false;
        }
        // Enum constants are compared by identity.
        if (this._highlighterType != pp._highlighterType) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order must be mirrored in the Parcel constructor. Behaviour must stay
        // last for the dataAvail check there.
        dest.writeInt(_penType);
        dest.writeInt(_color);
        dest.writeFloat(_thickness);
        dest.writeInt(_highlighterType.getValue());
        dest.writeInt(_penBehaviour);
    }

    public static final Creator<PenProperties> CREATOR = new Creator<PenProperties>() {
        @Override
        public PenProperties createFromParcel(Parcel in) {
            return new PenProperties(in);
        }

        @Override
        public PenProperties[] newArray(int size) {
            return new PenProperties[size];
        }
    };
}
