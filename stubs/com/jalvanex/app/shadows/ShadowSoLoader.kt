/*
 * Robolectric stand-in for SoLoader's loading of React Native's Android .so files, which cannot
 * load on the JVM: SoLoader's own test mode, in which every library counts as loaded.
 */
package com.jalvanex.app.shadows

import android.content.Context
import com.facebook.soloader.ExternalSoMapping
import com.facebook.soloader.NativeLoaderToSoLoaderDelegate
import com.facebook.soloader.SoLoader
import com.facebook.soloader.nativeloader.NativeLoader
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(SoLoader::class)
class ShadowSoLoader {
  companion object {
    @JvmStatic
    @Implementation
    fun init(context: Context, externalSoMapping: ExternalSoMapping) {
      SoLoader.setInTestMode()
      NativeLoader.initIfUninitialized(NativeLoaderToSoLoaderDelegate())
    }
  }
}
