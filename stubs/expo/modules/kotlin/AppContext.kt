// Stand-in for the Expo app runtime (expo-modules-core): the host's app context and promise.
package expo.modules.kotlin

import android.content.Context

class AppContext(val reactContext: Context?)

interface Promise {
  fun resolve(value: Any?)
  fun reject(code: String, message: String?, cause: Throwable?)
}
