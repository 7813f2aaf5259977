/*
 * Stand-in for me.leefeng:promptlibrary (not served by any registry reachable here) (stubs/).
 * Only the members the project calls: PromptDialog(activity), showLoading(text), dismiss(). The loading box is a view
 * laid over the activity's content, built in code: it takes the touches under it, not the keys, so Back reaches the screen.
 */
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PromptDialog {
    private final Activity activity;
    private LinearLayout box;
    private TextView textView;

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    public void showLoading(String text) {
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) {
                return;
            }
            if (box == null) {
                box = new LinearLayout(activity);
                box.setOrientation(LinearLayout.VERTICAL);
                box.setGravity(Gravity.CENTER);
                box.setClickable(true);
                box.addView(new ProgressBar(activity));
                textView = new TextView(activity);
                box.addView(textView);
            }
            textView.setText(text);
            if (box.getParent() == null) {
                ViewGroup content = activity.findViewById(android.R.id.content);
                content.addView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public void dismiss() {
        activity.runOnUiThread(() -> {
            if (box != null && box.getParent() != null) {
                ((ViewGroup) box.getParent()).removeView(box);
            }
        });
    }
}
