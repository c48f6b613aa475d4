package com.norletor.commondynamiccontentlib.viewmodels

/**
 * What the widgets panel shows: the board's or the user's own widgets, the sign-in prompt, or the
 * online widgets.
 */
enum class EPanelInteractionMode(val isBoardInteraction: Boolean) {
    BOARD_WIDGETS(true),
    BOARD_PROMPT_LOGIN(true),
    USER_WIDGETS(false),
    ALL_ONLINE_WIDGETS(false)
}
