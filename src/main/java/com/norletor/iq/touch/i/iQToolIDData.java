package com.norletor.iq.touch.i;

/**
 * A tool's identity data as the touch service sends it.
 */
public class iQToolIDData {
    public int trackingID;
    public int pointerID;
    public int vendorID;
    public int productID;
    public int toolTypeExtended;
    public int preferredColor;
    public long serialNumber;
    public byte[] blobArray;
}
