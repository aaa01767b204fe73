/*
 * Single-method interface, usable as a lambda, that receives request code, result code and an
 * optional Intent.
 */
package co.galvania.android.core.app

import android.content.Intent

fun interface ActivityResultCallback {
    fun result(requestCode: Int, resultCode: Int, data: Intent?)
}
