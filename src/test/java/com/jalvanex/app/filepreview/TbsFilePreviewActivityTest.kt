/*
 * Starts TbsFilePreviewActivity through Robolectric with the intent extras the module sends. It
 * then checks the header text colours, the share and back buttons, and how the activity settles
 * the static pendingPromise, which each test fills first. Buttons are found by their visible text,
 * so renaming a label breaks the lookup. The expected OPEN_FAILED code, 1001, is
 * TbsFileInterfaceImpl.LICENSE_REFUSED, the only value TbsReaderView.openFile returns.
 */
package com.jalvanex.app.filepreview

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.jalvanex.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TbsFilePreviewActivityTest {
  private val app = RuntimeEnvironment.getApplication()
  private val file = File(app.cacheDir, "notes.docx").apply { writeText("notes") }
  private val promise = RecordingPromise()

  @Before
  fun holdThePromise() {
    TbsFilePreviewActivity.pendingPromise = promise
  }

  /**
   * Only create() runs, not start or resume, so every effect the tests see comes from onCreate, or
   * from destroy where a test calls it.
   */
  private fun open(path: String = file.path, ext: String = "docx", isDark: Boolean = false) =
    Robolectric.buildActivity(
      TbsFilePreviewActivity::class.java,
      Intent(app, TbsFilePreviewActivity::class.java)
        .putExtra(TbsFilePreviewActivity.EXTRA_FILE_PATH, path)
        .putExtra(TbsFilePreviewActivity.EXTRA_FILE_NAME, "notes.docx")
        .putExtra(TbsFilePreviewActivity.EXTRA_FILE_EXT, ext)
        .putExtra(TbsFilePreviewActivity.EXTRA_IS_DARK, isDark),
    ).create()

  private fun TbsFilePreviewActivity.button(text: String): View {
    val found = ArrayList<View>()
    window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
    // single() throws unless exactly one view shows the text, so a duplicate label fails the test
    // too.
    return found.single()
  }

  @Test
  fun supportedFileReachesTheReaderWhoseLicenceRefusalRejectsOnce() {
    val controller = open(isDark = true)
    val activity = controller.get()
    val title = activity.button("notes.docx") as TextView
    // A dark header expects white title text. The light one, in the next test, expects rgb(51, 51,
    // 51).
    assertEquals(Color.WHITE, title.currentTextColor)

    // The list still holds one entry after destroy, so teardown must add no second settlement.
    controller.destroy()

    assertEquals(listOf("reject:OPEN_FAILED:TBS openFile failed: 1001"), promise.settlements)
    assertTrue(activity.isFinishing)
  }

  @Test
  fun lightHeaderUsesDarkText() {
    val title = open().get().button("notes.docx") as TextView

    assertEquals(Color.rgb(51, 51, 51), title.currentTextColor)
  }

  @Test
  fun invalidOrUnsupportedFilesRejectAndFinish() {
    // Never written, so the file is missing even though its pdf extension is supported.
    val vanished = File(app.cacheDir, "vanished.pdf").path
    val cases =
      listOf(
        Triple("", "docx", "reject:INVALID_FILE:Invalid preview file"),
        Triple(vanished, "pdf", "reject:INVALID_FILE:Invalid preview file"),
        Triple(file.path, "zip", "reject:UNSUPPORTED_FILE:TBS cannot open .zip"),
      )
    for ((path, ext, settlement) in cases) {
      // Refilled and cleared each round, so every case starts with the promise parked and an empty
      // record.
      TbsFilePreviewActivity.pendingPromise = promise
      promise.settlements.clear()
      // An empty path and a missing file both give INVALID_FILE. An existing file whose extension,
      // zip, is not in the reader's supported set gives UNSUPPORTED_FILE.
      val activity = open(path, ext).get()
      assertEquals(listOf(settlement), promise.settlements)
      assertTrue(activity.isFinishing)
    }
  }

  @Test
  fun shareSendsTheFileThroughAChooser() {
    val activity = open().get()

    // "..." is the share button's label.
    activity.button("...").performClick()

    val chooser = shadowOf(activity).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    assertEquals("notes.docx", chooser.getStringExtra(Intent.EXTRA_TITLE))
    // The typed getParcelableExtra overload exists only from API 33, so this needs a Robolectric
    // SDK of 33 or above.
    val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    assertEquals(Intent.ACTION_SEND, send.action)
    val stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
    assertEquals("content", stream.scheme)
    // Reading the content URI back through the resolver shows that it maps to the same file, whose
    // text is "notes".
    assertEquals("notes", app.contentResolver.openInputStream(stream)!!.reader().readText())
    // The standard MIME type for a docx file, derived from the "docx" extension extra.
    assertEquals("application/vnd.openxmlformats-officedocument.wordprocessingml.document", send.type)
    assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    assertEquals("notes.docx", send.getStringExtra(Intent.EXTRA_TITLE))
  }

  @Test
  fun backFinishesWithTheSlideOut() {
    val activity = open().get()
    // The refused open may already have marked the activity finishing. Clearing the flag lets the
    // check below show that the back click itself finishes it.
    shadowOf(activity).resetIsFinishing()

    activity.button("‹").performClick()

    assertTrue(activity.isFinishing)
    // On the way out the underlying screen holds still while the preview slides out to the right.
    assertEquals(R.anim.file_preview_stay, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
    assertEquals(R.anim.file_preview_slide_out_right, shadowOf(activity).pendingTransitionExitAnimationResourceId)
  }
}
