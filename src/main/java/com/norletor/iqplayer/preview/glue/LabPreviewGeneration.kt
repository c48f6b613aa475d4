/*
 * Turns a LabPreviewInfo into PNG bytes holding a preview picture of a lab activity. Each public
 * entry point works out resource names and ids on the IO dispatcher and loads a mutable background
 * bitmap from assets, trying several paths in turn. It then draws onto that same bitmap on the
 * main thread: a full-size overlay drawable, a centered button label, an optional message line,
 * and finally the icon and title header. Every drawing helper opens its own Canvas over the
 * bitmap, so the call order alone decides which layer ends up on top. The bitmap is compressed and
 * recycled at the end, so it must not be touched after that.
 */
package com.norletor.iqplayer.preview.glue

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.norletor.iqplayer.R
import com.norletor.iqplayer.labcstate.domain.LabCollaborativeActivityRunState
import com.norletor.iqplayer.lesson.domain.LabActivityType
import com.norletor.iqplayer.preview.domain.LabPreviewInfo
import com.norletor.iqplayer.util.android.fromColorRes
import com.norletor.iqplayer.util.android.fromDimenRes
import com.norletor.iqplayer.util.android.fromDrawableRes
import com.norletor.iqplayer.util.android.fromStringRes
import com.norletor.iqplayer.util.notebook.isPageTitleADefaultTimestamp

import java.io.ByteArrayOutputStream
import java.io.IOException

import kotlin.io.use

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Generates a binary stream from a set of [LabPreviewInfo] properties.
 * This class performs a series of image and typography transforms.
 *
 * The preview is drawn from
 * 1. Background image (from assets)
 * 2. Background drawable overlay
 * 3. Button text based on activity type (and state)
 * 4. Message overlay for collaborative activities
 * 5. Icon for the activity next to the activity name
 * 6. Name of the activity (a default name or the page title)
 *
 */
