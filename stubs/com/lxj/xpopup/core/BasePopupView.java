/*
 * Stand-in for com.lxj:xpopup (not served by any registry reachable here) (stubs/).
 * The popup the Builder returns: show() and dismiss() over an AlertDialog.
 */
package com.lxj.xpopup.core;

import android.app.Dialog;

public class BasePopupView {
    private final Dialog dialog;

    public BasePopupView(Dialog dialog) {
        this.dialog = dialog;
    }

    public BasePopupView show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
