/*
 * Window extension properties for fullscreen state and screen brightness. The immersive getter
 * tests the system UI visibility bit, or the window flag on older API levels.
 */
package co.selrania.android.utils

import android.annotation.TargetApi
import android.os.Build
import android.view.Window

// 4 = SYSTEM_UI_FLAG_FULLSCREEN, 1024 = FLAG_FULLSCREEN
var Window.immersive: Boolean
    get() = if (Build.VERSION.SDK_INT >= 19) (decorView.systemUiVisibility and 4 != 0) else if (Build.VERSION.SDK_INT >= 16) (decorView.systemUiVisibility and 4 != 0) else attributes.flags and 1024 != 0
    set(enabled) {
        // Below API 19, setting immersive does nothing.
        if (Build.VERSION.SDK_INT < 19) return
        setImmersiveKitkat(this, enabled)
    }

private fun setImmersiveJellyBean(window: Window) {
    window.decorView.systemUiVisibility = 4
    window.setFlags(1024, 1024)
}

// 4102 = IMMERSIVE_STICKY | HIDE_NAVIGATION | FULLSCREEN
@TargetApi(19)
private fun setImmersiveKitkat(window: Window, enabled: Boolean) {
    // Passing false clears every system UI visibility flag, not only these three.
    window.decorView.systemUiVisibility = if (enabled) 4102 else 0
}

var Window.brightness: Float
    get() = attributes.screenBrightness
    set(value) {
        // Assigning attributes back is what makes the window apply the new brightness.
        attributes = attributes.apply {
            screenBrightness = value
        }
    }
