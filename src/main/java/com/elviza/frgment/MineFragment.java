/*
 * Shows the signed-in user's nickname and membership status, and sends taps on to the login,
 * logout, membership purchase, feedback, terms and privacy screens. bindView stores the two
 * TextViews and sets the click handlers. initViews fills those views through initUserInfo and
 * subscribes to RxBus code 10069, so each such event re-reads UserUtil on the main thread.
 * initUserInfo writes to the stored views, so bindView must have assigned them before it runs. The
 * subscription is kept in disposable and released in onDestroyView.
 */
package com.elviza.frgment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galtefen.basemoudle.privacy.PrivacyPolicyActivity;
import com.galtefen.basemoudle.privacy.TermsActivity;
import com.galtefen.basemoudle.rxbus.RxBus;
import com.galtefen.basemoudle.util.DateUtils;
import com.galtefen.basemoudle.util.UserUtil;
import com.elviza.R;
import com.elviza.activity.ExitLoginActivity;
import com.elviza.activity.FeedbackActivity;
import com.elviza.activity.LoginActivity;
import com.elviza.activity.OpenVipActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 我的
 */
public class MineFragment extends BaseFragment {

    /**
     * Assigned in bindView and written by initUserInfo; both stay null until bindView runs.
     */
    TextView tv_nick_name, tv_vip_status;
    /**
     * RxBus subscription created in initViews; onDestroyView disposes it.
     */
    Disposable disposable;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void bindView(View view) {
        tv_nick_name = view.findViewById(R.id.tv_nick_name);
        tv_vip_status = view.findViewById(R.id.tv_vip_status);
        // The same row leads to ExitLoginActivity when signed in and to LoginActivity otherwise;
        // the login state is checked at tap time, not at bind time.
        view.findViewById(R.id.ll_user).setOnClickListener(v -> {
            if (UserUtil.isLogin()) {
                startActivity(new Intent(getContext(), ExitLoginActivity.class));
            } else {
                startActivity(new Intent(getContext(), LoginActivity.class));
            }
        });
        // Opening membership requires a login. A signed-out user goes to LoginActivity, and the
        // return stops OpenVipActivity from opening as well.
        view.findViewById(R.id.tv_open_vip).setOnClickListener(v -> {
            if (!UserUtil.isLogin()) {
                startActivity(new Intent(getContext(), LoginActivity.class));
                return;
            }
            startActivity(new Intent(getContext(), OpenVipActivity.class));
        });
        view.findViewById(R.id.tv_feedback).setOnClickListener(v -> startActivity(new Intent(getContext(), FeedbackActivity.class)));
        view.findViewById(R.id.tv_terms).setOnClickListener(v -> startActivity(new Intent(getContext(), TermsActivity.class)));
        view.findViewById(R.id.tv_privacy).setOnClickListener(v -> startActivity(new Intent(getContext(), PrivacyPolicyActivity.class)));
    }

    @Override
    public void initParmers(Bundle parmers) {

    }

    @Override
    public void initViews() {
        initUserInfo();
        // The String payload is ignored, so any post with code 10069 triggers a refresh. observeOn
        // moves the callback to the main thread because it writes to TextViews.
        disposable = RxBus.getDefault().toObservable(10069, String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        initUserInfo();
                    }
                });
    }

    @Override
    protected void onLazyLoad() {

    }

    /**
     * Three outcomes: signed out shows the login prompt and the not-open status; signed in as VIP
     * shows the due time formatted by DateUtils.formatDate6; signed in without VIP shows the
     * not-open status. getUserInfo is read only after isLogin returns true.
     */
    private void initUserInfo() {
        if (!UserUtil.isLogin()) {
            tv_nick_name.setText("点击登录");
            tv_vip_status.setText("会员状态：未开通");
            return;
        }
        tv_nick_name.setText(UserUtil.getUserInfo().getNickName());
        if (UserUtil.isVIP()) {
            tv_vip_status.setText("到期时间：" + DateUtils.formatDate6(UserUtil.getUserInfo().getDueTime()));
        } else {
            tv_vip_status.setText("会员状态：未开通");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when initViews never ran. Disposing stops refresh callbacks from reaching views
        // that were destroyed.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