internal class LabPreviewGeneration(
    private val context: Context
) {

    /**
     * Return a set of [LabPreviewResourceSet] to generate the preview
     */
    private suspend fun getResourceSet(labPreviewInfo: LabPreviewInfo): LabPreviewResourceSet =
        withContext(Dispatchers.IO) {
            // getPreviewResources only builds strings and looks up resource identifiers, but the
            // lookup still runs on the IO dispatcher.
            getPreviewResources(labPreviewInfo) ?: throwGenerateException()
        }

    /**
     * returns Bitmap with the background image
     */
    private suspend fun getPreviewImage(resourceSet: LabPreviewResourceSet) =
        withContext(Dispatchers.IO) {
            // The candidate paths are tried most specific first, then a fixed fallback image; only
            // when every one fails to open does generation stop with IllegalArgumentException.
            readFirstValidAssetToBitmap(resourceSet.backgroundAssetPaths)
                // if no other resource is available use the Unknown type preview image
                ?: readLabPreviewToBitmap("prepared_page_content/unknown_lab_preview_background@2x.png")
                ?: throwGenerateException()
        }


    /**
     * The overlay is stretched across the whole bitmap and drawn right after the background, so
     * every later button, message and title sits above it.
     */
    private fun drawPreviewDrawable(previewImage: Bitmap) = drawDrawableOnTop(
        previewImage,
        R.drawable.lab_preview_background_overlay,
        Rect(0, 0, previewImage.width, previewImage.height)
    )

    /**
     * Returns null when no drawable resource has the icon name; addOverlays then skips the header
     * entirely.
     */
    private suspend fun getIconBitmap(resourceSet: LabPreviewResourceSet) =
        withContext(Dispatchers.IO) { readLabIconToBitmap(resourceSet.iconAssetPath) }

    /**
     * adds activity icon and name to the background and drawable image.
     */
    private suspend fun addOverlays(
        resourceSet: LabPreviewResourceSet,
        previewImage: Bitmap,
        labPreviewInfo: LabPreviewInfo,
    ) {
        // The icon is loaded on IO, and its name may not match any resource.
        val iconBitmap = getIconBitmap(resourceSet)
        // The header is drawn only when the icon, the title string id and the color id all
        // resolve; if any one is missing the preview just has no header.
        iconBitmap?.let { icon ->
            resourceSet.activityTitleResId?.let { titleId ->
                // Use the user-entered page title if it exists,
                // else default to the activity title
                val titleString =
                    labPreviewInfo.pageTitle
                        .takeUnless {
                            // A blank title, or one isPageTitleADefaultTimestamp accepts, is
                            // replaced by the localized activity title for this template type.
                            it.isBlank() || isPageTitleADefaultTimestamp(it)
                        } ?: titleId.fromStringRes(context)

                // and then color
                resourceSet.iconColorResId?.let {
                    drawIconAndTitleOverlay(
                        previewImage,
                        icon, titleString, it.fromColorRes(context))
                }
            }}

        // The icon bitmap is not needed once drawing is done, so its pixel memory is freed here.
        iconBitmap?.recycle()
    }

    /**
     * Compression and recycling happen inside the IO block, and the stream is read only after that
     * block returns, so the bytes are complete. The preview bitmap is recycled here, so callers
     * must treat it as gone.
     */
    private suspend fun previewBitmapToByteArray(previewImage: Bitmap): ByteArray {
        val outputStream = ByteArrayOutputStream()

        withContext(Dispatchers.IO) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            previewImage.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            previewImage.recycle()
        }

        return outputStream.toByteArray()
    }

    /*** runs on UI Thread */

    suspend fun generatePreviewStream(labPreviewInfo: LabPreviewInfo): ByteArray {
        // The drawing steps run on Dispatchers.Main, while file reads and compression switch to IO
        // inside the helpers.
        return withContext(Dispatchers.Main) {

            val resourceSet = getResourceSet(labPreviewInfo)

            // also hands the same bitmap on to let after all drawing on it is finished.
            getPreviewImage(resourceSet).also { previewImage ->

                drawPreviewDrawable(previewImage)

                // The label depends on the activity type and run state; see getStartText.
                drawImageOverlayButton(previewImage, getStartText(labPreviewInfo))

                // Only collaborative activities get a second line. REVIEW shows the ended text;
                // every other state, null included, shows the devices-required message with its
                // box and device icon.
                if (labPreviewInfo.isLabCActivity) {
                    if(labPreviewInfo.labCollaborativeActivityRunState == LabCollaborativeActivityRunState.REVIEW) {
                        drawActivityEndedText(previewImage)
                    }
                    else {
                        drawMessageOverlay(
                            previewImage, R.string.lab_preview_devices_required.fromStringRes(context),
                            R.dimen.lab_preview_devices_required_text_size.fromDimenRes(context),
                            R.dimen.lab_preview_devices_required_top_margin.fromDimenRes(context),
                            true, true
                        )
                    }
                }
                // The header is drawn last, so it lies above the overlay, the button and any
                // message.
                addOverlays(resourceSet, previewImage, labPreviewInfo)
            }.let { previewBitmapToByteArray(it) }
        }
    }

    /**
     * Warning variant: it always uses the connect-students label and the not-enough-students
     * message, whatever the run state or isLabCActivity says. The message has no box and no device
     * icon.
     */
    suspend fun generateWarningPreviewStream(labPreviewInfo: LabPreviewInfo): ByteArray {
        return withContext(Dispatchers.Main) {

            val resourceSet = getResourceSet(labPreviewInfo)

            getPreviewImage(resourceSet).also { previewImage ->

                drawPreviewDrawable(previewImage)

                // This label replaces the one getStartText would choose.
                drawImageOverlayButton(previewImage, R.string.lab_preview_connect_students.fromStringRes(context))

                drawMessageOverlay(
                    previewImage, R.string.lab_preview_not_enough_students.fromStringRes(context),
                    R.dimen.lab_preview_not_enough_students_text_size.fromDimenRes(context),
                    R.dimen.lab_preview_devices_required_top_margin.fromDimenRes(context),
                    false, false
                )
                addOverlays(resourceSet, previewImage, labPreviewInfo)
            }.let { previewBitmapToByteArray(it) }
        }
    }
    /**
     * Declared as Nothing so it can stand on the right side of an elvis expression.
     */
    fun throwGenerateException(): Nothing {
        throw IllegalArgumentException("Unable to generate preview from info provided")
    }

    /**
     * Tries to read the supported backgrounds
     * if file not found, returns the next item in the list
     * until one can be read
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private fun readFirstValidAssetToBitmap(assetPaths: List<String>) =
        assetPaths.asSequence().map { readLabPreviewToBitmap(it) }.filterNotNull().firstOrNull()

    /**
     * A missing asset raises an IOException subclass, which turns into null so that
     * readFirstValidAssetToBitmap moves on to the next path.
     */
    private fun readLabPreviewToBitmap(assetPath: String): Bitmap? {
        return try {
            context.assets.open(assetPath).use {
                // Decoded bitmaps are normally immutable and a Canvas needs a mutable one, so the
                // pixels are copied into a mutable ARGB_8888 bitmap.
                BitmapFactory.decodeStream(it).copy(Bitmap.Config.ARGB_8888, true)
            }
        } catch (exception: IOException) {
            null
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun readLabIconToBitmap(assetPath: String): Bitmap? {
        // Despite the parameter name, the value is looked up as a drawable resource name, not as
        // an asset file.
        return try {
            val resources = context.resources
            getDrawable(resources, assetPath)?.run {
                // The bitmap takes the drawable's intrinsic size; drawIconAndTitleOverlay rescales
                // it later.
                val bitmap = Bitmap.createBitmap(
                    intrinsicWidth,
                    intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
                createOnCanvas(bitmap, this)
            }
        } catch (exception: IOException) {
            null
        }
    }

    /**
     * getIdentifier returns 0 for an unknown name, and nullIfZero turns that into null so the
     * caller can use a safe call.
     */
    private fun getDrawable(resources: Resources, assetPath: String) =
        resources.getIdentifier(
            assetPath, "drawable",
            context.applicationContext.packageName
        )
            .nullIfZero()?.run {
                ContextCompat.getDrawable(context, this)
            }

    private fun createOnCanvas(bitmap: Bitmap, drawable: Drawable): Bitmap {
        val canvas = Canvas(bitmap)
        // The bounds fill the new bitmap, so the drawable is rendered at exactly the bitmap's
        // size.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * Draws the given drawable resource on top of the bitmap within the given bounds
     */
    private fun drawDrawableOnTop(background: Bitmap, drawableRes: Int, bounds: Rect) {
        val shadowDrawable = drawableRes.fromDrawableRes(context)
        val canvas = Canvas(background)
        // The drawable's own bounds decide where it lands, so callers pass absolute bitmap
        // coordinates.
        shadowDrawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom)
        shadowDrawable.draw(canvas)
    }

    /**
     * Draws a rounded, filled and stroked button centered on the bitmap, with the text centered
     * inside it.
     */
    private fun drawImageOverlayButton(
        previewImage: Bitmap,
        startText: String,
    ) {
        val textSize =
            R.dimen.lab_preview_title_size.fromDimenRes(context)
        val textPaint = createTextPaint(textSize, Paint.Align.CENTER)

        val textBounds = Rect()
        textPaint.getTextBounds(startText, 0, startText.length, textBounds)

        val startButtonTextPadding = R.dimen.lab_preview_button_text_padding.fromDimenRes(context)
        // Width is the text's right bound plus padding on each side. Example: a right bound of 180
        // with padding 20 gives a button width of 220.
        val buttonWidth = textBounds.right + (startButtonTextPadding * 2)
        val previewWidth = previewImage.width
        val previewHeight = previewImage.height
        val buttonHeight = R.dimen.lab_preview_button_height.fromDimenRes(context)
        val overlayColor = R.color.lab_preview_button_stroke.fromColorRes(context)
        val fillColor = R.color.lab_preview_button_fill.fromColorRes(context)
        val strokeWidth = R.dimen.lab_preview_button_stroke_width.fromDimenRes(context)

        val canvas = Canvas(previewImage)
        canvas.apply {
            save()
            // Moves the origin so the button at 0,0 ends up centered. Example: an 800x600 bitmap
            // with an 220x60 button translates by 290, 270.
            translate(
                (previewWidth - buttonWidth) / 2f,
                (previewHeight - buttonHeight) / 2f,
            )
            val overlayBounds = RectF(0f, 0f, buttonWidth, buttonHeight)
            // The fill goes down first and the stroke second, so the outline stays visible over
            // the fill's edge.
            drawRoundedRect(
                this,
                overlayBounds,
                Paint.Style.FILL,
                fillColor,
                0f
            )
            drawRoundedRect(
                this,
                overlayBounds,
                Paint.Style.STROKE,
                overlayColor,
                strokeWidth
            )
            // restore undoes the translation, so the drawText below uses plain bitmap coordinates.
            restore()
        }

        // With CENTER alignment x is the midpoint. Subtracting the bounds' centerY, usually
        // negative, lowers the baseline so the glyphs are centered vertically. Example: height 600
        // and centerY -15 give a baseline at 315.
        canvas.drawText(
            startText,
            (previewImage.width / 2).toFloat(),
            (previewImage.height / 2 - textBounds.centerY()).toFloat(),
            textPaint
        )
    }

    /**
     * Picks the button label from the activity type and the collaborative run state. A null state
     * means no run state is set.
     */
    private fun getStartText(labPreviewInfo: LabPreviewInfo): String {

        val interactionStringRes = labPreviewInfo.run {
            val runState = labCollaborativeActivityRunState
            when (labActivityType) {
                LabActivityType.HANDOUT -> {
                    when (runState) {
                        LabCollaborativeActivityRunState.STOPPED -> R.string.lab_preview_review_results
                        else -> R.string.lab_preview_student_progress
                    }
                }
                LabActivityType.WORKSPACE -> {
                    when (runState) {
                        // For WORKSPACE, a null or REVIEW state gives set up, and STOPPED gives
                        // review results.
                        null,
                        LabCollaborativeActivityRunState.REVIEW -> R.string.lab_preview_set_up
                        LabCollaborativeActivityRunState.STOPPED -> R.string.lab_preview_review_results
                        else -> R.string.lab_preview_student_progress
                    }
                }
                LabActivityType.SHOUT_IT_OUT -> {
                    when (runState) {
                        null, LabCollaborativeActivityRunState.REVIEW -> R.string.lab_preview_start_for_class
                        LabCollaborativeActivityRunState.STOPPED -> R.string.lab_preview_review_results
                        else -> R.string.lab_preview_resume_for_class
                    }
                }
                LabActivityType.WHOLE_CLASS -> {
                    when (runState) {
                        LabCollaborativeActivityRunState.STOPPED -> R.string.lab_preview_review_results
                        else -> R.string.lab_preview_student_progress
                    }
                }
                LabActivityType.RESPONSE_2 -> {
                    when (runState) {
                        // RESPONSE_2 differs from the others: REVIEW gives review results, and
                        // STOPPED maps back to start for class.
                        null -> R.string.lab_preview_start_for_class
                        LabCollaborativeActivityRunState.REVIEW -> R.string.lab_preview_review_results
                        LabCollaborativeActivityRunState.STOPPED -> R.string.lab_preview_start_for_class
                        else -> R.string.lab_preview_resume_for_class
                    }
                }
                // These two types ignore the run state and always get start for class.
                LabActivityType.MONSTER_QUIZ,
                LabActivityType.TEAM_QUIZ_PRO -> R.string.lab_preview_start_for_class
                // These three types ignore the run state and always get the plain start label.
                LabActivityType.SUPER_SORT,
                LabActivityType.MATCH_EM_UP,
                LabActivityType.RANK_ORDER -> R.string.lab_preview_start
                else -> {
                    when (runState) {
                        // For other types, the label also depends on isLabCActivity. Example: a
                        // non-collaborative activity with a null state gets start, while a
                        // collaborative one gets start for class.
                        null, LabCollaborativeActivityRunState.REVIEW -> if(labPreviewInfo.isLabCActivity) R.string.lab_preview_start_for_class else R.string.lab_preview_start
                        LabCollaborativeActivityRunState.STOPPED -> if(labPreviewInfo.isLabCActivity) R.string.lab_preview_review_results else R.string.lab_preview_start
                        else -> R.string.lab_preview_resume_for_class
                    }
                }
            }
        }
        return interactionStringRes.fromStringRes(context)
    }

    private fun drawRoundedRect(
        canvas: Canvas,
        overlayBounds: RectF,
        style: Paint.Style,
        color: Int,
        strokeWidth: Float,
    ) {
        // The same corner radius is used on both axes, and a fresh Paint is built on every call,
        // so the fill and stroke passes do not share state.
        val cornerRadius = R.dimen.lab_preview_button_corner_radius.fromDimenRes(context)
        val paint = Paint().apply {
            this.style = style
            this.color = color
            this.strokeWidth = strokeWidth
            isAntiAlias = true
        }
        canvas.drawRoundRect(overlayBounds, cornerRadius, cornerRadius, paint)
    }

    /**
     * Lays out a horizontal row at verticalOffset: an optional box, an optional device icon at the
     * box's left edge, and the message text. The row is centered as a whole.
     */
    private fun drawMessageOverlay(
        previewImage: Bitmap,
        messageText: String,
        messageTextDimen: Float,
        verticalOffset: Float,
        drawBox: Boolean,
        addStudentDevicesDrawable: Boolean
    ) {
        val textPaint = createTextPaint(messageTextDimen, Paint.Align.CENTER)

        val textBounds = Rect()
        textPaint.getTextBounds(messageText, 0, messageText.length, textBounds)

        val iconSize = R.dimen.lab_preview_devices_required_icon_size.fromDimenRes(context)
        val textPadding = R.dimen.lab_preview_devices_required_text_padding.fromDimenRes(context)

        val studentDevicesRequiredPadding = R.dimen.lab_preview_devices_required_border.fromDimenRes(
            context
        )
        val overlayColor = R.color.lab_preview_devices_required_stroke.fromColorRes(context)

        val previewWidth = previewImage.width
        // Row width is the text's right bound plus the icon plus padding on both sides. Example: a
        // right bound of 300, icon 40 and padding 20 give 380.
        val buttonWidth =  textBounds.right + iconSize + textPadding * 2f

        val canvas = Canvas(previewImage)
        val studentDevicesRequiredPaint = Paint().apply {
            style = Paint.Style.STROKE
            isAntiAlias = true
            color = overlayColor
            strokeWidth = studentDevicesRequiredPadding
            strokeCap = Paint.Cap.ROUND
        }

        canvas.apply {
            save()
            // Centers the row horizontally. Example: a previewWidth of 800 and a row width of 380
            // put the box at 210 to 590.
            translate((previewWidth - buttonWidth) / 2f, verticalOffset)

            if(drawBox){
                val buttonHeight = R.dimen.lab_preview_devices_required_height.fromDimenRes(context)
                drawRect(RectF(0f, 0f, buttonWidth, buttonHeight),
                    studentDevicesRequiredPaint)
            }
            restore()
        }
        // previewWidth / 2 is integer division before the float subtraction. With the numbers
        // above the icon spans 210 to 250.
        val iconLeft = (previewWidth / 2) - (buttonWidth / 2f)
        val iconRect = Rect(iconLeft.toInt(), verticalOffset.toInt(), (iconLeft + iconSize).toInt(), (verticalOffset + iconSize).toInt())

        if (addStudentDevicesDrawable) {
            drawDrawableOnTop(
                previewImage,
                R.drawable.lab_preview_student_device,
                iconRect)
        }

        // The text center sits half an icon right of the bitmap's middle, 420 in the example,
        // leaving room for the icon. Vertically it is centered on the icon's midline.
        canvas.drawText(
            messageText , (previewImage.width / 2).toFloat() + iconSize/2f,
            (verticalOffset + iconSize/2f) - textBounds.centerY(), textPaint
        )
    }

    /**
     * Centers the ended text horizontally, and exactCenterY places its vertical middle at the
     * configured top margin.
     */
    private fun drawActivityEndedText(previewImage: Bitmap) {
        val canvas = Canvas(previewImage)
        val activityEndedTextSize =
            R.dimen.lab_preview_activity_ended_text_size.fromDimenRes(context)
        val textPaint = createTextPaint(activityEndedTextSize, Paint.Align.CENTER)
        val textBounds = Rect()
        val activityEndedStringRes =  R.string.lab_preview_activity_ended.fromStringRes(context)
        val yText = R.dimen.lab_preview_activity_ended_top_margin.fromDimenRes(context)
        textPaint.getTextBounds(activityEndedStringRes, 0, activityEndedStringRes.length, textBounds)
        canvas.apply {
            drawText(activityEndedStringRes,
                (previewImage.width / 2).toFloat(), yText - textBounds.exactCenterY(), textPaint
            )
        }
    }

    /**
     * Every text paint is white and anti-aliased, with the typeface created from a family name
     * stored as a string resource.
     */
    private fun createTextPaint(textSize: Float, textAlign: Paint.Align): Paint {
        return Paint().apply {
            color = Color.WHITE
            this.textSize = textSize
            this.textAlign = textAlign
            val fontName = R.string.font_noto_sans_bold.fromStringRes(context)
            typeface = Typeface.create(fontName, Typeface.NORMAL)
            isAntiAlias = true
        }
    }

    /**
     * NOTE: the order the drawing happens matters
     */
    private fun drawIconAndTitleOverlay(
        previewImage: Bitmap, iconBitmap: Bitmap,
        activityTitle: String, activityColor: Int,
    ) {
        // Centers a group made of the padded icon box, a gap and the title. With W = bitmap width,
        // P = padded size, G = gap and T = title width, the group starts at (W - P - G - T) / 2.
        val canvas = Canvas(previewImage)
        val iconSize = R.dimen.lab_preview_icon_size.fromDimenRes(context).toInt()
        val paddedIconSize = R.dimen.lab_preview_icon_padded_size.fromDimenRes(context)
        val iconTitlePadding = R.dimen.lab_preview_title_horizontal_padding.fromDimenRes(context)
        val topMargin = R.dimen.lab_preview_icon_top_margin.fromDimenRes(context)

        val textPaint = createTextPaint(
            R.dimen.lab_preview_title_size.fromDimenRes(context),
            Paint.Align.LEFT
        )

        val textBounds = Rect()
        textPaint.getTextBounds(activityTitle, 0, activityTitle.length, textBounds)

        // Halving this value gives groupStart + P + G. Example: W 800, P 60, G 20 and T 200 give a
        // group start of 260 and a title x of 340.
        val titleLeft = previewImage.width + paddedIconSize + iconTitlePadding - textBounds.width()
        canvas.drawText(
            activityTitle,
            titleLeft / 2f,
            paddedIconSize / 2f + topMargin - textBounds.exactCenterY(), textPaint
        )

        // The border is tinted with SRC_IN, so only its opaque pixels take the activity color. Its
        // bounds span the canvas, and the translate moves its origin to the group start and top
        // margin.
        R.drawable.lab_preview_icon_rounded_corner_border.fromDrawableRes(context).run {
            setBounds(0, 0, canvas.width, canvas.height)
            val canvasWidth = previewImage.width
            colorFilter = PorterDuffColorFilter(activityColor, PorterDuff.Mode.SRC_IN)
            canvas.translate(
                (canvasWidth - paddedIconSize - iconTitlePadding - textBounds.width()) / 2f,
                topMargin
            )
            draw(canvas)
            // The translation is undone by hand, so the icon drawn below uses untranslated
            // coordinates.
            canvas.translate(
                -(canvasWidth - paddedIconSize - iconTitlePadding - textBounds.width()) / 2f,
                -topMargin
            )
        }

        // The icon is scaled to iconSize, and its x works out to groupStart + (P - iconSize) / 2.
        // Example: with icon 40, (580 - 40) / 2 = 270 = 260 + 10, which centers it in the padded
        // box; centeringPadding does the same vertically.
        Bitmap.createScaledBitmap(iconBitmap, iconSize, iconSize, true).also {
            val left =
                previewImage.width - iconTitlePadding - textBounds.width()
            val centeringPadding = (paddedIconSize - iconSize) / 2f
            canvas.drawBitmap(
                it,
                (left - iconSize) / 2f,
                topMargin + centeringPadding,
                null
            )
        }
    }

    /**
     * Since the required resources are not available as a single collection a set of [LabPreviewResourceSet]
     * properties will be used for generating the preview image.
     */
    private data class LabPreviewResourceSet(
        val backgroundAssetPaths: List<String>,
        val iconAssetPath: String,
        val iconColorResId: Int?,
        val activityTitleResId: Int?
    )

    /**
     * The template type is spelled three ways: hyphens removed for the title and color lookups,
     * hyphens turned into underscores for the icon name, and left as-is for the background paths.
     * Example: "a-b" gives "lab_preview_icon_a_b" and "lab_preview_type_ab".
     */
    private fun getPreviewResources(labPreviewInfo: LabPreviewInfo): LabPreviewResourceSet {

        val templateType = labPreviewInfo.templateType.replace(
            Regex("-"), ""
        )
        return LabPreviewResourceSet(
            backgroundAssetPaths = buildBackgroundAssetPaths(labPreviewInfo),
            iconAssetPath = "lab_preview_icon_${labPreviewInfo.templateType.replace(
                Regex("-"), "_"
            )}",
            iconColorResId = getColorResId(templateType),
            activityTitleResId = getActivityTitleResId(templateType)
        )
    }

    /**
     * Given a template type
     * will return the localized resource id for the activity title
     */
    fun getActivityTitleResId(normalizedTemplateType: String) =
        "lab_preview_title_$normalizedTemplateType".let {
            // Yields null when no string resource with that name exists, which suppresses the
            // header in addOverlays.
            context.resources.getIdentifier(
                it,
                "string",
                context.packageName
            ).nullIfZero()
        }

    /**
     * Yields null when no color resource with that name exists, which also suppresses the header.
     */
    fun getColorResId(normalizedTemplateType: String) =
        "lab_preview_type_$normalizedTemplateType".let {

            context.resources.getIdentifier(
                it, "color",
                context.packageName
            ).nullIfZero()
        }

    /**
     * Maps the 0 that getIdentifier returns for an unknown name to null.
     */
    fun Int.nullIfZero(): Int? = takeIf {
        it != 0
    }

    /**
     * Builds the background asset paths from LabPreviewInfo.
     *
     * @param labPreviewInfo The LabPreviewInfo containing the necessary information to build the asset paths.
     * @return A list of background asset paths.
     */
    fun buildBackgroundAssetPaths(labPreviewInfo: LabPreviewInfo): List<String> {
        // The raw template type is used here, hyphens included, unlike the resource lookups.
        val templateType = labPreviewInfo.templateType
        val layout = labPreviewInfo.templateName
        val decorationTheme = labPreviewInfo.templateStyleName

        val backgroundAssetPaths = listOf(
            "$templateType" + "_$layout" + "_" + (decorationTheme?:""),
            "$templateType" + "_$layout",
            "$templateType" + "_custom"
        )
        return backgroundAssetPaths.map {
            "lab_preview_backgrounds/$it@2x.png"
        }
    }
}
