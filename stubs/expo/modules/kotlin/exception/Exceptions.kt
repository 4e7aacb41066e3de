// Stand-in for the Expo app runtime (expo-modules-core): the exceptions that modules throw.
package expo.modules.kotlin.exception

object Exceptions {
  class AppContextLost : Exception("The app context has been lost.")
}
