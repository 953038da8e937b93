/*
 * Exposes a React Native method that opens a local file in TbsFilePreviewActivity and hands the
 * JavaScript promise to that activity through its shared pendingPromise. The module checks that
 * the file exists and configures the TBS reader. It then passes the path, name, lowercased
 * extension and theme as extras and starts the activity, which settles the promise later. Only
 * failures that happen before launch are rejected here.
 */
package com.jalvanex.app.filepreview

import android.content.Intent
import com.jalvanex.app.R
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.tencent.tbs.reader.TbsFileInterfaceImpl
import java.io.File

class NativeFilePreviewModule(
  private val reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String = "NativeFilePreview"

  /**
   * Returns at once; the promise stays pending until the preview activity closes (resolved with
   * null) or reports an error.
   */
  @ReactMethod
  fun previewFile(
    path: String,
    fileName: String,
    ext: String,
    isDark: Boolean,
    promise: Promise,
  ) {
    val file = File(path)
    if (!file.exists()) {
      promise.reject("FILE_NOT_FOUND", "File does not exist: $path")
      return
    }

    try {
      configureTbsLicense()
      TbsFileInterfaceImpl.setInstallPolicy("buildinAssetsOnly")
      val intent = Intent(reactContext, TbsFilePreviewActivity::class.java).apply {
        // Needed for the fallback start from the application context, which has no task of its
        // own.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        putExtra(TbsFilePreviewActivity.EXTRA_FILE_PATH, file.absolutePath)
        putExtra(TbsFilePreviewActivity.EXTRA_FILE_NAME, fileName)
        // Lowercased so that "PDF" and "pdf" reach the activity and the reader the same way.
        putExtra(TbsFilePreviewActivity.EXTRA_FILE_EXT, ext.lowercase())
        putExtra(TbsFilePreviewActivity.EXTRA_IS_DARK, isDark)
      }
      // Only one preview promise is held at a time. An earlier unsettled one is rejected with
      // PREVIEW_CANCELLED before it is overwritten, so it doesn't hang forever.
      TbsFilePreviewActivity.pendingPromise?.reject(
        "PREVIEW_CANCELLED",
        "Another preview request replaced the previous one",
      )
      TbsFilePreviewActivity.pendingPromise = promise
      // With a foreground activity the slide-in transition is applied; otherwise the intent is
      // started from the application context without it.
      reactContext.currentActivity?.let { activity ->
        activity.startActivity(intent)
        activity.overridePendingTransition(
          R.anim.file_preview_slide_in_right,
          R.anim.file_preview_stay,
        )
      } ?: reactContext.startActivity(intent)
    } catch (error: Throwable) {
      // Any exception while configuring or launching becomes a PREVIEW_FAILED rejection instead of
      // escaping to the bridge.
      promise.reject("PREVIEW_FAILED", error.message, error)
    }
  }

  private fun configureTbsLicense() {
    val licenseKey = "YOUR_TBS_LICENSE_KEY"
    if (licenseKey.isNotBlank()) {
      TbsFileInterfaceImpl.setLicenseKey(licenseKey)
    }
  }
}
