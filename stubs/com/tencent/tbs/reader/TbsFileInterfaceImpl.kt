/*
 * Stand-in for Tencent's TBS file reader SDK, which no registry serves: the global settings that
 * the app calls. The real SDK checks the licence key with Tencent's licence server; that server's
 * stand-in always refuses (see TbsReaderView.openFile).
 */
package com.tencent.tbs.reader

object TbsFileInterfaceImpl {
  /** Returned by openFile when the licence server refuses the key. */
  const val LICENSE_REFUSED = 1001

  private var licenseKey: String? = null
  private var installPolicy: String? = null

  @JvmStatic
  fun setLicenseKey(key: String) {
    licenseKey = key
  }

  @JvmStatic
  fun setInstallPolicy(policy: String) {
    installPolicy = policy
  }
}
