package com.norletor.iq.inkaccelerator.i.IUniqueCanvasArgs;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.norletor.iq.inkaccelerator.i.IResourceRecycler;

public class DrawBitmapArgs implements android.os.Parcelable {
    public Point leftTopPosition_Screen;
    public Bitmap bitmap;
    public IResourceRecycler bitmapRecycler;
    public Rect dirtyRect_Screen;

    /**
     * Layout: a total-size int, then the fields in declaration order. Each nullable object is
     * preceded by a 1/0 presence flag.
     */
    @Override public final void writeToParcel(android.os.Parcel _aidl_parcel, int _aidl_flag) {
        // Cache the original position (for filling out _aidl_parcelSize below).
        int _aidl_startPos = _aidl_parcel.dataPosition();

        // Write placeholder (we'll go back and fill in the struct size after we know it).
        _aidl_parcel.writeInt(0);
        {
	      	if ((leftTopPosition_Screen!=null)) {
	       		_aidl_parcel.writeInt(1);
	        	leftTopPosition_Screen.writeToParcel(_aidl_parcel, 0);
	      	}
	      	else {
				_aidl_parcel.writeInt(0);
			}
	    }
	    {
	      	if ((bitmap!=null)) {
				_aidl_parcel.writeInt(1);
		        bitmap.writeToParcel(_aidl_parcel, 0);
			}
			else {
				_aidl_parcel.writeInt(0);
			}
		}
		{
			// The binder has no presence flag; null is written as a null binder.
			_aidl_parcel.writeStrongBinder((((bitmapRecycler!=null))?(bitmapRecycler.asBinder()):(null)));
		}
		{
			if ((dirtyRect_Screen!=null)) {
		  		_aidl_parcel.writeInt(1);
		        dirtyRect_Screen.writeToParcel(_aidl_parcel, 0);
		  	}
			else {
				_aidl_parcel.writeInt(0);
			}
		}

        // Go back and write size.
        int _aidl_endPos = _aidl_parcel.dataPosition();
        _aidl_parcel.setDataPosition(_aidl_startPos);
        // The size includes the 4-byte size int itself. For example, start 100 and end 160 gives
        // 60.
        _aidl_parcel.writeInt(_aidl_endPos - _aidl_startPos);
        _aidl_parcel.setDataPosition(_aidl_endPos);
    }
    public final void readFromParcel(android.os.Parcel _aidl_parcel) {
      // Check the struct size to determine what data is actually available.
      int _aidl_startPos = _aidl_parcel.dataPosition();
      int _aidl_parcelableSize = _aidl_parcel.readInt();
      // A negative size leaves every field unchanged.
      if (_aidl_parcelableSize < 0) {
        return;
      }
      try {

        // The loop runs once, so break can stop after any field. Data from a shorter writer leaves
        // the later fields at their current values.
        do {
          {
            Integer _temp;
            _temp = _aidl_parcel.readInt();
            if (_temp != 0) {
              this.leftTopPosition_Screen = android.graphics.Point.CREATOR.createFromParcel(_aidl_parcel);
            } else {
              this.leftTopPosition_Screen = null;
            }
          }
          // If the sent Parcelable is larger then what we currently know about,
          // we must still be able to read it (in the case that we changed the struct and
          // all sides of the interface have not been updated yet) so we need to obey the
          // size and skip what we don't know about.
          if ((_aidl_parcel.dataPosition()-_aidl_startPos) >= _aidl_parcelableSize) break;
          {
            Integer _temp;
            _temp = _aidl_parcel.readInt();
            if (_temp != 0) {
          	  this.bitmap = android.graphics.Bitmap.CREATOR.createFromParcel(_aidl_parcel);
            } else {
              this.bitmap = null;
            }
          }
          if ((_aidl_parcel.dataPosition()-_aidl_startPos) >= _aidl_parcelableSize) break;
          this.bitmapRecycler = IResourceRecycler.Stub.asInterface(_aidl_parcel.readStrongBinder());
          if ((_aidl_parcel.dataPosition()-_aidl_startPos) >= _aidl_parcelableSize) break;
          {
            Integer _temp;
            _temp = _aidl_parcel.readInt();
            if (_temp != 0) {
          	  this.dirtyRect_Screen = android.graphics.Rect.CREATOR.createFromParcel(_aidl_parcel);
            } else {
              this.dirtyRect_Screen = null;
            }
          }
          if ((_aidl_parcel.dataPosition()-_aidl_startPos) >= _aidl_parcelableSize) break;
        } while(false);
      }
      // Skip the rest of the Parcelable if we didn't read it all.
      finally {
        // Always moves to the end of the written struct, skipping fields this reader does not
        // know, even if a read threw.
        _aidl_parcel.setDataPosition(_aidl_startPos + _aidl_parcelableSize);
      }
    }

    @Override public int describeContents() {
        return 0;
    }
  	public static final android.os.Parcelable.Creator<DrawBitmapArgs> CREATOR = new android.os.Parcelable.Creator<DrawBitmapArgs>() {
    	@Override public DrawBitmapArgs createFromParcel(android.os.Parcel _aidl_parcel) {
      		DrawBitmapArgs _aidl_out = new DrawBitmapArgs();
      		_aidl_out.readFromParcel(_aidl_parcel);
      		return _aidl_out;
    	}
		@Override public DrawBitmapArgs[] newArray(int _aidl_size) {
        	return new DrawBitmapArgs[_aidl_size];
        }
    };
}
