/*
 * Implements React Native's Promise for tests. Every reject overload funnels into reject(code,
 * message), so each settlement becomes one string in settlements whichever overload the code under
 * test calls. Tests compare the whole list, which catches a promise settled twice or not at all.
 */
package com.jalvanex.app.filepreview

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap

/** Plays JavaScript's side of a promise: records each settlement as "resolve:value" or "reject:code:message". */
class RecordingPromise : Promise {
  val settlements = mutableListOf<String>()

  override fun resolve(value: Any?) {
    // The value is turned into text with string templates, so null is recorded as "resolve:null".
    settlements += "resolve:$value"
  }

  override fun reject(code: String, message: String?) {
    settlements += "reject:$code:$message"
  }

  override fun reject(code: String, message: String?, throwable: Throwable?) = reject(code, message)

  override fun reject(code: String, throwable: Throwable?) = reject(code, throwable?.message)

  /**
   * Overloads without a code record an empty one, for example "reject::boom".
   */
  override fun reject(throwable: Throwable) = reject("", throwable.message)

  override fun reject(throwable: Throwable, userInfo: WritableMap) = reject(throwable)

  /**
   * The cast picks the (String, String?) overload over (String, Throwable?), and records
   * "reject:CODE:null".
   */
  override fun reject(code: String, userInfo: WritableMap) = reject(code, null as String?)

  override fun reject(code: String, throwable: Throwable?, userInfo: WritableMap) = reject(code, throwable)

  override fun reject(code: String, message: String?, userInfo: WritableMap) = reject(code, message)

  override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) =
    reject(code.orEmpty(), message)

  @Deprecated("Kept by React Native for old callers")
  override fun reject(message: String) = reject("", message)
}
