/*
 * Describes one annotation record: its id, placement (center, bounds, size, transforms, z-order),
 * appearance (opacity, flips, animation), locking, string properties, children and the image
 * resources it refers to. It extends RecordHandle, so each call acts on the engine pointer and
 * record version that handle carries, and clone is narrowed so a copy stays an
 * AnnotationRecordHandle.
 */
package com.norletor.bindings.cwbdocument;

import com.norletor.bindings.cwbdocument.animation.ObjectAnimation;
import com.norletor.bindings.smartgraphictypes.PointD;
import com.norletor.bindings.smartgraphictypes.RSTTransform;
import com.norletor.bindings.smartgraphictypes.RectD;
import com.norletor.bindings.smartgraphictypes.SizeD;
import com.norletor.bindings.smartgraphictypes.SparseTransform;
import com.norletor.bindings.smartgraphictypes.Transform;
import com.norletor.bindings.smartgraphictypes.Transform3F;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** An annotation record of the whiteboard engine. */
public interface AnnotationRecordHandle extends RecordHandle {
    @Override
    AnnotationRecordHandle clone();

    UUID getId();
    void setId(UUID value);

    ObjectAnimation getAnimation();
    void setAnimation(ObjectAnimation value);

    RectD getBounds();

    PointD getCenter();
    void setCenter(PointD value);

    List<AnnotationRecordHandle> getChildren();

    boolean getFlippedHorizontally();
    void setFlippedHorizontally(boolean value);
    boolean getFlippedVertically();
    void setFlippedVertically(boolean value);

    /**
     * Holds only the record's own image ids; ImageAnnotationRecordHelper treats an empty set as a
     * record with no image and returns -1 for its width and height.
     */
    Set<UUID> getImageResourceIds();

    boolean isInfiniteCloner();
    void setInfiniteCloner(boolean value);

    LockState getLockState();
    void setLockState(LockState value);

    float getOpacity();
    void setOpacity(float value);

    Map<String, String> getProperties();
    void setProperties(Map<String, String> value);
    String property(String key);
    void setProperty(String key, String value);

    SizeD getSize();

    Transform getTransform();
    Transform3F getTransform3F();
    SparseTransform getSparseTransform();
    RSTTransform getRstTransform();
    void setTransform(Transform value);

    double getZIndex();
    void setZIndex(double value);
    long getZIndexLong();
    void setZIndexLong(long value);

    /**
     * ImageAnnotationRecordHelper.setAllImageResourcesNull calls this to drop the ids of the
     * record and its children.
     */
    void resetAllImageResourceIds();

    void translate(PointD t);
    void translate(double tx, double ty);
}
