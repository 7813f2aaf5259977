/*
 * Phone-number and password login screen backed by Bmob, with a separate entry through
 * LoginTools.wxLogin and tappable links to the terms and privacy pages. login validates input,
 * checks whether the number exists, then either offers registration through saveUser or verifies
 * the password through phoneLogin; both paths end in updateUser. On success updateUser stores the
 * user as JSON and posts RxBus event 10069, which this activity also subscribes to in onCreate in
 * order to finish itself. The shared promptDialog is shown before each network step and dismissed
 * on each result.
 */
package com.elviza.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.helper.GsonUtil;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.galtefen.basemoudle.bmobdata.UserInfo;
import com.galtefen.basemoudle.privacy.PrivacyPolicyActivity;
import com.galtefen.basemoudle.privacy.TermsActivity;
import com.galtefen.basemoudle.rxbus.RxBus;
import com.galtefen.basemoudle.util.SPUtil;
import com.galtefen.basemoudle.util.StringUtil;
import com.galtefen.basemoudle.util.Titlebar;
import com.galtefen.basemoudle.util.ToastUtil;
import com.galtefen.basemoudle.wxlogin.LoginTools;
import com.lxj.xpopup.XPopup;
import com.elviza.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;

import me.leefeng.promptlibrary.PromptDialog;

public class LoginActivity  extends FragmentActivity{

