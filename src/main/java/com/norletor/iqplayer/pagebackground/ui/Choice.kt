/*
 * Maps each page background a user can choose to the resource shown as its preview and to a
 * ChoiceContent saying what choosing it displays. Entries are plain colors, a color picker, or
 * patterned images, and each one carries its PageBackground value directly, so a selected Choice
 * gives both the value to apply and what to draw.
 */
package com.norletor.iqplayer.pagebackground.ui

import android.graphics.Color
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.norletor.iqplayer.R
import com.norletor.iqplayer.pagebackground.viewmodel.PageBackground

/**
 * resId is a color resource for BLANK, GRAY and COLOR but a drawable for every other entry, so
 * code reading it must know which kind the entry is.
 */
enum class Choice(
    val pageBackground: PageBackground,
    @param:DrawableRes @param:ColorRes val resId: Int,
    val content: ChoiceContent
) {
    /**
     * Plain color entries use one color resource for both the preview and the content.
     */
    BLANK(PageBackground.BLANK, R.color.page_background_white, ChoiceColor(R.color.page_background_white)),
    GRAY(PageBackground.GRAY, R.color.page_background_gray, ChoiceColor(R.color.page_background_gray)),
    /**
     * The background starts as black; ChoicePicker holds no color, so the chosen color must come
     * from elsewhere.
     */
    COLOR(PageBackground.COLOR(Color.BLACK), R.color.black, ChoicePicker()),
    /**
     * Image entries give a separate preview drawable in resId and the full background drawable in
     * ChoiceImage.
     */
    LINE(PageBackground.LINE, R.drawable.page_background_preview_line, ChoiceImage(R.drawable.page_background_line)),
    LEGAL_PAPER(PageBackground.LEGAL_PAPER, R.drawable.page_background_preview_legal_pad, ChoiceImage(R.drawable.page_background_legal_pad)),
    MANUSCRIPT_RULE(
        PageBackground.MANUSCRIPT_RULE,
        R.drawable.page_background_preview_manuscript_rule,
        ChoiceImage(R.drawable.page_background_manuscript_rule)
    ),
    DOTS(PageBackground.DOTS, R.drawable.page_background_preview_dots, ChoiceImage(R.drawable.page_background_dots)),
    GRAPH(PageBackground.GRAPH, R.drawable.page_background_preview_graph, ChoiceImage(R.drawable.page_background_graph)),
    RICE_PAPER(
        PageBackground.RICE_PAPER,
        R.drawable.page_background_preview_rice_paper,
        ChoiceImage(R.drawable.page_background_rice_paper)
    ),
    DIAMOND(PageBackground.DIAMOND, R.drawable.page_background_diamond, ChoiceImage(R.drawable.page_background_diamond)),
    TRIANGLE(
        PageBackground.TRIANGLE,
        R.drawable.page_background_preview_triangle,
        ChoiceImage(R.drawable.page_background_triangle)
    ),
    BRICK_WALL(
        PageBackground.BRICK_WALL,
        R.drawable.page_background_brick_wall,
        ChoiceImage(R.drawable.page_background_brick_wall)
    )
}
