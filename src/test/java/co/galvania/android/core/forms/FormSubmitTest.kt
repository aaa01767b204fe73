/*
 * Drives SpencerFormActivity end to end, with the test playing the form page's script. It calls
 * the SpencerFormApiBridge registered as "Android" on the WebView, and it answers the
 * window.getFormObject() evaluation. Send does nothing until formValid(true) has been reported.
 * After that the page's JSON goes to the form's URL: wrapped with action and form_data when the
 * form has an action, or as the raw body when it has none. The backend routes keep what arrived in
 * backend.state for the assertions.
 */
package co.galvania.android.core.forms

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import backend.Reply
import co.galvania.android.core.forms.api.ApiFormMethod
import co.galvania.android.core.forms.data.JsonSchema
import co.galvania.android.core.forms.form.SpencerFormApiBridge
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** A JSON-schema form other than the profile's: sent only while its page reports it valid, POSTed with its action. */
@RunWith(HostRunner::class)
class FormSubmitTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun formIsSentOnlyWhenValidAndPostedWithItsAction() {
        val backend = driver.startBackend()
        // a request's decision endpoint: keeps what was sent and answers it back
        backend.route("POST", "/api/requests/{id}/decisions") { ex ->
            val decision = (ex.json as JsonObject).apply { addProperty("request", ex.params["id"]) }
            backend.state.add("decision", decision)
            Reply.json(decision, 201)
        }
        driver.launch().signIn()
        // A single string field with minLength 1, so an empty comment is invalid on the page's
        // side.
        val schema = JsonSchema().apply { put("properties", mapOf("comment" to mapOf("type" to "string", "minLength" to 1))) }
        // The action "approve", POST and the URL answered by the route above are the parts this
        // test checks.
        val form = SpencerForm("Approve", "Send", null, schema, null, "approve", ApiFormMethod.POST,
            backend.url("api/requests/42/decisions"), "post_decision", "Sending")
        // Started from the current top activity, so the form screen stacks above home; settle lets
        // it come up.
        driver.top!!.startActivity(SpencerFormActivity.createIntent(driver.top!!, form))
        driver.settle()
        val formScreen = driver.top!!
        assertEquals(driver.screen(), SpencerFormActivity::class.java, formScreen.javaClass)

        // the page's script plays its part through the "Android" bridge and window.getFormObject()
        val web = findWebView(formScreen.window.decorView)!!
        // The Robolectric shadow keeps the objects added with addJavascriptInterface. Taking this
        // one lets the test report validity as the page would.
        val bridge = shadowOf(web).getJavascriptInterface("Android") as SpencerFormApiBridge
        // Reported invalid: the tap on Send must not reach the decisions endpoint.
        bridge.formValid(false)
        driver.settle().tap("Send")
        assertTrue(backend.requests.toString(), backend.requests.none { it.first.startsWith("POST /api/requests") })

        bridge.formValid(true)
        driver.settle().tap("Send")
        // Once valid, Send asks the page for its values by evaluating this script. Answering its
        // callback with JSON lets the submission go on.
        assertEquals("window.getFormObject()", shadowOf(web).lastEvaluatedJavascript)
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue("""{"comment":"Fine by me"}""")
        driver.settle()

        val decision = backend.state.getAsJsonObject("decision")
        assertEquals("approve", decision.get("action").asString)
        // form_data carries the page's JSON as a string value, not as a nested object.
        assertEquals("""{"comment":"Fine by me"}""", decision.get("form_data").asString)
        // A successful post ends with RESULT_OK and the reply body in RESPONSE_BODY, and the form
        // screen leaves the top.
        assertEquals(Activity.RESULT_OK, shadowOf(formScreen).resultCode)
        assertTrue(shadowOf(formScreen).resultIntent.getStringExtra("RESPONSE_BODY")!!.contains("\"request\":\"42\""))
        assertTrue(driver.screen(), driver.top !is SpencerFormActivity)
    }

    @Test
    fun formWithoutAnActionIsPostedAsItsValuesWithQuotesAndBackslashesKept() {
        val backend = driver.startBackend()
        // a note endpoint taking the form's values themselves as its body
        backend.route("POST", "/api/notes") { ex ->
            backend.state.addProperty("note", ex.body)
            Reply.json(JsonObject(), 201)
        }
        driver.launch().signIn()
        val schema = JsonSchema().apply { put("properties", mapOf("comment" to mapOf("type" to "string"))) }
        val form = SpencerForm("Note", "Send", null, schema, null, null, ApiFormMethod.POST, backend.url("api/notes"), "post_note", "Sending")
        driver.top!!.startActivity(SpencerFormActivity.createIntent(driver.top!!, form))
        // The Driver's helpers chain the same steps as above: report valid, tap Send, answer the
        // getFormObject call.
        driver.settle().formValid(true).tap("Send").formAnswer("""{"comment":"Say \"yes\" to C:\\temp"}""")

        val sent = backend.state.get("note")?.asString
        // The body must still parse as JSON whose comment keeps the escaped quotes and the
        // backslash. The raw body is the failure message.
        assertEquals(sent, "Say \"yes\" to C:\\temp", runCatching { JsonParser.parseString(sent).asJsonObject.get("comment").asString }.getOrNull())
    }

    /**
     * Depth-first over the view tree, returning the first WebView found in child order, or null if
     * there is none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findWebView(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}
