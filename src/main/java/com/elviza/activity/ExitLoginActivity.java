/*
 * Shows the signed-in user's nickname and id, lets the user copy the id, and offers two ways out:
 * logging out and deleting the account. Deletion asks for confirmation twice, then deletes the
 * user's Bmob record by objectId, and only after the server confirms does it clear local data.
 * Both paths leave the same local state: the "USER_INFO" preference holds an empty UserInfo
 * serialized with Gson. Both then post RxBus event 10069 with an empty payload and close the
 * screen.
 */
package com.elviza.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.helper.GsonUtil;
import cn.bmob.v3.listener.UpdateListener;

import com.galtefen.basemoudle.bmobdata.UserInfo;
import com.galtefen.basemoudle.gdt.OnDialogOnclikListener;
import com.galtefen.basemoudle.gdt.UtilDialog;
import com.galtefen.basemoudle.rxbus.RxBus;
import com.galtefen.basemoudle.util.SPUtil;
import com.galtefen.basemoudle.util.Titlebar;
import com.galtefen.basemoudle.util.ToastUtil;
import com.galtefen.basemoudle.util.UserUtil;
import com.elviza.R;
import com.elviza.util.ClipboardUtil;

import me.leefeng.promptlibrary.PromptDialog;

/**
 * Each view field is bound once in onCreate, and promptDialog is created there before any handler
 * can use it.
 */
public class ExitLoginActivity extends FragmentActivity {
    View back_btn;
    TextView tv_nick_name, tv_zhuxiao;
    PromptDialog promptDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_login);
        promptDialog = new PromptDialog(this);
        Titlebar.initTitleBar(this);
        tv_nick_name = findViewById(R.id.tv_nick_name);
        tv_zhuxiao = findViewById(R.id.tv_zhuxiao);
        back_btn = findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Both labels read the current user from UserUtil once, at creation, and are not refreshed
        // while the screen stays open.
        tv_nick_name.setText("用户名：" + UserUtil.getUserInfo().getNickName());
        TextView userId = findViewById(R.id.tv_user_id);
        userId.setText(UserUtil.getUserId());
        // The copied value comes from a new UserUtil.getUserId() call, so it is the same id shown
        // in tv_user_id.
        findViewById(R.id.btn_copy).setOnClickListener(v -> {
            ClipboardUtil.copyText(this,UserUtil.getUserId());
            ToastUtil.toastCenter(this,"复制成功");
        });

        tv_zhuxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first warning dialog only opens a second AlertDialog that lists the
                // consequences. Only that dialog's positive button starts the deletion.
                UtilDialog.showWarningDialog(ExitLoginActivity.this, "取消", "确定", "你确定要注销账号吗？", new OnDialogOnclikListener() {
                    @Override
                    public void confirm() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ExitLoginActivity.this);
                        builder.setIcon(android.R.drawable.alert_dark_frame);
                        builder.setTitle("温馨提示");
                        builder.setMessage("1、注销后将直接删除您的个人信息\n2、注销后将直接删除您的会员信息\n3、如已开通VIP将会停止正在享受的特权服务\n4、确认注销后无法恢复账号");
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                promptDialog.showLoading("加载中...");
                                // Only the objectId is copied onto a new UserInfo, because the
                                // Bmob delete call identifies the row by that id.
                                UserInfo userInfo = new UserInfo();
                                userInfo.setObjectId(UserUtil.getUserInfo().getObjectId());
                                userInfo.delete(new UpdateListener() {

                                    @Override
                                    public void done(BmobException e) {
                                        // The local user record is cleared only in the success
                                        // branch. On failure the stored user stays in place and
                                        // the loading dialog is closed, so the user is still
                                        // logged in and can try again.
                                        if (e == null) {
                                            promptDialog.dismiss();
                                            Toast.makeText(ExitLoginActivity.this, "注销账号成功", Toast.LENGTH_SHORT).show();
                                            // The key is not removed but overwritten with the JSON
                                            // of an empty UserInfo, the same value that exit()
                                            // writes.
                                            SPUtil.put("USER_INFO", GsonUtil.toJson(new UserInfo()));
                                            RxBus.getDefault().post(10069, "");
                                            finish();
                                        } else {
                                            Toast.makeText(ExitLoginActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                                            promptDialog.dismiss();
                                        }
                                    }
                                });
                            }
                        });
                        // The negative button has an empty handler; the AlertDialog closes by
                        // default when any of its buttons is clicked.
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.create().show();
                    }
                });

            }
        });
    }

    /**
     * Logs out locally without contacting the server, after one confirmation. It applies the same
     * preference reset and event as a successful deletion, so listeners on 10069 cannot tell the
     * two apart.
     */
    public void exit(View view) {
        UtilDialog.showWarningDialog(ExitLoginActivity.this, "取消", "确定", "确定要退出吗？", new OnDialogOnclikListener() {
            @Override
            public void confirm() {
                SPUtil.put("USER_INFO", GsonUtil.toJson(new UserInfo()));
                RxBus.getDefault().post(10069, "");
                finish();
            }
        });

    }
}
