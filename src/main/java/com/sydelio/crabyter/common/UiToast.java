/*
 * Thin subclass of the library toast that only passes the context through.
 */
package com.sydelio.crabyter.common;

import android.content.Context;

import com.wy.widget.AppToast;

public class UiToast extends AppToast {

    public UiToast(Context context) {
        super(context);
    }

}
