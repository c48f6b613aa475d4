package com.norletor.bindings.cwbdocument;

public class LineStyle {
	DashStyle _dash_style;
	LineCap _start_cap;
	LineCap _end_cap;

    // ------------------------------------------------------------------------------------------
    //
    // LineStyle
    //
    // Stores line options (linecap type, dash style)
    //
    //
    // ------------------------------------------------------------------------------------------
    public LineStyle()
    {
    	_dash_style = DashStyle.Solid;
        // The default is a solid line with no caps at either end.
        _end_cap = _start_cap = LineCap.None;
    }

    /**
     * Later setter calls on the copy reassign only the copy's fields and leave the source
     * unchanged.
     */
    public LineStyle(LineStyle obj)
    {
    	_dash_style = obj._dash_style;
    	_start_cap = obj._start_cap;
    	_end_cap = obj._end_cap;
    }

    /** Returns a reference to itself to allow chaining
     */
    public LineStyle setStartCap(LineCap inputStartCap)
    {
        _start_cap = inputStartCap;
        return this;
    }

    /** Returns a reference to itself to allow chaining
     */
    public LineStyle setEndCap(LineCap inputEndCap)
    {
        _end_cap = inputEndCap;
        return this;
    }

    /** Returns a reference to itself to allow chaining
     */
    public LineStyle setDashStyle(DashStyle dashStyle)
    {
        _dash_style = dashStyle;
        return this;
    }
    public DashStyle dashStyle()
    {
        return _dash_style;
    }

    public LineCap startCap()
    {
        return _start_cap;
    }

    public LineCap endCap()
    {
        return _end_cap;
    }
}
