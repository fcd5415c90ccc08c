/*
 * Holds the gating fields shared by tracker configs and decides whether tracking applies to this
 * device and app.
 */
package com.oplus.apm.config

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import org.json.JSONObject

open class BaseConfig(
  var minOsVersion: Int = 0,
  var minAppVersion: Int = 0,
  var model: String? = null,
  var enable: Boolean = false) {
  fun basicEnable(context: Context, pkgName: String): Boolean {
    if (!this.enable) {
      return false
    }

    // With no model list and both minimums at zero, an enabled config applies everywhere without
    // asking the package manager.
    if (this.model.isNullOrEmpty() && this.minOsVersion == 0 && this.minAppVersion == 0) {
      return true
    }

    val osApi: Int = Build.VERSION.SDK_INT
    var vc = 0
    try {
      // An empty pkgName falls back to the context's own package.
      val packageName = if (pkgName.isEmpty()) context.getPackageName() else pkgName
      val packageInfo = context.getPackageManager().getPackageInfo(packageName, 0)
      // If the package is not found, vc stays 0, so any nonzero minAppVersion then fails.
      vc = packageInfo.versionCode
    } catch (_: PackageManager.NameNotFoundException) {
    }

    // model is a comma-separated list matched exactly against Build.MODEL; e.g. "A,B" passes only
    // for model A or B, and a space after the comma would not be trimmed.
    val modelRight = this.model.isNullOrEmpty() || this.model!!.split(",").contains(Build.MODEL)
    val osRight = this.minOsVersion == 0 || osApi >= this.minOsVersion
    val versionRight = this.minAppVersion == 0 || vc >= this.minAppVersion
    return modelRight && osRight && versionRight
  }

  // 初始化配置
  fun initFromJson(json: JSONObject) {
    // Missing keys reset the fields to 0, an empty model and disabled, rather than keeping earlier
    // values.
    this.minOsVersion = json.optInt("minOsVersion")
    this.minAppVersion = json.optInt("minAppVersion")
    this.model = json.optString("model")
    // Only the integer 1 enables; any other value disables.
    this.enable = json.optInt("enable") == 1
  }

  override fun toString(): String {
    return StringBuilder("BaseConfig(minOsVersion=")
      .append(minOsVersion)
      .append(", minAppVersion=")
      .append(minAppVersion)
      .append(", model=")
      .append(model)
      .append(", enable=")
      .append(enable)
      .append(')').toString()
  }
}
