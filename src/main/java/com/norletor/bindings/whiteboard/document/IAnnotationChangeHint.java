package com.norletor.bindings.whiteboard.document;

import java.util.UUID;

public interface IAnnotationChangeHint {
    boolean isAdded();
    boolean isRemoved();
    boolean isModified();
    /** The annotation is a member of a group, not a top-level annotation of the page. */
    boolean isGroupMember();
    /** The id of the workspace or source whose action made the change. */
    UUID getOriginatorId();
}
