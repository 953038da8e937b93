/*
 * Shows one local file full-screen in the TBS reader, under a custom header with back and share
 * buttons, themed light or dark from the launching intent. onCreate validates the extras and
 * builds the layout. It then asks the reader whether the extension is supported and opens the
 * file; every failure path rejects the shared pendingPromise and finishes. The resolved flag makes
 * sure the promise is settled only once, and only while pendingPromise is still this activity's
 * request: rejectAndFinish rejects on errors, and onDestroy resolves with null when the user simply
 * leaves.
 */
package com.jalvanex.app.filepreview

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import com.jalvanex.app.R
import com.facebook.react.bridge.Promise
import com.tencent.tbs.reader.TbsReaderView
import java.io.File

class TbsFilePreviewActivity : Activity(), TbsReaderView.ReaderCallback {
  /**
   * Kept so onDestroy can release the reader; it stays null if onCreate returned before creating
   * it.
   */
  private var readerView: TbsReaderView? = null
  /**
   * True once this activity has settled pendingPromise, so a later rejectAndFinish or onDestroy
   * does not settle it again.
   */
  private var resolved = false
  /** The request that started this activity; a newer request replaces pendingPromise. */
  private val promise = pendingPromise

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val filePath = intent.getStringExtra(EXTRA_FILE_PATH).orEmpty()
    val fileName = intent.getStringExtra(EXTRA_FILE_NAME).orEmpty()
    val fileExt = intent.getStringExtra(EXTRA_FILE_EXT).orEmpty()
    val isDark = intent.getBooleanExtra(EXTRA_IS_DARK, false)
    // Checked again here because the file can vanish after the module's check, or extras can be
    // missing; a blank extension also fails.
    if (filePath.isBlank() || fileExt.isBlank() || !File(filePath).exists()) {
      rejectAndFinish("INVALID_FILE", "Invalid preview file")
      return
    }

    val backgroundColor = if (isDark) Color.BLACK else Color.WHITE
    val foregroundColor = if (isDark) Color.WHITE else Color.rgb(51, 51, 51)
    // Dividers are faint: alpha 31 of 255 is about 12% in dark mode, and 26 is about 10% in light
    // mode.
    val dividerColor = if (isDark) Color.argb(31, 255, 255, 255) else Color.argb(26, 51, 51, 51)
    val root = LinearLayout(this).apply {
      orientation = LinearLayout.VERTICAL
      setBackgroundColor(backgroundColor)
    }
    setContentView(root)

    configureStatusBar(backgroundColor, isDark)

