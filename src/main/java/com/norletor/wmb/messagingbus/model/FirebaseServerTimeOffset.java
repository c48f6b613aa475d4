/*
 * Immutable pair of a server time offset and an estimated server time in milliseconds; the
 * constructor takes the offset first, the reverse of the field order.
 */
package com.norletor.wmb.messagingbus.model;

public class FirebaseServerTimeOffset {

    private Long estimatedServerTimeMs;
    private Long offset;

    public FirebaseServerTimeOffset(Long offset, Long estimatedServerTimeMs) {
        this.estimatedServerTimeMs = estimatedServerTimeMs;
        this.offset = offset;
    }

    public Long getEstimatedServerTimeMs() {
        return estimatedServerTimeMs;
    }

    public Long getOffset() {
        return offset;
    }
}
