/*
 * Holds a reference to an image by identifier, along with its width, height, fill style and a flag
 * for BGRA pixel order. makeCopy duplicates it through the copy constructor.
 */
package com.norletor.bindings.cwbdocument;

public class ImageBrush implements Brush {
	String _identifier;
	float _width;
	float _height;
	ImageFillStyle _fillStyle;
	/**
	 * This is boxed, so the five-argument constructor can store null, and isBGRAFormat then
	 * returns null.
	 */
	Boolean _BGRAFormat;

    public ImageBrush(String internalIdentifier, float width, float height, ImageFillStyle fillStyle)
    {
    	this( internalIdentifier, width, height, fillStyle, false);
    }

    public ImageBrush(String internalIdentifier, float width, float height, ImageFillStyle fillStyle, Boolean inputIsBGRA)
    {
        _identifier = internalIdentifier;
        _width = width;
        _height = height;
        _fillStyle = fillStyle;
        _BGRAFormat = inputIsBGRA;
    }
    public ImageBrush( ImageBrush obj )
    {
        // The copy is made field by field, so it shares the same identifier string and fill style
        // object as the source.
        _identifier = obj._identifier;
        _width = obj._width;
        _height = obj._height;
        _fillStyle = obj._fillStyle;
        _BGRAFormat = obj._BGRAFormat;
    }
	public String identifier()
	{
		return _identifier;
	}
    public float width()
    {
        return _width;
    }
    public float height()
    {
        return _height;
    }
    public ImageFillStyle fillStyle()
    {
        return _fillStyle;
    }
    public Boolean isBGRAFormat()
    {
        return _BGRAFormat;
    }

    @Override
    public Brush makeCopy()
    {
    	return new ImageBrush(this);
    }
}
