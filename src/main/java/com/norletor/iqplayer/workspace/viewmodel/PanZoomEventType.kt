package com.norletor.iqplayer.workspace.viewmodel

/**
 * Per the entry docs, one contact runs START, any INTERMEDIATE, then END.
 */
enum class PanZoomEventType {
    /**
     * Pointer went down and is now in contact with screen.
     */
    START,

    /**
     * Pointer that is already in contact with screen moved to the new position.
     */
    INTERMEDIATE,

    /**
     * Pointer that was in contact with screen went up and is no more in contact with screen.
     */
    END
}
