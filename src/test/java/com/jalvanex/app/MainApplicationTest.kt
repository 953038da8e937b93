/*
 * Checks under Robolectric that the application's startup registers the chat-message notification
 * channel and initialises SoLoader, and that its reactHost carries the file-preview package. The
 * host test clears DefaultReactHost's static cache by reflection, both before the first read and
 * between the two reads, so that getting the same host twice shows the application holds its own
 * reference.
 */
package com.jalvanex.app

import android.app.NotificationManager
import android.content.Context
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.common.annotations.UnstableReactNativeAPI
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.runtime.ReactHostDelegate
import com.facebook.soloader.SoLoader
import com.jalvanex.app.filepreview.NativeFilePreviewPackage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
  /**
   * Robolectric hands back the application it created, with onCreate already run. The cast fails
   * if the manifest names another class.
   */
  private val app = RuntimeEnvironment.getApplication() as MainApplication

  @Test
  fun onCreateRegistersTheChatMessagesChannelThenLoadsReactNative() {
    val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // getNotificationChannel gives null for an unknown id, so a missing channel shows up as a
    // NullPointerException on the next line rather than as a failed assertion.
    val channel = manager.getNotificationChannel(MainApplication.CHAT_MESSAGES_CHANNEL_ID)

    assertEquals("Chat messages", channel.name)
    assertEquals("Notifications for new chat messages", channel.description)
    assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
    assertTrue(channel.canShowBadge())
    assertTrue(SoLoader.isInitialized())
  }

  @OptIn(UnstableReactNativeAPI::class)
  @Test
  fun reactHostIsBuiltOnceWithThePreviewModule() {
    // Clears any host cached by an earlier test in the same JVM, so the host under test is built
    // by this application.
    forgetDefaultReactHost()
    val host = app.reactHost
    // The delegate is private and is read by its field name, so a rename inside React Native
    // breaks this line.
    val delegate = ReflectionHelpers.getField<ReactHostDelegate>(host, "reactHostDelegate")
    val modules =
      delegate.reactPackages
        .filterIsInstance<NativeFilePreviewPackage>()
        .flatMap { it.createNativeModules(BridgeReactContext(app)) }
    assertEquals(listOf("NativeFilePreview"), modules.map { it.name })

    // React Native keeps its own copy too; without it, a second build would give a new host.
    forgetDefaultReactHost()
    assertSame(host, app.reactHost)
  }

  private fun forgetDefaultReactHost() {
    // Null empties React Native's static cache, so its next build call would create a fresh host.
    ReflectionHelpers.setStaticField(DefaultReactHost::class.java, "reactHost", null)
  }
}
