/*
 * A listener that gets a BaseToolArgs when the tool is set or cleared, and the PenProperties when
 * the default pen changes.
 */
package com.norletor.bindings.whiteboard;

import com.norletor.bindings.inkingoverlay.BaseToolArgs;
import com.norletor.bindings.whiteboard.tools.PenProperties;

/** Told when the workspace's tool changes. */
public interface IToolChangeEventListener {
    void OnToolChanged(BaseToolArgs toolArgs);
    void OnToolCleared(BaseToolArgs toolArgs);
    void OnDefaultPenPropertiesChanged(PenProperties penProps);
}
