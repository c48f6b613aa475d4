/*
 * Draws one cell of the widget grid: a thumbnail, a title shown either as plain text or as an
 * editable field, a delete button and a progress bar, or a blank spacer in place of all of them.
 * The four flags empty, editable, deletable and editing each call updateState from their setters.
 * updateState recomputes every child's visibility from all four flags together, so callers may set
 * them in any order. All three constructors go through init, which inflates the layout and binds
 * the children before any setter can reach them.
 */
package com.norletor.commondynamiccontentlib.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.norletor.commondynamiccontentlib.R

class WidgetGridItemView : RelativeLayout {

    private lateinit var imageView: ImageView
    private lateinit var textView: TextView
    lateinit var editableTitleView: EditText
    private lateinit var innerView: LinearLayout
    lateinit var editingProgress: ProgressBar
    lateinit var deleteButton: Button

    /**
     * Property initializers write the backing field without running the setter, so the lateinit
     * views are not touched before init binds them. Later assignments recolor only the plain title
     * view.
     */
    var textColor = Color.BLACK
        set(value) {
            field = value
            textView.setTextColor(textColor)
        }

    var textBackground = Color.WHITE
        set(value) {
            field = value
            textView.setBackgroundColor(textBackground)
        }

    // Deletable tells if this item can have the delete button displayed
    var deletable: Boolean = false
        set(value) {
            field = value
            updateState()
        }

    // Empty tells if we want to display a spacer
    var empty: Boolean = false
        set(value) {
            field = value
            updateState()
        }

    // Editable defines if the title should be in edit mode
    var editable: Boolean = false
        set(value) {
            field = value
            updateState()
        }

    // Editing tells if the title is in editing mode.
    var editing: Boolean = false
        set(value) {
            field = value
            updateState()
        }


    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        val type = context.obtainStyledAttributes(attrs, R.styleable.WidgetGridItemView, defStyle, 0)
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater).inflate(R.layout.widget_user_item, this)

        imageView = findViewById(R.id.widgetImageView)
        textView = findViewById(R.id.widgetTitleView)
        innerView = findViewById(R.id.widgetInnerView)
        deleteButton = findViewById(R.id.widgetDeleteButton)
        editingProgress = findViewById(R.id.widgetEditingProgress)
        editableTitleView = findViewById(R.id.widgetEditableTitleView)

        // These defaults are applied directly first. The styled attributes below may then override
        // them through the property setters, and keep the current black and white when an
        // attribute is absent.
        textView.setTextColor(Color.BLACK)
        textView.setBackgroundColor(Color.WHITE)

        textColor = type.getColor(R.styleable.WidgetGridItemView_textForegroundColor, textColor)
        textBackground = type.getColor(R.styleable.WidgetGridItemView_textBackgroundColor, textBackground)

        // A missing title attribute becomes an empty string, which the title setter copies into
        // both the plain view and the editable view.
        title = type.getString(R.styleable.WidgetGridItemView_title) ?: ""

        editableTitleView.setSelectAllOnFocus(true)

        // The attribute array is released only after every value has been read from it.
        type.recycle()

        updateState()
    }

    /**
     * Empty overrides every other flag: the spacer hides all children and paints the inner view
     * with the spacer color. Otherwise the image is shown and the rest depends on editable and
     * editing.
     */
    private fun updateState() {
        if (empty) {
            imageView.visibility = View.INVISIBLE
            textView.visibility = View.INVISIBLE
            editableTitleView.visibility = View.GONE
            deleteButton.visibility = View.GONE
            editingProgress.visibility = View.GONE
            innerView.background = ColorDrawable(ContextCompat.getColor(context, R.color.spacer_color))
        } else {
            innerView.background = null
            imageView.visibility = View.VISIBLE
            if(editable){
                textView.visibility = View.GONE
                editableTitleView.visibility = View.VISIBLE
                // The delete button needs editable, deletable and not editing all at once. For
                // example, setting editing to true on an editable cell hides the button and shows
                // the progress bar instead.
                deleteButton.visibility = if(deletable && !editing) View.VISIBLE else View.GONE
            } else{
                textView.visibility = View.VISIBLE
                editableTitleView.visibility = View.GONE
                deleteButton.visibility = View.GONE
            }

            // Progress depends on editing alone, so it also shows on a non-editable cell whenever
            // editing is set.
            editingProgress.visibility = if(editing) View.VISIBLE else View.GONE
        }
    }

    /**
     * Reads from the plain view only. Writing keeps both views in step, and the EDITABLE buffer
     * type lets the edit field change the text in place.
     */
    var title: CharSequence
        get() = textView.text
        set(value) {
            textView.text = value
            editableTitleView.setText(value, TextView.BufferType.EDITABLE)
        }

    fun setWidgetImage(image: Drawable?) {
        imageView.setImageDrawable(image)
    }

}
