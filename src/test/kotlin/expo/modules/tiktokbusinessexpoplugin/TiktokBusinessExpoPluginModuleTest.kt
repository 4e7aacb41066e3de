/*
 * Exercises the module that expo-module.config.json registers, calling its async functions by name
 * through ModuleDefinitionData.call and checking both how each Outcome settled and what reached
 * the in-memory TikTokBusinessSdk stub. Before each test, setUp clears the stub's shared state and
 * loads a fresh module. Each test therefore starts with no SDK initialized, tracking off, no user
 * and no events. The other calls depend on a successful initialize first.
 */
package expo.modules.tiktokbusinessexpoplugin

import Outcome
import com.tiktok.TikTokBusinessSdk
import expo.modules.kotlin.modules.ModuleDefinitionData
import loadModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TiktokBusinessExpoPluginModuleTest {
  private lateinit var module: ModuleDefinitionData

  @Before
  fun setUp() {
    // TikTokBusinessSdk is an object, so its state would carry over from one test to the next
    // without this reset.
    TikTokBusinessSdk.initialized = false
    TikTokBusinessSdk.switchOn = false
    TikTokBusinessSdk.user = null
    TikTokBusinessSdk.events.clear()
    module = loadModule(RuntimeEnvironment.getApplication())
  }

  /**
   * The varargs become the JS argument list; call looks the name up with getValue, so a name the
   * module did not register throws instead of rejecting.
   */
  private fun call(name: String, vararg args: Any?) = Outcome().also { module.call(name, args.toList(), it) }

  @Test
  fun initializeStartsTrackingWhenAsked() {
    assertEquals("SDK Initialized Successfully.", call("initialize", "app", "tt", true).value)
    assertTrue(TikTokBusinessSdk.getNetworkSwitch())
  }

  @Test
  fun repeatInitializeStartsTrackingOnlyWhenAskedAndNotYetStarted() {
    call("initialize", "app", "tt", false)
    assertEquals("SDK already initialized.", call("initialize", "app", "tt", false).value)
    assertFalse(TikTokBusinessSdk.getNetworkSwitch())
    assertEquals("SDK already initialized.", call("initialize", "app", "tt", true).value)
    assertTrue(TikTokBusinessSdk.getNetworkSwitch())
    // With the switch turned off by hand, a later initialize with true still leaves it off. So the
    // module must keep its own record that it already started tracking rather than reading the
    // SDK's switch.
    TikTokBusinessSdk.switchOn = false
    call("initialize", "app", "tt", true)
    assertFalse(TikTokBusinessSdk.getNetworkSwitch())
  }

  @Test
  fun initializeRejectsWithoutContextOrWhenTheSdkFails() {
    // A null context makes initialize reject with INIT_EXCEPTION; an empty app id instead reaches
    // the stub's blank check, whose fail callback yields INIT_FAIL.
    module = loadModule(null)
    assertEquals("INIT_EXCEPTION", call("initialize", "app", "tt", true).code)
    module = loadModule(RuntimeEnvironment.getApplication())
    assertEquals("INIT_FAIL", call("initialize", "", "tt", true).code)
    assertFalse(TikTokBusinessSdk.isInitialized())
  }

  @Test
  fun callsBeforeInitializeReject() {
    // Before initialize, none of these calls may reach the SDK, so the user stays null and no
    // event is recorded.
    for (outcome in listOf(call("identify", "u1", null, null), call("logout"), call("trackEvent", "Login", null, null))) {
      assertEquals("SDK_NOT_INITIALIZED", outcome.code)
    }
    assertNull(TikTokBusinessSdk.user)
    assertTrue(TikTokBusinessSdk.events.isEmpty())
  }

  @Test
  fun identifyHandsTheUserToTheSdk() {
    call("initialize", "app", "tt", true)
    assertEquals("Identify call successful.", call("identify", "u1", "a@b.c", "555").value)
    // The module passes no user name, and the email given second arrives last, in the SDK's
    // parameter order.
    assertEquals(listOf("u1", null, "555", "a@b.c"), TikTokBusinessSdk.user)
  }

  @Test
  fun logoutClearsTheUser() {
    call("initialize", "app", "tt", true)
    call("identify", "u1", null, null)
    assertEquals("Logout successful.", call("logout").value)
    assertNull(TikTokBusinessSdk.user)
  }

  @Test
  fun trackEventHandsNamePropertiesAndIdToTheSdk() {
    call("initialize", "app", "tt", true)
    assertEquals("Event 'Purchase' tracked successfully.", call("trackEvent", "Purchase", mapOf("currency" to "USD"), "order-1").value)
    assertEquals("Event 'ViewContent' tracked successfully.", call("trackEvent", "ViewContent", null, null).value)
    // Destructuring needs at least two recorded events, which keep the order of the calls.
    val (purchase, viewContent) = TikTokBusinessSdk.events
    assertEquals(listOf("Purchase", "order-1", mapOf("currency" to "USD")), listOf(purchase.eventName, purchase.eventId, purchase.properties))
    // Null properties and a null id reach the SDK as an empty map and an empty event id.
    assertEquals(listOf("ViewContent", "", emptyMap<String, String>()), listOf(viewContent.eventName, viewContent.eventId, viewContent.properties))
  }
}
