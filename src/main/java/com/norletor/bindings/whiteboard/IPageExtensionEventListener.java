/*
 * A listener for moving past the page boundaries and for the page being extended.
 */
package com.norletor.bindings.whiteboard;

public interface IPageExtensionEventListener {
    void OnPastBoundariesChangeBegin();
    void OnPastBoundariesProgressChanged(float progress);
    void OnPastBoundariesChangeEnd();
    void OnExtendPage();
}
