/*
 * Loads a named config row from a content provider on a background thread and reloads it when an
 * update broadcast lists that name. observeUpdate stores the callback and registers the receiver,
 * and releaseObserve unregisters it and clears the callback. Each fetch reads the xml column of
 * the first matching row and passes the parsed result to the callback, or null when an exception
 * occurs.
 */
package com.oplus.apm.config.impl

import android.content.BroadcastReceiver
import android.content.ContentProviderClient
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Build
import com.oplus.apm.config.ConfigChangeCallback
import com.oplus.apm.config.IConfigFetcher
import com.oplus.apm.util.Logger
import com.oplus.apm.util.ThreadPool

class RusFetcher(
  private val configName: String,
  private val isAllInOne: Boolean) : IConfigFetcher<RusConfig> {
  /**
   * Set by observeUpdate and cleared by releaseObserve; while it is null the receiver ignores
   * broadcasts.
   */
  private var configChangeCallback: ConfigChangeCallback<RusConfig>? = null

  private val configReceiver: BroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      val callback = this@RusFetcher.configChangeCallback
      if (intent != null && context != null && callback != null) {

        // The broadcast carries the names of updated configs, and a fetch starts only if this
        // fetcher's name is among them.
        val configList = intent.getStringArrayListExtra("ROM_UPDATE_CONFIG_LIST")
        if (configList != null && configList.contains(this@RusFetcher.configName)) {
          this@RusFetcher.fetchConfig(context, callback)
        }
      }
    }
  }

  override fun fetchConfig(context: Context, callback: ConfigChangeCallback<RusConfig>?) {
    // Returns at once; the query and the callback run on a pool thread.
    ThreadPool.getInstance().execute(Runnable { executeFetchConfig(context, callback) })
  }

  override fun observeUpdate(context: Context, configChangeCallback: ConfigChangeCallback<RusConfig>?) {
    this.configChangeCallback = configChangeCallback
    val filter = IntentFilter()
    filter.addAction(ACTION_ROM_UPDATE_CONFIG_SUCCESS)
    // API levels above 33 use the overload that takes an export flag; in both branches only
    // senders holding the given permission can deliver.
    if (Build.VERSION.SDK_INT > 33) {
      context.registerReceiver(configReceiver, filter, "oplus.permission.OPLUS_COMPONENT_SAFE", null, Context.RECEIVER_EXPORTED)
    } else {
      context.registerReceiver(configReceiver, filter, "oplus.permission.OPLUS_COMPONENT_SAFE", null)
    }
  }

  override fun releaseObserve(context: Context) {
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
    // this must follow observeUpdate.
    context.unregisterReceiver(configReceiver)
    this.configChangeCallback = null
  }

  private fun executeFetchConfig(context: Context, callback: ConfigChangeCallback<RusConfig>?) {
    val projection = arrayOf("xml")

    val selectionArgs = arrayOf<String>(configName)

    var client: ContentProviderClient? = null
    try {
      // isAllInOne chooses between two provider authorities for the same update_list table.
      val uri = Uri.parse(if (isAllInOne) "content://com.oplus.romupdate.provider.db/update_list" else "content://com.nearme.romupdate.provider.db/update_list")

      // If no provider resolves, the null is turned into an exception by !!, caught below, and
      // null is reported to the callback.
      client = context.getContentResolver().acquireUnstableContentProviderClient(uri)!!
      val cursor: Cursor? = client
        .query(uri, projection, "filtername=?", selectionArgs, null)
      // use closes the cursor even when parsing or the callback throws; such a throw reaches the
      // catch below, which then calls the callback again with null.
      cursor.use {
        if (it != null && it.getCount() > 0) {
          val index = it.getColumnIndex("xml")
          // Only the first matching row is read.
          it.moveToNext()
          val config = it.getString(index)
          if (callback != null) {
            callback.onChange(RusConfig.fromJson(config))
          }

          Logger.i(TAG, "rus config : " + config)
        } else {
          // An empty result only logs a warning and does not call the callback, unlike the
          // exception path.
          Logger.w(TAG, "rus config cursor is null or empty")
        }
      }
    } catch (t: Exception) {
      Logger.w(TAG, "get rus config failed " + t.message)
      callback?.onChange(null)
    } finally {
      // The client is released on every path once it has been acquired.
      client?.release()
    }
  }

  companion object {
    private const val ROM_UPDATE_CONFIG_LIST: String = "ROM_UPDATE_CONFIG_LIST"
    private const val URI_ALL_IN_ONE: String = "content://com.oplus.romupdate.provider.db/update_list"
    private const val URI_SPLIT: String = "content://com.nearme.romupdate.provider.db/update_list"
    private const val COMPONENT_SAFE_PERMISSION: String = "oplus.permission.OPLUS_COMPONENT_SAFE"
    private const val TAG: String = "RusFetcher"
    private const val COLUMN_NAME_XML: String = "xml"
    private val ACTION_ROM_UPDATE_CONFIG_SUCCESS: String = "oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS"
  }
}
