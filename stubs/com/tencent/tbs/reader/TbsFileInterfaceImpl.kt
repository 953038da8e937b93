/*
 * Stand-in for Tencent's TBS file reader SDK, which no registry serves: the global settings that
 * the app calls. The real SDK checks the licence key with Tencent's licence server; that server's
 * stand-in always refuses (see TbsReaderView.openFile).
 */
package com.tencent.tbs.reader

object TbsFileInterfaceImpl {
  /** Returned by openFile when the licence server refuses the key. */
  const val LICENSE_REFUSED = 1001

  // Nothing reads these settings: the licence server's stand-in refuses every key, and there is no
  // reader core to install.
  @JvmStatic
  fun setLicenseKey(@Suppress("UNUSED_PARAMETER") key: String) = Unit

  @JvmStatic
  fun setInstallPolicy(@Suppress("UNUSED_PARAMETER") policy: String) = Unit
}
