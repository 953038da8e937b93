/*
 * Robolectric stand-in for the Hermes JavaScript engine, shipped only as an Android .so file: its
 * native peer is an empty HybridData, so the React host can be built on the JVM.
 */
package com.jalvanex.app.shadows

import com.facebook.jni.HybridData
import com.facebook.react.runtime.hermes.HermesInstance
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(HermesInstance::class)
class ShadowHermesInstance {
  companion object {
    @JvmStatic
    @Implementation
    fun initHybrid(allocInOldGenBeforeTTI: Boolean): HybridData = HybridData()
  }
}
