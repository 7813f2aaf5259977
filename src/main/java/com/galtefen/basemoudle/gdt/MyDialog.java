/*
 * A Dialog that shows the caller's view as its whole content, using the theme resource passed as
 * style.
 */
package com.galtefen.basemoudle.gdt;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 以给定 view 为内容、给定样式的对话框
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, View view, int style) {
        super(context, style);
        setContentView(view);
    }
}
