/*
 * Exposes the TikTok Business SDK to JavaScript as an Expo module with four async functions.
 * initialize must succeed first, because identify, logout and trackEvent each check
 * TikTokBusinessSdk.isInitialized() and reject with SDK_NOT_INITIALIZED otherwise. The flag
 * isTrackingStartedManually is shared between initialize and trackEvent. It records that this
 * module called startTrack(), so a repeated initialize does not start tracking again, and
 * trackEvent can warn when tracking looks inactive. Each function settles its promise either by
 * resolving with a status string or by rejecting with an error code and the caught exception.
 */
package expo.modules.tiktokbusinessexpoplugin

import android.app.Application
import android.util.Log

import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.base.EventName
import com.tiktok.appevents.base.TTBaseEvent
import com.tiktok.appevents.contents.TTViewContentEvent

import expo.modules.kotlin.Promise
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class TiktokBusinessExpoPluginModule : Module() {

    companion object {
        private const val TAG = "TikTokBusinessExpoPlugin"
        // JS event name that is mapped to the SDK's ViewContent event builder
        const val VIEW_CONTENT_JS_EVENT_NAME = "ViewContent"
    }

    // Keep track of whether startTrack() was explicitly called by this plugin
    // This helps avoid calling startTrack() multiple times if initialize is called repeatedly
    // with autoStartTracking = true.
    private var isTrackingStartedManually = false

    /**
     * This is the one readiness check used both to gate the other functions and to send initialize
     * down its repeat-call branch.
     */
    private fun isSdkInitialized(): Boolean {
        return TikTokBusinessSdk.isInitialized()
    }


  override fun definition() = ModuleDefinition {
    Name("TiktokBusinessExpoPlugin")

    AsyncFunction("initialize") { appId: String, tiktokAppId: String, autoStartTrackingProvidedByJs: Boolean, promise: Promise ->
      try {
        // If there is no React context, or its application context is not an Application,
        // AppContextLost is thrown; the outer catch turns it into an INIT_EXCEPTION rejection.
        val context = appContext.reactContext?.applicationContext as? Application
          ?: throw Exceptions.AppContextLost()

        if (isSdkInitialized()) {
            // On a repeat call, startTrack() runs only if JS asks for auto-start, this module has
            // not already started tracking, and getNetworkSwitch() returns false. A startTrack()
            // failure here is only logged, and the promise still resolves as already initialized.
            if (autoStartTrackingProvidedByJs && !isTrackingStartedManually && !TikTokBusinessSdk.getNetworkSwitch()) {
                 try {
                    TikTokBusinessSdk.startTrack() // Start tracking if not already started
                    isTrackingStartedManually = true
                    Log.d(TAG, "Tracking (re)started after subsequent initialize call.")
                 } catch (trackException: Exception) {
                    Log.e(TAG, "Failed to start tracking on re-initialize: ${trackException.message}", trackException)
                 }
            }
            promise.resolve("SDK already initialized.")
            return@AsyncFunction
        }

        // The SDK is configured only on the first successful path, using both app IDs and INFO
        // logging.
        val config = TikTokBusinessSdk.TTConfig(context)
          .setAppId(appId)
          .setTTAppId(tiktokAppId)
          .setLogLevel(TikTokBusinessSdk.LogLevel.INFO)

        // With auto-start off, the SDK is told not to begin tracking by itself, so tracking stays
        // off until a later initialize(…, true).
        if(!autoStartTrackingProvidedByJs) {
             config.disableAutoStart()
        }


        // The promise is not settled when this call returns; it is resolved or rejected inside the
        // callback, once the SDK reports the result.
        TikTokBusinessSdk.initializeSdk(config, object : TikTokBusinessSdk.TTInitCallback {
          override fun success() {
            Log.i(TAG, "TikTok SDK initialized successfully.")
            // This uses the same startTrack() condition as the repeat-call path, minus the flag
            // check, because the flag cannot yet be set on a first initialization.
            if (autoStartTrackingProvidedByJs) {
                if (!TikTokBusinessSdk.getNetworkSwitch()) {
                    TikTokBusinessSdk.startTrack()
                    isTrackingStartedManually = true
                    Log.d(TAG, "startTrack() called after successful initialization.")
                } else {
                    Log.d(TAG, "networkSwitch is OFF, not starting track.")
                }
            }
            promise.resolve("SDK Initialized Successfully.")
          }

          override fun fail(code: Int, msg: String?) {
            Log.e(TAG, "TikTok SDK initialization failed. Code: $code, Message: $msg")
            // The SDK's numeric code and message are embedded in the INIT_FAIL message so JS can
            // tell failure causes apart.
            promise.reject("INIT_FAIL", "SDK Initialization Failed: Code $code, Msg $msg", null)
          }
        })
      } catch (e: Exception) {
        Log.e(TAG, "Exception during TikTok SDK initialization call: ${e.message}", e)
        promise.reject("INIT_EXCEPTION", "Exception during TikTok SDK initialization: ${e.message}", e)
      }
    }

    AsyncFunction("identify") { externalId: String?, email: String?, phoneNumber: String?, promise: Promise ->
      if (!isSdkInitialized()) {
        promise.reject("SDK_NOT_INITIALIZED", "SDK not initialized. Call initialize() first.", null)
        return@AsyncFunction
      }
      try {
        // The second identify argument is always passed as null. The other three fields pass
        // through as given and may each be null.
        TikTokBusinessSdk.identify(externalId, null, phoneNumber, email)
        // Only the presence of each identifier is logged, never its value.
        Log.d(TAG, "User identify called. ExternalId: ${externalId != null}, Email: ${email != null}, Phone: ${phoneNumber != null}")
        promise.resolve("Identify call successful.")
      } catch (e: Exception) {
        Log.e(TAG, "Exception during identify call: ${e.message}", e)
        promise.reject("IDENTIFY_EXCEPTION", "Exception during identify: ${e.message}", e)
      }
    }

    AsyncFunction("logout") { promise: Promise ->
      if (!isSdkInitialized()) {
        promise.reject("SDK_NOT_INITIALIZED", "SDK not initialized. Call initialize() first.", null)
        return@AsyncFunction
      }
      try {
        TikTokBusinessSdk.logout()
        Log.d(TAG, "User logout called via TikTokBusinessSdk.logout().")
        promise.resolve("Logout successful.")
      } catch (e: Exception) {
        Log.e(TAG, "Exception during logout: ${e.message}", e)
        promise.reject("LOGOUT_EXCEPTION", "Exception during logout: ${e.message}", e)
      }
    }

    AsyncFunction("trackEvent") { jsEventName: String, eventProperties: Map<String, String>?, eventId: String?, promise: Promise ->
      if (!isSdkInitialized()) {
        promise.reject("SDK_NOT_INITIALIZED", "SDK not initialized. Call initialize() first.", null)
        return@AsyncFunction
      }

      // Warn when tracking has not been started yet; events may only be queued.
      if (!TikTokBusinessSdk.getNetworkSwitch() && !isTrackingStartedManually && jsEventName != "TestEvent") {
          Log.w(TAG, "Tracking is not active. Events may be queued. Call initialize(autoStartTracking=true) or ensure startTrack() succeeded.")
      }

      try {
        // Names are matched exactly. For example, "ViewContent" gets the dedicated
        // TTViewContentEvent builder, while a name such as "Purchase" falls through to a generic
        // builder under that same name. A missing eventId becomes an empty string in every branch.
        val event: TTBaseEvent.Builder = when (jsEventName) {
            EventName.REGISTRATION.toString() -> TTBaseEvent.newBuilder(EventName.REGISTRATION.toString(), eventId ?: "")
            EventName.LOGIN.toString() -> TTBaseEvent.newBuilder(EventName.LOGIN.toString(), eventId ?: "")
            VIEW_CONTENT_JS_EVENT_NAME -> TTViewContentEvent.newBuilder(eventId ?: "")
            // Custom events or events without a dedicated builder.
            else -> TTBaseEvent.newBuilder(jsEventName, eventId ?: "")
        }

        // Add custom properties to the event builder.
        if (eventProperties != null) {
          // Properties are strings only and are added in the map's iteration order; a null map
          // adds none.
          for ((key, value) in eventProperties) {
            event.addProperty(key, value)
          }
        }

        // Build the TTBaseEvent and track it
        val ttBaseEvent = event.build()
        TikTokBusinessSdk.trackTTEvent(ttBaseEvent)

        // The logged name comes from the built event, so it can differ from jsEventName for the
        // ViewContent builder.
        Log.d(TAG, "Tracked event '${ttBaseEvent.eventName}' (JS name: '$jsEventName') with eventId '${eventId ?: ""}'")
        promise.resolve("Event '${ttBaseEvent.eventName}' tracked successfully.")
      } catch (e: Exception) {
        Log.e(TAG, "Exception during trackEvent '$jsEventName': ${e.message}", e)
        promise.reject("TRACK_EVENT_EXCEPTION", "Exception tracking event '$jsEventName': ${e.message}", e)
      }
    }


  }
}
