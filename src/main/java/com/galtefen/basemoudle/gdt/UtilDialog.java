/*
 * Builds two variants of one dialog layout, each 96% of the display width, not cancelable, with a
 * native ad loaded into its container through NativeManager. showWarningDialog takes the title and
 * button texts from the caller and routes the two buttons to the listener's cancle and confirm
 * before dismissing. showExitAppDialog uses fixed texts and finishes the activity from its exit
 * button. In both, the close icon only dismisses.
 */
package com.galtefen.basemoudle.gdt;

import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtefen.basemoudle.R;
import com.galtefen.basemoudle.adutil.manager.NativeManager;
import com.galtefen.basemoudle.util.UiUtil;

public class UtilDialog {
    public static void showWarningDialog(FragmentActivity context, String AboutUsText, String close, String head, OnDialogOnclikListener listener) {
        // Delegates with the close icon shown.
        showWarningDialog(context, AboutUsText, close, head, true, listener);
    }

    public static void showWarningDialog(FragmentActivity context, String AboutUsText, final String close, String head, boolean isVisibleClose, final OnDialogOnclikListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.how_to_use_di_zi_gui_shipin, null);
        final MyDialog dialog = new MyDialog(context, view, R.style.dialog);
        Window window = dialog.getWindow();
        Display d = context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // A 1080-pixel-wide display gives (int) 1036.8 = 1036 pixels.
        p.width = (int) (d.getWidth() * 0.96);
        window.setAttributes(p);
        ImageButton close_image = view.findViewById(R.id.close_image);
        close_image.setOnClickListener(v -> dialog.dismiss());
        TextView change_result_head = view.findViewById(R.id.change_result_head);
        change_result_head.setText(head);
        Button AboutUs = view.findViewById(R.id.about_us);
        AboutUs.setText(AboutUsText);
        Button CloseButton = view.findViewById(R.id.close_button);

        UiUtil.setVisible(close_image, isVisibleClose);
        // A button whose text is null or empty is hidden, so a caller can drop either button by
        // passing an empty string.
        UiUtil.setVisible(AboutUs, !TextUtils.isEmpty(AboutUsText));
        UiUtil.setVisible(CloseButton, !TextUtils.isEmpty(close));

        // The about_us button calls cancle and the close_button calls confirm, so keep this
        // mapping in mind when wiring listeners.
        AboutUs.setOnClickListener(v -> {
            listener.cancle();
            dialog.dismiss();
        });
        CloseButton.setText(close);
        CloseButton.setOnClickListener(v -> {
            listener.confirm();
            dialog.dismiss();
        });


        NativeManager.showAD(context, (FrameLayout) view.findViewById(R.id.container));
        // Not cancelable, so Back does not dismiss; only the buttons and the close icon do.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showExitAppDialog(FragmentActivity context) {
        View view = LayoutInflater.from(context).inflate(R.layout.how_to_use_di_zi_gui_shipin, null);
        final MyDialog dialog = new MyDialog(context, view, R.style.dialog);
        Window window = dialog.getWindow();
        Display d = context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = (int) (d.getWidth() * 0.96);
        window.setAttributes(p);
        ImageButton close_image = view.findViewById(R.id.close_image);
        close_image.setOnClickListener(v -> dialog.dismiss());
        Button AboutUs = view.findViewById(R.id.about_us);
        AboutUs.setText("关  闭");
        Button CloseButton = view.findViewById(R.id.close_button);
        // This left button only dismisses, while the right one also finishes the activity after
        // dismissing.
        AboutUs.setOnClickListener(v -> dialog.dismiss());
        CloseButton.setText("退  出");
        CloseButton.setOnClickListener(v -> {
            dialog.dismiss();
            context.finish();
        });
        TextView change_result_head = view.findViewById(R.id.change_result_head);
        change_result_head.setText("确定退出？");
        NativeManager.showAD(context, (FrameLayout) view.findViewById(R.id.container));
        dialog.setCancelable(false);
        dialog.show();
    }
}