    val header = createHeader(fileName, foregroundColor, dividerColor, isDark, filePath)
    // The header has a fixed height of 60 dp; for example, at density 2.75, dp(60) is 165 pixels.
    root.addView(header, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(60)))

    val reader = TbsReaderView(this, this)
    readerView = reader
    // A height of 0 with weight 1 lets the reader fill all the space below the header.
    root.addView(reader, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))

    // Checked before openFile so that an unsupported extension is rejected as UNSUPPORTED_FILE
    // instead of as a generic open failure.
    val supported = reader.preOpen(fileExt, false)
    if (!supported) {
      rejectAndFinish("UNSUPPORTED_FILE", "TBS cannot open .$fileExt")
      return
    }

    // Scratch directory under the app cache, passed as tempPath; it is created on demand and
    // reused across previews.
    val tempDir = File(cacheDir, "tbs_file_preview").apply {
      if (!exists()) {
        mkdirs()
      }
    }

    val params = Bundle().apply {
      putString("filePath", filePath)
      putString("tempPath", tempDir.absolutePath)
      putString("fileName", fileName)
      // Asks the reader to hide its own bars; the custom header above takes their place.
      putBoolean("file_reader_top_bar_hide", true)
      putBoolean("file_reader_tool_bar_hide", true)
    }

    val opened = reader.openFile(params)
    // Any non-zero result counts as failure, and the returned code is put into the rejection
    // message.
    if (opened != 0) {
      rejectAndFinish("OPEN_FAILED", "TBS openFile failed: $opened")
    }
  }

  /**
   * Runs on every exit path. If nothing rejected the promise, leaving the preview resolves it with
   * null, which is the normal success result.
   */
  override fun onDestroy() {
    readerView?.release()
    readerView = null
    if (!resolved && pendingPromise === promise) {
      pendingPromise?.resolve(null)
      pendingPromise = null
      resolved = true
    }
    super.onDestroy()
  }

  /**
   * Every call, whether from the back arrow or from rejectAndFinish, plays the slide-out
   * transition that mirrors the module's slide-in.
   */
  override fun finish() {
    super.finish()
    overridePendingTransition(R.anim.file_preview_stay, R.anim.file_preview_slide_out_right)
  }

  /**
   * Every callback is logged. Codes 1100 and 0 are ignored; 1101, 1002, 1000 and 1001 reject with
   * OPEN_FAILED and close; any other code is only logged.
   */
  override fun onCallBackAction(actionType: Int?, args: Any?, result: Any?) {
    Log.d(TAG, "TBS callback action=$actionType args=$args result=$result")
    when (actionType) {
      1100, 0 -> Unit
      1101, 1002, 1000, 1001 -> {
        rejectAndFinish("OPEN_FAILED", "TBS callback failed: $actionType")
      }
    }
  }

  /**
   * Rejects at most once, then always finishes; the later onDestroy sees resolved and skips its
   * resolve.
   */
  private fun rejectAndFinish(code: String, message: String) {
    if (!resolved && pendingPromise === promise) {
      pendingPromise?.reject(code, message)
      pendingPromise = null
      resolved = true
    }
    finish()
  }

  private fun configureStatusBar(backgroundColor: Int, isDark: Boolean) {
    window.statusBarColor = backgroundColor
    // The light-status-bar flag gives dark icons on the white bar; 0 clears it so icons stay light
    // on black.
    window.decorView.systemUiVisibility = if (isDark) {
      0
    } else {
      View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
  }

  private fun createHeader(
    fileName: String,
    foregroundColor: Int,
    dividerColor: Int,
    isDark: Boolean,
    filePath: String,
  ): View {
    val container = FrameLayout(this).apply {
      setBackgroundColor(if (isDark) Color.BLACK else Color.WHITE)
    }

    val back = TextView(this).apply {
      text = "‹"
      textSize = 34f
      gravity = Gravity.CENTER
      setTextColor(foregroundColor)
      setOnClickListener { finish() }
    }
    container.addView(back, FrameLayout.LayoutParams(dp(56), LayoutParams.MATCH_PARENT).apply {
      gravity = Gravity.START or Gravity.CENTER_VERTICAL
    })

    val title = TextView(this).apply {
      text = fileName
      textSize = 16f
      gravity = Gravity.CENTER
      isSingleLine = true
      // Middle truncation keeps the end of a long name, such as its extension, visible.
      ellipsize = TextUtils.TruncateAt.MIDDLE
      setTextColor(foregroundColor)
    }
    container.addView(title, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
      // 64 dp on each side clears the 56 dp buttons with 8 dp to spare, keeping the title centred.
      leftMargin = dp(64)
      rightMargin = dp(64)
    })

    val more = TextView(this).apply {
      text = "..."
      textSize = 24f
      gravity = Gravity.CENTER
      setTextColor(foregroundColor)
      setOnClickListener { shareFile(filePath, fileName) }
    }
    container.addView(more, FrameLayout.LayoutParams(dp(56), LayoutParams.MATCH_PARENT).apply {
      gravity = Gravity.END or Gravity.CENTER_VERTICAL
    })

    val divider = View(this).apply {
      setBackgroundColor(dividerColor)
    }
    // Height 1 is in raw pixels, not dp, so the line is one pixel thick on every density.
    container.addView(divider, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1).apply {
      gravity = Gravity.BOTTOM
    })

    return container
  }

  private fun shareFile(filePath: String, fileName: String) {
    val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", File(filePath))
    val intent = Intent(Intent.ACTION_SEND).apply {
      type = contentResolver.getType(uri)
      putExtra(Intent.EXTRA_STREAM, uri)
      putExtra(Intent.EXTRA_TITLE, fileName)
      addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    startActivity(Intent.createChooser(intent, fileName))
  }

  /**
   * Truncates toward zero; for example, dp(56) at density 1.5 is 84, and dp(1) at 0.75 is 0.
   */
  private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()

  companion object {
    const val EXTRA_FILE_PATH = "filePath"
    const val EXTRA_FILE_NAME = "fileName"
    const val EXTRA_FILE_EXT = "fileExt"
    const val EXTRA_IS_DARK = "isDark"

    private const val TAG = "TbsFilePreview"
    // Shared with NativeFilePreviewModule, which stores the promise here before starting this
    // activity; there is one slot for the whole process.
    var pendingPromise: Promise? = null
  }
}
