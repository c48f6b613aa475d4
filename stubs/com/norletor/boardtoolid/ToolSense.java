// A stand-in for the board's tool-id library (com.norletor.boardtoolid), which can't be had here:
// a ToolSense tool's identity and its raw data blob.
package com.norletor.boardtoolid;

public class ToolSense {
    private int vendorId;
    private int productId;
    private byte[] blob;

    public void init(int vendorId, int productId, byte[] blob) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.blob = blob;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public byte[] getBlob() {
        return blob;
    }
}
