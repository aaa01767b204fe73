/*
 * Checks how SpencerForm reads its JSON schema: one with only a title counts as an empty form.
 * Once properties exist, fetchInputs keeps only the properties entry and drops the title.
 */
package co.galvania.android.core.forms

import co.galvania.android.core.forms.api.ApiFormMethod
import co.galvania.android.core.forms.data.JsonSchema
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SpencerFormTest {

    /**
     * Every field is fixed except the schema, which is filled from the given key-value pairs.
     */
    private fun form(vararg schema: Pair<String, Any>) = SpencerForm("Approve", "Send", null,
        JsonSchema().apply { putAll(schema) }, null, "approve", ApiFormMethod.POST, "https://api.example/forms", "post_form", "Sending")

    @Test
    fun aSchemaWithOnlyATitleIsSubmittedWithoutInputs() {
        assertTrue(form("title" to "Approve the request").isEmptyForm())
        val withInputs = form("title" to "Edit", "properties" to mapOf("name" to mapOf("type" to "string")))
        assertFalse(withInputs.isEmptyForm())
        assertEquals(setOf("properties"), withInputs.fetchInputs().keys)
    }
}
