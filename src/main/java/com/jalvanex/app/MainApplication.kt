/*
 * Starts the React Native app: on creation it registers a high-importance channel for chat message
 * notifications and then loads React Native, whose host is built lazily from the autolinked
 * packages plus the native file preview package.
 */
package com.jalvanex.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.jalvanex.app.filepreview.NativeFilePreviewPackage
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.defaults.DefaultReactHost.getDefaultReactHost

class MainApplication : Application(), ReactApplication {

  /**
   * Built on first access, so the package list, including the extra preview package, is assembled
   * once and reused.
   */
  override val reactHost: ReactHost by lazy {
    getDefaultReactHost(
      context = applicationContext,
      packageList =
        PackageList(this)
          .packages
          .apply {
            add(NativeFilePreviewPackage())
          },
    )
  }

  override fun onCreate() {
    super.onCreate()
    // Runs before loadReactNative, so the channel already exists once JavaScript starts.
    createNotificationChannels()
    loadReactNative(this)
  }

  private fun createNotificationChannels() {
    // Notification channels exist only from API 26; on older versions this returns without doing
    // anything.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return
    }

    // Returns without creating a channel if the service is missing or is not a
    // NotificationManager.
    val notificationManager = getSystemService(NOTIFICATION_SERVICE) as? NotificationManager ?: return
    val channel =
      NotificationChannel(
        CHAT_MESSAGES_CHANNEL_ID,
        getString(R.string.notification_channel_chat_messages_name),
        NotificationManager.IMPORTANCE_HIGH,
      ).apply {
        description = getString(R.string.notification_channel_chat_messages_description)
        setShowBadge(true)
      }

    // Running this on every launch does no harm: re-creating an existing channel ID keeps the
    // user's own importance setting.
    notificationManager.createNotificationChannel(channel)
  }

  companion object {
    /**
     * Notifications must use this ID to land in the channel created above.
     */
    const val CHAT_MESSAGES_CHANNEL_ID = "chat_messages"
  }
}
