/*
 * Backs a flyout panel that shows class details and a QR code that opens the class link. Class
 * name, code and loading state pass straight through from ClassInfoViewModel, and each non-empty
 * class code is turned into a URL and then into a small black-and-white bitmap. Visibility starts
 * as whether the student list is empty at construction, with no animation. Each toggle flips it
 * with animation.
 */
package com.norletor.notebookplayer.classpanel.server.ui.flyoutpanel

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.norletor.notebookplayer.classpanel.server.domain.BoardSettingsUseCase
import com.norletor.notebookplayer.classpanel.server.ui.classinfo.ClassInfoViewModel
import com.norletor.notebookplayer.classpanel.server.ui.studentlist.StudentListViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import timber.log.Timber
import java.util.EnumMap

private const val NON_PROD_URL_PREFIX = "suite.vendor-"
private const val PROD_EDU_URL = "classroom.example"
private const val PROD_ENT_URL = "share.example"

class FlyoutPanelViewModel(
  boardSettingsUseCase: BoardSettingsUseCase,
  classInfoViewModel: ClassInfoViewModel,
  studentListViewModel: StudentListViewModel
) {

  private val boardSettingsUseCase: BoardSettingsUseCase = boardSettingsUseCase

  private val _animatedVisibility =
    MutableStateFlow(AnimatedVisibility(studentListViewModel.isEmpty.value, animate = false))
  val animatedVisibility: Flow<AnimatedVisibility> = _animatedVisibility

  val className: String = classInfoViewModel.className

  val isClassCodeLoading: Flow<Boolean> = classInfoViewModel.isClassCodeLoading

  val classCode: Flow<String> = classInfoViewModel.classCode

  val isEducationPanel: Boolean = boardSettingsUseCase.isEducationPanel()

  /**
   * Read from the use case on every access, so URL building sees the current subdomain.
   */
  val subdomain: String
    get() = boardSettingsUseCase.getSubdomain()

  val isProdSubdomain: Boolean
    get() = subdomain == "prod"

  /**
   * Empty codes are dropped, so no bitmap is emitted until a real code arrives.
   */
  val qrCodeBitmap: Flow<Bitmap> = classCode
    .filter { it.isNotEmpty() }
    .map { generateQRCode(it) }

  fun toggleFlyoutPanelVisibility() {
    // The new instance takes the default animate = true, unlike the initial state.
    _animatedVisibility.value = AnimatedVisibility(!_animatedVisibility.value.isVisible)
  }

  internal fun generateQRCode(classCode: String): Bitmap {
    val qrCodeurl = generateQRCodeUrl(classCode)
    Timber.d("Generated QR code url=$qrCodeurl")
    val hintMap = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)
    hintMap[EncodeHintType.CHARACTER_SET] = "UTF-8"
    // A one-module quiet zone keeps the code small within the 128-pixel square.
    hintMap[EncodeHintType.MARGIN] = 1
    val qrCode = QRCodeWriter()
    // Width and Height of the QR Code Bitmap in pixels.
    val bitMatrix = qrCode.encode(qrCodeurl, BarcodeFormat.QR_CODE, 128, 128, hintMap)
    val bitMatrixWidth = bitMatrix.width
    val bitMatrixHeight = bitMatrix.height
    // RGB_565 has no alpha, which is enough for pure black and white pixels.
    val qrCodeBitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.RGB_565)
    for (x in 0 until bitMatrixWidth) {
      for (y in 0 until bitMatrixHeight) {
        qrCodeBitmap.setPixel(x, y, if (bitMatrix[x, y]) Color.BLACK else Color.WHITE)
      }
    }
    return qrCodeBitmap
  }

  private fun generateQRCodeUrl(classCode: String): String {
    // A displayed code such as "AB 12" becomes "AB12" in the link path.
    val classCodeTrimmedSpaces = classCode.replace(" ", "")
    // For example, "dev" gives host "suite.vendor-dev.example". Any unknown subdomain falls back
    // to the education host.
    val host = when (subdomain) {
      "preprod", "dev" -> NON_PROD_URL_PREFIX + subdomain + ".example"
      "prod" -> if (isEducationPanel) PROD_EDU_URL else PROD_ENT_URL
      else -> PROD_EDU_URL
    }

    val linkUrl: String = Uri.Builder().run {
      scheme("https")
      authority(host)
      if (!isProdSubdomain) {
        appendPath("student")
      }
      appendPath("link")
      appendPath(classCodeTrimmedSpaces)
      if (!isEducationPanel && !isProdSubdomain) {
        appendQueryParameter("mode", "ent")
      }
      build().toString()
    }
    return linkUrl
  }

  /**
   * The animate flag defaults to true. Only the initial state sets it to false.
   */
  data class AnimatedVisibility(val isVisible: Boolean, val animate: Boolean = true)
}
