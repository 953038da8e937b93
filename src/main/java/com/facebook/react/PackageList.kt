/*
 * The autolinked package list that React Native's Gradle plugin writes at build time. This build
 * has no Gradle and links no native library, so the list holds React Native's own main package.
 */
package com.facebook.react

import android.app.Application
import com.facebook.react.shell.MainReactPackage

class PackageList(@Suppress("UNUSED_PARAMETER") application: Application) {
  val packages: MutableList<ReactPackage>
    get() = mutableListOf(MainReactPackage())
}
