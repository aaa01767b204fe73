package co.selrania.android.utils;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtils {

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses editText and shows the keyboard for it. A tap on the field is simulated first,
     * since some keyboards only open for a field that was touched.
     */
    public static void showKeyboardWithTouchEvents(EditText editText) {
        editText.requestFocus();
        long time = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0f, 0f, 0);
        MotionEvent up = MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0f, 0f, 0);
        editText.dispatchTouchEvent(down);
        editText.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        editText.setSelection(editText.getText().length());

        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
