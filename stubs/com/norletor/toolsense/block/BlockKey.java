// Part of the board's ToolSense block library (com.norletor.toolsense.block), which the project
// does not hold: the identity of one block (stamp) tool, by vendor, product, block id and, where
// known, serial number.
package com.norletor.toolsense.block;

import java.util.Objects;
import java.util.Optional;

public final class BlockKey {
    private final int vendorId;
    private final int toolProductId;
    private final int blockId;
    private final Optional<Long> serialNumber;

    public BlockKey(int vendorId, int toolProductId, int blockId, Optional<Long> serialNumber) {
        this.vendorId = vendorId;
        this.toolProductId = toolProductId;
        this.blockId = blockId;
        this.serialNumber = serialNumber;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getToolProductId() {
        return toolProductId;
    }

    public int getBlockId() {
        return blockId;
    }

    public Optional<Long> getSerialNumber() {
        return serialNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BlockKey)) {
            return false;
        }
        BlockKey other = (BlockKey) o;
        return vendorId == other.vendorId && toolProductId == other.toolProductId && blockId == other.blockId
                && serialNumber.equals(other.serialNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(vendorId, toolProductId, blockId, serialNumber);
    }

    @Override
    public String toString() {
        return "BlockKey{" + vendorId + "/" + toolProductId + "/" + blockId + serialNumber.map(sn -> "/" + sn).orElse("") + '}';
    }
}
