/*
 * Stand-in for the document view of Tencent's TBS file reader SDK, which no registry serves. It
 * answers which document types the reader opens; the renderer itself is not rebuilt, and openFile
 * stops at the licence check, whose server always refuses.
 */
package com.tencent.tbs.reader

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout

class TbsReaderView(
  context: Context,
  @Suppress("UNUSED_PARAMETER") callback: ReaderCallback,
) : FrameLayout(context) {
  interface ReaderCallback {
    fun onCallBackAction(actionType: Int?, args: Any?, result: Any?)
  }

  fun preOpen(ext: String, @Suppress("UNUSED_PARAMETER") isDownload: Boolean): Boolean =
    ext.lowercase() in SUPPORTED_TYPES

  /** Returns 0 once the file is open, otherwise an error code: the licence is always refused. */
  fun openFile(@Suppress("UNUSED_PARAMETER") params: Bundle): Int =
    TbsFileInterfaceImpl.LICENSE_REFUSED

  fun release() {
    removeAllViews()
  }

  private companion object {
    val SUPPORTED_TYPES = setOf("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt")
  }
}
