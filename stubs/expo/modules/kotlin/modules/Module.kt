// Stand-in for the Expo app runtime (expo-modules-core): a module, its definition, and how the
// host calls an async function by name. Calls run at once on the caller's thread.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise

abstract class Module {
  lateinit var appContext: AppContext
  abstract fun definition(): ModuleDefinitionData
}

class ModuleDefinitionData {
  var name: String? = null
  private val asyncFunctions = mutableMapOf<String, (List<Any?>, Promise) -> Unit>()

  fun Name(name: String) {
    this.name = name
  }

  fun AsyncFunction(name: String, body: (Promise) -> Unit) {
    asyncFunctions[name] = { _, promise -> body(promise) }
  }

  @Suppress("UNCHECKED_CAST")
  fun <P0, P1, P2> AsyncFunction(name: String, body: (P0, P1, P2, Promise) -> Unit) {
    asyncFunctions[name] = { args, promise ->
      body(args.getOrNull(0) as P0, args.getOrNull(1) as P1, args.getOrNull(2) as P2, promise)
    }
  }

  /** Calls the async function [name] with JS values, as the host does for a JS call. */
  fun call(name: String, args: List<Any?>, promise: Promise) = asyncFunctions.getValue(name)(args, promise)
}

fun ModuleDefinition(body: ModuleDefinitionData.() -> Unit) = ModuleDefinitionData().apply(body)
