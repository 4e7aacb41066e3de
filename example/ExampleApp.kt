// The app's host part, under Robolectric: reads expo-module.config.json, creates the module it
// registers, and runs the JS calls in the JSON-lines file named by -Dcalls=, printing each outcome.
import android.content.Context
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** Loads the module that expo-module.config.json registers for Android, over [reactContext]. */
fun loadModule(reactContext: Context?): ModuleDefinitionData {
  val config = JSONObject(File("expo-module.config.json").readText())
  val className = config.getJSONObject("android").getJSONArray("modules").getString(0)
  val module = Class.forName(className).getDeclaredConstructor().newInstance() as Module
  module.appContext = AppContext(reactContext)
  return module.definition()
}

/** A promise that keeps how the call settled. */
class Outcome : Promise {
  var value: Any? = null
  var code: String? = null
  var message: String? = null

  override fun resolve(value: Any?) {
    this.value = value
  }

  override fun reject(code: String, message: String?, cause: Throwable?) {
    this.code = code
    this.message = message
  }

  override fun toString() = if (code == null) "resolved: $value" else "rejected $code: $message"
}

private fun jsValue(json: Any?): Any? = when (json) {
  JSONObject.NULL -> null
  is JSONObject -> json.keys().asSequence().associateWith { jsValue(json.get(it)) }
  else -> json
}

@RunWith(RobolectricTestRunner::class)
class ExampleApp {
  @Test
  fun run() {
    ShadowLog.stream = System.out
    val module = loadModule(RuntimeEnvironment.getApplication())
    for (line in File(System.getProperty("calls")).readLines().filter { it.isNotBlank() }) {
      val call = JSONArray(line)
      val outcome = Outcome()
      module.call(call.getString(0), (1 until call.length()).map { jsValue(call.get(it)) }, outcome)
      println("${call.getString(0)} -> $outcome")
    }
  }
}
