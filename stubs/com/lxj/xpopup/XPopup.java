/*
 * Stand-in for com.lxj:xpopup (not served by any registry reachable here) (stubs/).
 * Only the members the project calls: Builder(context), asConfirm (both forms), asCenterList; popups are AlertDialogs built in code.
 */
package com.lxj.xpopup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnSelectListener;

/**
 * Popups are platform AlertDialogs rather than the library's own animated views, so only title,
 * message, buttons and list items are shown, without the library's styling.
 */
public class XPopup {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelBtnText, CharSequence confirmBtnText,
                                       final OnConfirmListener confirmListener, final OnCancelListener cancelListener, boolean isHideCancel) {
            AlertDialog.Builder b = new AlertDialog.Builder(context).setMessage(content);
            if (!TextUtils.isEmpty(title)) {
                b.setTitle(title);
            }
            b.setPositiveButton(TextUtils.isEmpty(confirmBtnText) ? "确定" : confirmBtnText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (confirmListener != null) {
                        confirmListener.onConfirm();
                    }
                }
            });
            if (!isHideCancel) {
                b.setNegativeButton(TextUtils.isEmpty(cancelBtnText) ? "取消" : cancelBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }
                });
            }
            return new BasePopupView(b.create());
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, OnConfirmListener confirmListener) {
            return asConfirm(title, content, null, null, confirmListener, null, false);
        }

        public BasePopupView asCenterList(CharSequence title, final String[] data, final OnSelectListener selectListener) {
            AlertDialog.Builder b = new AlertDialog.Builder(context).setItems(data, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (selectListener != null) {
                        selectListener.onSelect(which, data[which]);
                    }
                }
            });
            if (!TextUtils.isEmpty(title)) {
                b.setTitle(title);
            }
            return new BasePopupView(b.create());
        }
    }
}
