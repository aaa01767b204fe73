/*
 * Captures the Images.Image type for Gson when ImageDetailFragment parses its argument JSON.
 */
package co.galvania.android.core.image

import com.google.gson.reflect.TypeToken

class ImageTypeToken : TypeToken<Images.Image>()
