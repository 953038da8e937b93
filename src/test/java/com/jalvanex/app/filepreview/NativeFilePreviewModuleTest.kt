/*
 * Calls NativeFilePreviewModule.previewFile with a real cache file and checks which screen it
 * starts, with which extras, flags and transition animations, and what happens to the promise. The
 * module is expected to leave the promise in TbsFilePreviewActivity.pendingPromise, a static slot
 * shared by every test, so each test clears it first. RecordingPromise's list tells a pending
 * promise (empty) from a settled one.
 */
package com.jalvanex.app.filepreview

import android.app.Activity
import android.content.Intent
import com.facebook.react.bridge.BridgeReactContext
import com.jalvanex.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
class NativeFilePreviewModuleTest {
  private val app = RuntimeEnvironment.getApplication()
  private val reactContext = BridgeReactContext(app)
  private val module = NativeFilePreviewModule(reactContext)
  /**
   * Written at construction, and JUnit builds a new instance for each test, so the file exists at
   * the start of every test.
   */
  private val file = File(app.cacheDir, "Report.PDF").apply { writeText("%PDF-1.4") }

  @Before
  fun forgetEarlierPreview() {
    TbsFilePreviewActivity.pendingPromise = null
  }

  @Test
  fun previewFromTheCurrentActivityStartsTheScreenAndLeavesThePromisePending() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    // Makes the activity the context's current one. Without it the module starts the screen from
    // the application, as the second test checks.
    reactContext.onHostResume(activity)
    val promise = RecordingPromise()

    // The upper-case "PDF" is expected to reach the intent as "pdf".
    module.previewFile(file.path, "Report.PDF", "PDF", true, promise)

    val started = shadowOf(activity).nextStartedActivity
    assertEquals(TbsFilePreviewActivity::class.java.name, started.component?.className)
    assertEquals(file.absolutePath, started.getStringExtra(TbsFilePreviewActivity.EXTRA_FILE_PATH))
    assertEquals("Report.PDF", started.getStringExtra(TbsFilePreviewActivity.EXTRA_FILE_NAME))
    assertEquals("pdf", started.getStringExtra(TbsFilePreviewActivity.EXTRA_FILE_EXT))
    assertTrue(started.getBooleanExtra(TbsFilePreviewActivity.EXTRA_IS_DARK, false))
    assertEquals(R.anim.file_preview_slide_in_right, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
    assertEquals(R.anim.file_preview_stay, shadowOf(activity).pendingTransitionExitAnimationResourceId)
    // Nothing is settled yet and the promise sits in the slot, so the preview screen is left to
    // settle it later.
    assertEquals(emptyList<String>(), promise.settlements)
    assertSame(promise, TbsFilePreviewActivity.pendingPromise)
  }

  @Test
  fun withoutCurrentActivityTheApplicationStartsTheScreenInANewTask() {
    module.previewFile(file.path, "Report.PDF", "pdf", false, RecordingPromise())

    val started = shadowOf(app).nextStartedActivity
    assertEquals(TbsFilePreviewActivity::class.java.name, started.component?.className)
    // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
    assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
  }

  @Test
  fun missingFileRejectsAndStartsNothing() {
    val promise = RecordingPromise()

    module.previewFile(File(app.cacheDir, "gone.pdf").path, "gone.pdf", "pdf", false, promise)

    // The rejection carries the full path built from cacheDir. Nothing is started, and the slot
    // stays empty, because the rejection comes before any hand-off.
    assertEquals(listOf("reject:FILE_NOT_FOUND:File does not exist: ${app.cacheDir}/gone.pdf"), promise.settlements)
    assertNull(shadowOf(app).nextStartedActivity)
    assertNull(TbsFilePreviewActivity.pendingPromise)
  }

  @Test
  fun secondRequestCancelsTheEarlierPendingPromise() {
    val first = RecordingPromise()
    val second = RecordingPromise()

    module.previewFile(file.path, "Report.PDF", "pdf", false, first)
    module.previewFile(file.path, "Report.PDF", "pdf", false, second)

    // The replaced promise is rejected exactly once with PREVIEW_CANCELLED, while the newer one
    // stays pending in the slot.
    assertEquals(listOf("reject:PREVIEW_CANCELLED:Another preview request replaced the previous one"), first.settlements)
    assertEquals(emptyList<String>(), second.settlements)
    assertSame(second, TbsFilePreviewActivity.pendingPromise)
  }
}
