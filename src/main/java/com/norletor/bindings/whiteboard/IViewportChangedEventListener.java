package com.norletor.bindings.whiteboard;

import com.norletor.bindings.smartgraphictypes.RectD;

public interface IViewportChangedEventListener {
    class Args {
        /** The change came from an echo of another participant, not from this user. */
        private final boolean doNotEcho;
        private final RectD viewportRect;

        public Args(boolean doNotEcho, RectD viewportRect) {
            this.doNotEcho = doNotEcho;
            this.viewportRect = viewportRect;
        }

        public boolean getDoNotEcho() { return doNotEcho; }
        public RectD getViewportRect() { return viewportRect; }
    }

    void onViewportPanZoomStart(Args args);
    void onViewportPanZoomEnd(Args args);
}
