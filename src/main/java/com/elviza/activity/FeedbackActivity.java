/*
 * Collects feedback text and a phone number and checks both, then stores a Feedback object in Bmob
 * that is tagged with the current user id. Two preference keys hold the day of the last successful
 * submission and that day's count, which caps submissions at three per calendar day. The counter
 * is written only in the save callback, so failed submissions never use up the daily allowance.
 */
package com.elviza.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.galtefen.basemoudle.bmobdata.Feedback;
import com.galtefen.basemoudle.util.DateUtils;
import com.galtefen.basemoudle.util.SPUtil;
import com.galtefen.basemoudle.util.StringUtil;
import com.galtefen.basemoudle.util.Titlebar;
import com.galtefen.basemoudle.util.ToastUtil;
import com.galtefen.basemoudle.util.UserUtil;
import com.elviza.R;

import me.leefeng.promptlibrary.PromptDialog;

public class FeedbackActivity extends FragmentActivity {
    /**
     * FEEDBACK_DATE holds the last successful day as yyyyMMdd; FEEDBACK_TIMES holds how many
     * submissions succeeded on that day.
     */
    private static final String FEEDBACK_DATE = "feedBackDate";
    private static final String FEEDBACK_TIMES = "feedBackTimes";

    EditText et_content, et_phone;
    Button btn_commit;
    PromptDialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        Titlebar.initTitleBar(this);
        findViewById(R.id.back_btn).setOnClickListener(v -> finish());
        promptDialog = new PromptDialog(this);
        et_content = findViewById(R.id.et_content);
        et_phone = findViewById(R.id.et_phone);
        btn_commit = findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(v -> commitFeedback());
    }

    /**
     * The checks run in order: empty content, then empty phone, then phone format. Each failure
     * shows one toast and returns before any network call.
     */
    private void commitFeedback() {
        String content = et_content.getText().toString();
        String phone = et_phone.getText().toString();

        if (StringUtil.isEmpty(content)) {
            ToastUtil.toastCenter(this, "反馈内容不能为空");
            return;
        }

        if (StringUtil.isEmpty(phone)) {
            ToastUtil.toastCenter(this, "联系方式不能为空");
            return;
        }

        if (!StringUtil.isMobileNO(phone)) {
            ToastUtil.toastCenter(this, "手机号码格式错误");
            return;
        }

        String today = DateUtils.getToday("yyyyMMdd");
        Object feedBackDate = SPUtil.get(FEEDBACK_DATE, "");
        // The default of 1 only matters when the stored date matches today but no count was saved;
        // on any other day the value is replaced with 0 below.
        Integer feedBackTimes = (Integer) SPUtil.get(FEEDBACK_TIMES, 1);

        // Daily submission limit; the counter restarts on a new day
        if (today.equals(feedBackDate)) {
            // Worked example: the first submission of a day resets the count to 0 and stores 1 on
            // success. The second and third submissions store 2 and 3. The fourth finds 3 and is
            // refused until the date string changes.
            if (feedBackTimes == 3) {
                ToastUtil.toastCenter(this, "今日反馈次数过多，请明天再反馈。");
                return;
            }
        } else {
            feedBackTimes = 0;
        }

        promptDialog.showLoading("正在提交，请稍后");
        Feedback feedback = new Feedback();
        feedback.setContent(content);
        feedback.setMobilePhone(phone);
        feedback.setUserId(UserUtil.getUserId());
        // The anonymous listener needs an effectively final copy of the count that was reassigned
        // above.
        Integer finalFeedBackTimes = feedBackTimes;
        feedback.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                if (e == null) {
                    // The date and count are written together, so the next check compares against
                    // the day this submission succeeded.
                    SPUtil.put(FEEDBACK_DATE, today);
                    SPUtil.put(FEEDBACK_TIMES, finalFeedBackTimes + 1);
                    ToastUtil.toastCenter(FeedbackActivity.this, "提交成功，感谢您的意见！");
                    finish();
                } else {
                    ToastUtil.toastCenter(FeedbackActivity.this, "提交失败，请重试！");
                }
                // The loading dialog is dismissed in both branches; finish() has already been
                // requested on success.
                promptDialog.dismiss();
            }
        });
    }
}
