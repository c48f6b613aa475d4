// A stand-in for the board's tool-id library (com.norletor.boardtoolid), which can't be had here:
// a block (stamp) tool's identity.
package com.norletor.boardtoolid;

public class DarwinStamp {
    private final int vendorId;
    private final int productId;
    private final long toolSerialNumber;

    public DarwinStamp(int vendorId, int productId, long toolSerialNumber) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.toolSerialNumber = toolSerialNumber;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public long getToolSerialNumber() {
        return toolSerialNumber;
    }
}