    EditText et_phone,et_password;
    Button btn_login;
    View btn_wx_login;
    CheckBox ck_agree;
    TextView tv_reset_password;
    TextView tv_app_privacy;
    View back_btn;
    PromptDialog promptDialog;
    /**
     * Holds the RxBus subscription created in onCreate; it is disposed in onDestroy.
     */
    Disposable disposable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        promptDialog=new PromptDialog(this);
        Titlebar.initTitleBar(this);
        et_phone=findViewById(R.id.et_phone);
        et_password=findViewById(R.id.et_password);
        btn_login=findViewById(R.id.btn_login);
        btn_wx_login=findViewById(R.id.btn_wx_login);
        ck_agree=findViewById(R.id.ck_agree);
        back_btn=findViewById(R.id.back_btn);
        tv_reset_password=findViewById(R.id.tv_rest_password);
        tv_app_privacy=findViewById(R.id.tv_app_privacy);
        back_btn.setOnClickListener((view)-> finish());
        btn_login.setOnClickListener((view)->{
            login();
        });
        btn_wx_login.setOnClickListener((view)->{
            wxLogin();
        });
        tv_reset_password.setOnClickListener((view)->{
            new XPopup.Builder(this).asConfirm("", "请加客服QQ：123456789", "",
                    "确认", () -> {

                    }, null, true)
                    .show();
        });
        tv_app_privacy.setText(getAppPrivacySpan());
        tv_app_privacy.setMovementMethod(LinkMovementMethod.getInstance());
        // Any post of event code 10069, including the one from updateUser, closes this screen on
        // the main thread.
        disposable = RxBus.getDefault().toObservable(10069, String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message -> {
                    finish();
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposable.dispose();
    }

    private SpannableString getAppPrivacySpan() {
        // Offsets 2–8 cover 《用户协议》 and 9–15 cover 《隐私协议》, so each pair of color, 14dp size and
        // click spans covers one bracketed title.
        SpannableString spannableString = new SpannableString("同意《用户协议》和《隐私协议》");
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), 2, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), 9, 15, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(14, true);
        spannableString.setSpan(absoluteSizeSpan, 2, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan absoluteSizeSpan2 = new AbsoluteSizeSpan(14, true);
        spannableString.setSpan(absoluteSizeSpan2, 9, 15, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        //设置点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent it = new Intent(LoginActivity.this, TermsActivity.class);
                startActivity(it);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
            }
        };
        spannableString.setSpan(clickableSpan, 2, 8, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent it = new Intent(LoginActivity.this, PrivacyPolicyActivity.class);
                startActivity(it);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
            }
        };
        spannableString.setSpan(clickableSpan2, 9, 15, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return spannableString;
    }
    /**
     * Requires the agreement checkbox; the loading dialog shown here is not dismissed anywhere in
     * this method.
     */
    private void wxLogin() {
        if(!ck_agree.isChecked()){
            ToastUtil.toastCenter(this,"请先阅读并同意《用户协议》和《隐私协议》");
            return;
        }
        promptDialog.showLoading("登录中");
        LoginTools.wxLogin(this);
    }
    /**
     * Checks run in order: empty phone, empty password, phone format, then agreement, and the
     * first failure shows its toast and stops.
     */
    private void login() {
        String phone = et_phone.getText().toString();
        String password = et_password.getText().toString();
        if(StringUtil.isEmpty(phone)){
            ToastUtil.toastCenter(this,"请输入手机号码");
            return;
        }
        if(StringUtil.isEmpty(password)){
            ToastUtil.toastCenter(this,"请输入密码");
            return;
        }
        if(!StringUtil.isMobileNO(phone)){
            ToastUtil.toastCenter(this,"手机号码格式不正确");
            return;
        }
        if(!ck_agree.isChecked()){
            ToastUtil.toastCenter(this,"请先阅读并同意《用户协议》和《隐私协议》");
            return;
        }
        promptDialog.showLoading("正在登录中");
        // This first query tests only whether the number exists; no match leads to the
        // registration prompt instead of a password error.
        BmobQuery<UserInfo> query = new BmobQuery<>();
        query.addWhereEqualTo("mobilePhone",phone);
        query.setLimit(1);
        query.findObjects(new FindListener<UserInfo>() {
            @Override
            public void done(List<UserInfo> list, BmobException bmobException) {
                if(bmobException==null){
                    if(list.size()<=0){
                        promptDialog.dismiss();
                        showRegisterTips(phone,password);
                    }else{
                        phoneLogin(phone,password);
                    }
                }else{
                    promptDialog.dismiss();
                    ToastUtil.toastCenter(LoginActivity.this,"登录失败，请重试！");
                }
            }
        });
    }

    /**
     * Matches phone and password together, so an empty result means the password is wrong for an
     * existing number.
     */
    private void phoneLogin(String phone, String password) {
        BmobQuery<UserInfo> query = new BmobQuery<>();
        query.addWhereEqualTo("mobilePhone",phone);
        query.addWhereEqualTo("password",password);
        query.setLimit(1);
        query.findObjects(new FindListener<UserInfo>() {
            @Override
            public void done(List<UserInfo> list, BmobException bmobException) {
                if(bmobException==null){
                    if(list.size()==0){
                        ToastUtil.toastCenter(LoginActivity.this,"账号密码不正确，请重试");
                        promptDialog.dismiss();
                    }else{
                        updateUser(list.get(0));
                    }
                }else{
                   promptDialog.dismiss();
                    ToastUtil.toastCenter(LoginActivity.this,"登录失败，请重试！");
                }
            }
        });
    }
    /**
     * Updates the record under its own objectId; only after that succeeds is the user cached under
     * "USER_INFO" and event 10069 posted.
     */
    private void updateUser(UserInfo userInfo) {
        userInfo.update(userInfo.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if(e==null){
                    promptDialog.dismiss();
                    SPUtil.put("USER_INFO",GsonUtil.toJson(userInfo));
                    RxBus.getDefault().post(10069,"");
                    ToastUtil.toastCenter(LoginActivity.this,"登录成功");
                }else{
                    promptDialog.dismiss();
                    ToastUtil.toastCenter(LoginActivity.this,"登录失败，请重试！");
                }
            }
        });
    }
    /**
     * Creates a non-VIP user with nickname "用户" plus the number, empty dueTime and vipType 0, then
     * reuses the returned objectId as userId and finishes the login through updateUser.
     */
    private void saveUser(String phone, String password) {
        UserInfo userInfo = new UserInfo();
        userInfo.setMobilePhone(phone);
        userInfo.setPassword(password);
        userInfo.setNickName("用户"+phone);
        userInfo.setVip(false);
        userInfo.setDueTime("");
        userInfo.setVipType(0);
        userInfo.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                if(e==null){
                    promptDialog.dismiss();
                    userInfo.setUserId(s);
                    updateUser(userInfo);
                }else{
                    promptDialog.dismiss();
                    ToastUtil.toastCenter(LoginActivity.this,"注册失败，请重试！");
                }
            }
        });
    }
    /**
     * Registration starts only when the user confirms, and it reopens the loading dialog that
     * login dismissed.
     */
    private void showRegisterTips(String phone, String password) {
        new XPopup.Builder(this)
                .asConfirm("提示","当前手机号码未注册，是否注册该手机号？",
                ()->{
                    promptDialog.showLoading("正在登录中");
                    saveUser(phone,password);
                })
                .show();
    }
}
