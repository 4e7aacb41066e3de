// Stand-in for the TikTok Business SDK: it keeps its state in memory, sends nothing, and logs
// what reaches it.
package com.tiktok

import android.content.Context
import android.util.Log
import com.tiktok.appevents.base.TTBaseEvent

object TikTokBusinessSdk {
  private const val TAG = "TikTokBusinessSdk"

  var initialized = false
  var switchOn = false
  /** externalId, externalUserName, phoneNumber, email, as identify() got them; null after logout(). */
  var user: List<String?>? = null
  val events = mutableListOf<TTBaseEvent>()

  enum class LogLevel { INFO }

  interface TTInitCallback {
    fun success()
    fun fail(code: Int, msg: String?)
  }

  class TTConfig(val context: Context) {
    var appId = ""
    var ttAppId = ""
    var autoStart = true

    fun setAppId(appId: String) = apply { this.appId = appId }
    fun setTTAppId(ttAppId: String) = apply { this.ttAppId = ttAppId }
    /**
     * The level is ignored in this stub, unlike the TikTok Business SDK, where it sets how much
     * the SDK logs.
     */
    fun setLogLevel(level: LogLevel) = this
    fun disableAutoStart() = apply { autoStart = false }
  }

  fun isInitialized() = initialized

  fun getNetworkSwitch() = switchOn

  fun startTrack() {
    switchOn = true
  }

  fun initializeSdk(config: TTConfig, callback: TTInitCallback) {
    if (config.appId.isBlank() || config.ttAppId.isBlank()) {
      callback.fail(1, "appId and TikTok appId are required")
      return
    }
    initialized = true
    if (config.autoStart) startTrack()
    callback.success()
  }

  fun identify(externalId: String?, externalUserName: String?, phoneNumber: String?, email: String?) {
    user = listOf(externalId, externalUserName, phoneNumber, email)
    Log.i(TAG, "identify: externalId=$externalId, userName=$externalUserName, phone=$phoneNumber, email=$email")
  }

  fun logout() {
    user = null
    Log.i(TAG, "logout: user cleared")
  }

  /**
   * Here the event is only kept in events and logged; the TikTok Business SDK sends tracked events
   * to TikTok.
   */
  fun trackTTEvent(event: TTBaseEvent) {
    events += event
    Log.i(TAG, "trackTTEvent: ${event.eventName}, eventId=${event.eventId}, properties=${event.properties}")
  }
}
