package com.norletor.iq.touch;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/** Represents additional pen identification data. */
@SuppressWarnings("WeakerAccess")
public final class iQToolIDData implements Parcelable {

    private iQToolIDData(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Fields are written in a fixed order that readFromParcel must mirror: six ints, the serial as
     * a long, then the blob (a null blob is written as a null array).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(miTrackingID);
        dest.writeInt(miPointerID);
        dest.writeInt(miVID);
        dest.writeInt(miPID);
        dest.writeInt(miToolTypeExtended);
        dest.writeInt(miPreferredColor);
        dest.writeLong(mlSerialNum);
        dest.writeByteArray(muiBlobArray);
    }

    /**
     * Reads back in the same order writeToParcel used. The blob is read into a newly created
     * array. If that read throws for any reason, the blob becomes null and
     * the fields already read keep their values.
     */
    public void readFromParcel(Parcel in){
        miTrackingID=in.readInt();
        miPointerID=in.readInt();
        miVID=in.readInt();
        miPID=in.readInt();
        miToolTypeExtended =in.readInt();
        miPreferredColor =in.readInt();
        mlSerialNum=in.readLong();
        try{
            muiBlobArray = in.createByteArray();
        }catch (Exception e){
            muiBlobArray=null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel uses CREATOR to rebuild single objects and typed arrays. The private Parcel
     * constructor starts with every field at its Java default before reading.
     */
    public static final Creator<iQToolIDData> CREATOR = new Creator<iQToolIDData>() {
        @Override
        public iQToolIDData createFromParcel(Parcel in) {
            return new iQToolIDData(in);
        }

        @Override
        public iQToolIDData[] newArray(int size) {
            return new iQToolIDData[size];
        }
    };

    /**
     * Every numeric field starts at INVALID_VALUE (-1). The serial number widens it to -1L, and
     * the blob starts as null.
     */
    public iQToolIDData() {
        miTrackingID =INVALID_VALUE;
        miPointerID=INVALID_VALUE;
        miVID=INVALID_VALUE;
        miPID=INVALID_VALUE;
        miToolTypeExtended =INVALID_VALUE;
        miPreferredColor =INVALID_VALUE;
        mlSerialNum=INVALID_VALUE;
        muiBlobArray = null;
    }

    /**
     * Creates a new iQToolIDData object.
     *
     * @param iTrackingID       Tool Pointer Tracking Id
     * @param iPointerID        The pointer ID associated with this pen
     * @param iVID              Tool Vendor ID
     * @param iPID              Tool Product ID
     * @param iToolTypeExtended Extended tool type
     * @param iPreferredColor   The preferred color associated with this tool
     * @param lSerialNum        Pen Serial Number
     */
    @Deprecated
    public iQToolIDData(int iTrackingID, int iPointerID, int iVID, int iPID, int iToolTypeExtended, int iPreferredColor, long lSerialNum) {
        miTrackingID = iTrackingID;
        miPointerID = iPointerID;
        miVID = iVID;
        miPID = iPID;
        miToolTypeExtended = iToolTypeExtended;
        miPreferredColor = iPreferredColor;
        mlSerialNum = lSerialNum;
        muiBlobArray = null;

    }

    /**
     * The blob is copied, so later changes to idData.blobArray do not reach this object. A null
     * blob stays null.
     */
    iQToolIDData(com.norletor.iq.touch.i.iQToolIDData idData) {
        miTrackingID = idData.trackingID;
        miPointerID = idData.pointerID;
        miVID = idData.vendorID;
        miPID = idData.productID;
        miToolTypeExtended = idData.toolTypeExtended;
        miPreferredColor = idData.preferredColor;
        mlSerialNum = idData.serialNumber;
        muiBlobArray = null;
        if (idData.blobArray != null) {
            muiBlobArray = Arrays.copyOf(idData.blobArray, idData.blobArray.length);
        }
    }

    /**
     * Creates a new iQToolIDData object.
     *
     * @param iTrackingID       Tool Pointer Tracking Id
     * @param iPointerID        The pointer ID associated with this pen
     * @param iVID              Tool Vendor ID
     * @param iPID              Tool Product ID
     * @param iToolTypeExtended Extended tool type
     * @param iPreferredColor   The preferred color associated with this tool
     * @param lSerialNum        Pen Serial Number
     * @param iBlobArray        Pen Blob Array
     */
    public iQToolIDData(int iTrackingID, int iPointerID, int iVID, int iPID, int iToolTypeExtended, int iPreferredColor, long lSerialNum, byte[] iBlobArray) {
        // The caller's blob is copied rather than kept, so changing iBlobArray afterwards does not
        // alter this object. Null stays null.
        miTrackingID = iTrackingID;
        miPointerID = iPointerID;
        miVID = iVID;
        miPID = iPID;
        miToolTypeExtended = iToolTypeExtended;
        miPreferredColor = iPreferredColor;
        mlSerialNum = lSerialNum;
        muiBlobArray = null;
        if (iBlobArray != null) {
            muiBlobArray = Arrays.copyOf(iBlobArray, iBlobArray.length);
        }
    }

    /**
     * Tool Pointer Tracking Id.
     */
    private int miTrackingID;

    /**
     * The pointer ID associated with this pen.
     */
    public int miPointerID;

    /**
     * Tool Vendor ID.
     */
    public int miVID;

    /**
     * Tool Product ID.
     */
    public int miPID;

    /**
     * Extended tool type.
     */
    public int miToolTypeExtended;

    /**
     * The preferred color associated with this tool.
     */
    public int miPreferredColor;

    /**
     * Pen Serial Number.
     */
    public long mlSerialNum;

    /**
     * Pen Blob Array.
     */
    public byte[] muiBlobArray;

    /**
     * Marks a field that has not been set; used by the no-argument constructor.
     */
    public static final int INVALID_VALUE = -1;
    public static final int MAX_TOUCH_SLOTS = 16;
}
