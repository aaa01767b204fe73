/*
 * Abstracts lookup of string and drawable resources by resource id.
 */
package co.galvania.android.news

import android.graphics.drawable.Drawable

interface IResourcesProvider {
    fun getString(id: Int): String
    fun getDrawable(id: Int): Drawable?
}
