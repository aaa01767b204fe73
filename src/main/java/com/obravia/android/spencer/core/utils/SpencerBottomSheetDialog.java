/*
 * A BottomSheetDialog that, on API 21 and up, marks its window with a translucent status bar each
 * time it is shown.
 */
package com.obravia.android.spencer.core.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.WindowManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class SpencerBottomSheetDialog extends BottomSheetDialog {

    public SpencerBottomSheetDialog(Context context) {
        super(context);
    }

    public SpencerBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    protected SpencerBottomSheetDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The flag is added before super.show() so the window already has it when it appears.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.show();
    }
}
