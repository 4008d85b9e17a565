/*
 * Drives the account screen through five modes held in loginMode: password login, SMS login,
 * registration, identity verification and password reset, with updateViewsForMode showing the
 * matching panel and clearing its inputs. Clicks are validated on the UI thread, then each network
 * call runs on a new thread through the shared httpClient and RequestFactory, and results come
 * back by posting runnables or messages to uiHandler. A successful login or registration writes
 * the returned data to UserStorage, reloads UserSession and calls finishWithResult, which either
 * closes the screen with a callback or moves into identity verification. A review in progress is
 * polled by pollIdentifyResult, guarded by the volatile identifying flag, and every outcome
 * reaches the host through IdentifyResultTask. Stored login data at creation triggers a delayed
 * auto login that the user can cancel.
 */
package com.ralbetec.accountlib.account.siory;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralbetec.accountlib.R;
import com.ralbetec.accountlib.R2;
import com.ralbetec.accountlib.analytics.Analytics;
import com.ralbetec.accountlib.api.ICallback;

import app.base.BaseActivity;

import account.PrivacyConsent;
import account.UserSession;
import account.UserStorage;

import task.AutoLoginTask;
import task.LoginPanelLayoutTask;
import task.LoginSuccessTask;
import task.PrivacyCheckListener;

import net.rentarex.RequestFactory;

import sdk.util.IdCardWeights;

import sdkapi.AccountApi;

import ui.ToastUtils;

import java.util.Iterator;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listeners itself: onClick dispatches on view id for every bound button, and
 * onTouch gives the same press animation to each view registered in onCreate.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener
{
    //region 声明控件
    // 全部控件
    @BindView(R2.id.area_content)
    public RelativeLayout areaContent;

    /**
     * area1 to area5 are the panels for loginMode 1 to 5; updateViewsForMode makes the one for the
     * current mode visible and hides the other four.
     */
    @BindView(R2.id.area1)
    public RelativeLayout area1;
    @BindView(R2.id.area2)
    public RelativeLayout area2;
    @BindView(R2.id.area3)
    public RelativeLayout area3;
    @BindView(R2.id.area4)
    public RelativeLayout area4;
    @BindView(R2.id.area5)
    public RelativeLayout area5;

    /**
     * Overlay holding webView for the agreement and privacy pages; text_read_1 and text_read_2
     * show it and read_back_btn hides it again.
     */
    @BindView(R2.id.area_read)
    public RelativeLayout areaRead;

    @BindView(R2.id.content_bg)
    public ImageView contentBg;

    /**
     * Its checked state is what isAgreementChecked tests before password login, SMS login and
     * registration; password reset and identity submission don't consult it.
     */
    @BindView(R2.id.checkbox_read)
    public CheckBox checkBoxRead;

    @BindView(R2.id.text_read_1)
    public TextView textRead1;
    @BindView(R2.id.text_read_2)
    public TextView textRead2;
    @BindView(R2.id.webView)
    public WebView webView;
    @BindView(R2.id.read_back_btn)
    public TextView readBackBtn;

    @BindView(R2.id.goto_dynamic_page)
    public TextView gotoDynamicBtn;

    @BindView(R2.id.goto_create_account)
    public TextView createAccountBtn;

    @BindView(R2.id.goto_forget_pwd)
    public TextView forgetPwdBtn;

    @BindView(R2.id.goto_create_account2)
    public TextView createAccount2Btn;

    @BindView(R2.id.phone1_text)
    public EditText phone1Text;
    @BindView(R2.id.pwd1_text)
    public EditText pwd1Text;
    @BindView(R2.id.btn_login)
    public Button login1Btn;

    @BindView(R2.id.btn_get_code2)
    public Button getCode2Btn;
    @BindView(R2.id.phone2_text)
    public EditText phone2Text;
    @BindView(R2.id.code2_text)
    public EditText code2Text;
    @BindView(R2.id.btn_login2)
    public Button login2Btn;

    @BindView(R2.id.btn_get_code3)
    public Button getCode3Btn;
    @BindView(R2.id.phone3_text)
    public EditText phone3Text;
    @BindView(R2.id.code3_text)
    public EditText code3Text;
    @BindView(R2.id.pwd3_text)
    public EditText pwd3Text;
    @BindView(R2.id.btn_login3)
    public Button create3Btn;

    @BindView(R2.id.btn_get_code5)
    public Button getCode5Btn;
    @BindView(R2.id.phone5_text)
    public EditText phone5Text;
    @BindView(R2.id.code5_text)
    public EditText code5Text;
    @BindView(R2.id.pwd5_text)
    public EditText pwd5Text;
    @BindView(R2.id.btn_reset_pwd)
    public Button resetPwdBtn;

    /**
     * Disabled while a submission or a poll is running; the calls that enable it again either
     * check identifying or run after it has been cleared.
     */
    @BindView(R2.id.shiming_submit)
    public Button identify4Btn;
    @BindView(R2.id.identify_id_text)
    public EditText identifyIdText;
    @BindView(R2.id.identify_name_text)
    public EditText identifyNameText;

    /**
     * Shown in place of contentBg and areaContent while a stored session logs in automatically;
     * updateViewsForMode and UI_LOGIN_MANUAL hide it again.
     */
    @BindView(R2.id.autologin_layout)
    public RelativeLayout autologinLayout;
    @BindView(R2.id.btn_autologin_cancel)
    public Button btnCancelAutoLogin;

    @BindView(R2.id.image_logo)
    public ImageView imageLogo;

    @BindView(R2.id.linear_agree)
    public LinearLayout agreeArea;
    //endregion

    public Handler uiHandler = new LoginActivity.UIHandler();// UI 线程 Handler
    /**
     * One countdown per SMS panel, keyed by mode 2, 3 and 5 through setSmsTimer; SmsCodeResultTask
     * cancels the previous one before starting a new one, and onDestroy cancels and clears all
     * three.
     */
    public CountDownTimer smsTimer2;
    public CountDownTimer smsTimer3;
    public CountDownTimer smsTimer5;
    public volatile boolean identifying = false;// 防止实名认证结果被并发轮询的 volatile 标记
    /**
     * Also used as the log tag by ResetPasswordTask and SendSmsCodeTask.
     */
    static final String TAG = "AccountLib.login";// 日志 TAG

    // 登录模式：1 账号密码登录，2 手机快捷登录，3 注册，4 实名认证，5 重置密码
    public int loginMode = 1;

    /**
     * Setup order: layout and binding, click listeners, the restored consent, the mode 1 panels,
     * then the auto login decision, which may cover the panels with the overlay straight away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // ButterKnife.bind must follow setContentView because it looks up every bound field in the
        // inflated layout; all listener registrations below rely on those fields being set.
        setContentView(R.layout.activity_lib_login);
        ButterKnife.bind(this);

        // 界面布局完成后再动态适配面板布局
        contentBg.post(new LoginPanelLayoutTask(this));
        btnCancelAutoLogin.setOnClickListener(this);
        gotoDynamicBtn.setOnClickListener(this);
        textRead1.setOnClickListener(this);
        textRead2.setOnClickListener(this);
        readBackBtn.setOnClickListener(this);

        // 隐私协议已同意则默认勾选
        if(PrivacyConsent.isPrivacyAgreed(this)){
            // A previously stored consent pre-checks the box, so isAgreementChecked passes without
            // the user tapping it again.
            checkBoxRead.setChecked(true);
            Analytics.onPrivacyAgreed();
        }
        // The listener is attached after the restoring setChecked call, so restoring the saved
        // state doesn't fire PrivacyCheckListener.
        checkBoxRead.setOnCheckedChangeListener(new PrivacyCheckListener(this));

        login1Btn.setOnClickListener(this);
        createAccountBtn.setOnClickListener(this);
        forgetPwdBtn.setOnClickListener(this);
        getCode2Btn.setOnClickListener(this);
        login2Btn.setOnClickListener(this);
        createAccount2Btn.setOnClickListener(this);
        getCode3Btn.setOnClickListener(this);
        create3Btn.setOnClickListener(this);
        getCode5Btn.setOnClickListener(this);
        resetPwdBtn.setOnClickListener(this);

        identify4Btn.setOnClickListener(this);

        // 统一微缩效果：为所有可点击控件添加 onTouchListener
        View[] buttons = {
                btnCancelAutoLogin, gotoDynamicBtn, textRead1, textRead2, readBackBtn,
                login1Btn, createAccountBtn, forgetPwdBtn,
                getCode2Btn, login2Btn, createAccount2Btn,
                getCode3Btn, create3Btn,
                getCode5Btn, resetPwdBtn,
                identify4Btn
        };
        // Each listed view gets the shared press animation from onTouch; null entries are skipped.
        for (View btn : buttons) {
            if (btn != null) {
                btn.setOnTouchListener(this);
            }
        }

        // 根据模式设置布局
        loginMode = 1;
        // Mode 1 also clears the password panel's phone and password fields, so the screen opens
        // empty in password login.
        updateViewsForMode();

        // 检查状态和用户id，需要自动登录则开始自动登录
        UserSession session = UserSession.INSTANCE;
        // session.uid is only read after loadUserInfo, so the auto login check below uses the
        // loaded user data.
        session.loadUserInfo();
        UserStorage storage = UserStorage.INSTANCE;
        Log.i(TAG, "检查login， loginstatus=" + storage.getLoginStatus());
        Log.i(TAG, "检查login， uid=" + session.uid);

        // Auto login needs a login status other than -1 or 0 and a uid other than -1; for example
        // status 1 with uid 42 takes the else branch, while status 1 with uid -1 shows the login
        // panels.
        if(storage.getLoginStatus() == -1 || storage.getLoginStatus() == 0 || session.uid == -1){
            // 无登录数据
            Log.i(TAG, "无登录数据，打开登录界面 ");
        } else {
            // 当做已同意隐私协议
            Log.i(TAG, "开始自动登录 , uid="+ session.uid);
            Analytics.onPrivacyAgreed();

            // 隐藏界面
            Message msg = new Message();
            // UI_LOGIN_AUTO is sent at once to swap in the overlay, while UI_AUTO_LOGIN_START
            // waits 3000 ms; that delay is the window in which btn_autologin_cancel and onDestroy
            // can remove the pending start message.
            msg.what = UIHandler.UI_LOGIN_AUTO;
            uiHandler.sendMessage(msg);

            // 自动登录
            Message msg2 = new Message();
            msg2.what = UIHandler.UI_AUTO_LOGIN_START;
            uiHandler.sendMessageDelayed(msg2, 3000);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK goes through the same finishWithResult(true) path as a login; RESULT_CANCELED
        // makes area1 and area2 visible again, undoing UI_HIDE_LOGIN_AREAS; any other result code
        // does nothing.
        if (resultCode == RESULT_OK) {
            finishWithResult(true);
        } else if (resultCode == RESULT_CANCELED) {
            Message msg = new Message();
            msg.what = UIHandler.UI_SHOW_LOGIN_AREAS;
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void onDestroy()
    {
        // Removing the pending message stops only a start that hasn't happened yet; the timers
        // below are cancelled and nulled so no countdown ticks after destruction.
        uiHandler.removeMessages(UIHandler.UI_AUTO_LOGIN_START);// 界面关闭后不再自动登录
        if (smsTimer2 != null)
        {
            smsTimer2.cancel();
            smsTimer2 = null;
        }
        if (smsTimer3 != null)
        {
            smsTimer3.cancel();
            smsTimer3 = null;
        }
        if (smsTimer5 != null)
        {
            smsTimer5.cancel();
            smsTimer5 = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // 监听到返回按钮点击事件
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            // Back reports a cancelled login through finishWithResult(false), which sets
            // RESULT_CANCELED and finishes; the method still returns false for every key.
            finishWithResult(false);
        }
        return false;
    }

    /**
     * 统一微缩效果：按下缩小 + 抬起恢复
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Down shrinks, and both up and cancel restore, so a gesture cancelled after leaving the
        // view still returns it to full size.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            animateTouchScale(v, true);
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                   event.getAction() == MotionEvent.ACTION_CANCEL) {
            animateTouchScale(v, false);
        }
        return false; // 返回 false 确保 click 事件仍然触发
    }

    public final void animateTouchScale(View view, boolean pressed) {
        // Press animates scale 1.0 to 0.94 and release 0.94 to 1.0, each over 100 ms on both axes;
        // release always starts at 0.94, so a release before the press animation ends jumps to
        // that scale first.
        float startScale = pressed ? 1.0f : 0.94f;
        float endScale = pressed ? 0.94f : 1.0f;

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", startScale, endScale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", startScale, endScale);
        scaleX.setDuration(100);
        scaleY.setDuration(100);
        scaleX.start();
        scaleY.start();
    }

    /**
     * Every branch checks its inputs on the UI thread and returns after a toast at the first
     * failed check; network work is always handed to a new thread.
     */
    @Override
    public void onClick(View v)
    {
        // Mode toggle: 1 goes to 2, and 2, 3 and 5 go back to 1; mode 4 is left as is, and
        // updateViewsForMode hides this button in mode 4.
        if (v.getId() == R.id.goto_dynamic_page)
        {
            // 切换登录模式
            if(loginMode == 1){
                // 切换到手机快捷登录
                loginMode = 2;
            } else if(loginMode == 2){
                loginMode = 1;
            } else if(loginMode == 3){
                loginMode = 1;
            } else if(loginMode == 5){
                loginMode = 1;
            }

            updateViewsForMode();

        } else if(v.getId() == R.id.btn_autologin_cancel){
            // 停止自动登录
            uiHandler.removeMessages(UIHandler.UI_AUTO_LOGIN_START);// 取消自动登录任务

            // 改为未登录
            AccountApi.saveLoginState(0);
            // 清理用户信息数据
            UserStorage.INSTANCE.writeFile("ralbetec_storage_userinfo", "{\"uid\":-1}");

            // 停止后显示界面
            autologinLayout.setVisibility(View.GONE);
            // Cancelling within the 3000 ms delay removes the start message, stores login state 0
            // and a user record with uid -1, the values onCreate's check treats as no login data,
            // and then shows the content the overlay was covering.
            contentBg.setVisibility(View.VISIBLE);
            areaContent.setVisibility(View.VISIBLE);

            ToastUtils.showToast("已停止自动登录");

        } else if(v.getId() == R.id.goto_create_account || v.getId() == R.id.goto_create_account2){
            // 注册
            loginMode = 3;
            // Both create-account links enter mode 3, which clears the registration phone, code
            // and password fields.
            updateViewsForMode();

        } else if(v.getId() == R.id.goto_forget_pwd){
            // 忘记密码，带上已填写的手机号
            String text = "";
            // Mode 5 clears only code5Text and pwd5Text, so phone5Text keeps any earlier entry
            // when phone1Text is empty.
            if(phone1Text.getText() != null){
                text = phone1Text.getText().toString();
            }
            loginMode = 5;
            updateViewsForMode();

            // 自动输入填写
            if(text.length() > 0){
                phone5Text.setText(text);
            }
        } else if(v.getId() == R.id.btn_login){
            // 点击登录
            if(!isAgreementChecked()) {
                ToastUtils.showToast("请先阅读用户协议和隐私政策");
                return;
            }
            // Checks run in the order agreement, phone, password, each with its own toast; the
            // thread below reads the same fields again when it builds the body.
            if(!isValidPhone(phone1Text.getText().toString())){
                // 手机号无效
                ToastUtils.showToast("请正确填写手机号");
                return;
            }
            if(!isValidPassword(pwd1Text.getText().toString())){
                // 密码无效
                ToastUtils.showToast("请正确填写密码");
                return;
            }

            // execute blocks, so the request runs on a new thread and every result returns to the
            // UI through uiHandler posts.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // 登录
                        JSONObject body = new JSONObject();
                        JSONObject data = new JSONObject();
                        // 填写参数
                        data.put("phone", phone1Text.getText().toString());
                        data.put("password", pwd1Text.getText().toString());
                        // http 参数
                        body.put("channel", "PASSWORD");
                        body.put("credentials", data);

                        // 创建网络请求
                        Request request = RequestFactory.buildJsonRequest("auth/sdk/login", body);
                        Response response = null;

                        // 执行网络请求
                        try{
                            // The body is parsed as JSON before RequestFactory.isSuccess is asked;
                            // a non-JSON body throws into the outer catch with the generic failure
                            // toast, while finally still closes the response.
                            response = httpClient.newCall(request).execute();
                            JSONObject resp = new JSONObject(response.body().string());
                            Log.i(TAG, "[pwd login]响应=" + resp.toString());
                            // Order matters on success: login state and the returned data object
                            // are written first and then loaded into UserSession, because
                            // trackAuthEvent reads session.uid and finishWithResult reads
                            // session.identifyStatus.
                            if(RequestFactory.isSuccess(resp)){
                                uiHandler.post(new ToastUtils.ToastRunnable("登录成功"));

                                // 标记为已登录
                                AccountApi.saveLoginState(1);

                                // 保存用户信息数据
                                UserStorage.INSTANCE.writeFile("ralbetec_storage_userinfo", resp.get("data").toString());
                                UserSession.INSTANCE.loadUserInfo();// 加载到内存
                                // 登录成功埋点
                                trackAuthEvent(LoginActivity.this, "siory_login", "PASSWORD");

                                // 关闭界面并回调
                                finishWithResult(true);

                            } else {
                                // 登录失败
                                String respMsg = resp.optString("msg", "登录失败，账号和密码不匹配");
                                // The server's msg is shown when present, otherwise the fixed
                                // mismatch message.
                                uiHandler.post(new ToastUtils.ToastRunnable(respMsg));
                            }
                        }finally{
                            if (response != null) response.close();
                        }
                    } catch (Exception e){
                        // 登录异常
                        uiHandler.post(new ToastUtils.ToastRunnable("登录失败，请稍后重试"));
                    }
                }
            }).start();// 以线程的方式执行网络请求

        } else if(v.getId() == R.id.btn_get_code2){
            // 快捷登录时获取验证码
            requestSmsCode(phone2Text, getCode2Btn, "LOGIN", 2);

        } else if(v.getId() == R.id.btn_login2){
            // 免密登录
            if(!isAgreementChecked()) {
                ToastUtils.showToast("请先阅读用户协议和隐私政策");
                return;
            }
            // Same gate order as password login, with isValidSmsCode requiring exactly six digits
            // in place of the password rule.
            if(!isValidPhone(phone2Text.getText().toString())){
                // 手机号无效
                ToastUtils.showToast("请正确填写手机号");
                return;
            }
            if(!isValidSmsCode(code2Text.getText().toString())){
                // 验证码无效
                ToastUtils.showToast("请正确填写验证码");
                return;
            }
            // Same flow as the password thread with channel PHONE and credentials phone plus code;
            // only the log label, tracking channel and fallback messages differ.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 登录
                        JSONObject body = new JSONObject();
                        JSONObject data = new JSONObject();
                        // 填写参数
                        data.put("phone", phone2Text.getText().toString());
                        data.put("code", code2Text.getText().toString());
                        // http 参数
                        body.put("channel", "PHONE");
                        body.put("credentials", data);

                        // 创建网络请求
                        Request request = RequestFactory.buildJsonRequest("auth/sdk/login", body);
                        Response response = null;

                        // 执行网络请求
                        try {
                            response = httpClient.newCall(request).execute();
                            JSONObject resp = new JSONObject(response.body().string());
                            Log.i(TAG, "[sms login]响应=" + resp.toString());
                            if (RequestFactory.isSuccess(resp)) {
                                uiHandler.post(new ToastUtils.ToastRunnable("登录成功"));
                                // 标记为已登录
                                AccountApi.saveLoginState(1);

                                // 保存用户信息数据
                                UserStorage.INSTANCE.writeFile("ralbetec_storage_userinfo", resp.get("data").toString());
                                UserSession.INSTANCE.loadUserInfo();// 加载到内存
                                // 登录成功埋点
                                trackAuthEvent(LoginActivity.this, "siory_login", "PHONE");

                                // 关闭界面并回调
                                finishWithResult(true);
                            } else {
                                // 登录失败
                                String respMsg = resp.optString("msg", "认证失败，请稍后重试");
                                uiHandler.post(new ToastUtils.ToastRunnable(respMsg));
                            }
                        } finally {
                            if (response != null) response.close();
                        }
                    } catch (Exception e) {
                        // 登录异常
                        uiHandler.post(new ToastUtils.ToastRunnable("认证异常，请稍后重试"));
                    }
                }
            }).start();// 以线程的方式执行网络请求

        } else if(v.getId() == R.id.btn_get_code3){
            // 注册时获取验证码
            requestSmsCode(phone3Text, getCode3Btn, "REGISTER", 3);

        } else if(v.getId() == R.id.btn_login3){
            // 注册
            if(!isAgreementChecked()) {
                ToastUtils.showToast("请先阅读用户协议和隐私政策");
                return;
            }
            // Registration gates on agreement, phone, SMS code and password in that order.
            if(!isValidPhone(phone3Text.getText().toString())){
                // 手机号无效
                ToastUtils.showToast("请正确填写手机号");
                return;
            }
            if(!isValidSmsCode(code3Text.getText().toString())){
                // 验证码无效
                ToastUtils.showToast("请正确填写验证码");
                return;
            }
            if(!isValidPassword(pwd3Text.getText().toString())){
                // 密码无效
                ToastUtils.showToast("请正确设置密码");
                return;
            }

            new Thread(new Runnable() {
                @Override
                public void run()
                {
                    try{
                        // 注册账号
                        JSONObject body = new JSONObject();

                        // 填写参数
                        body.put("phone", phone3Text.getText().toString());
                        body.put("code", code3Text.getText().toString());
                        body.put("password", pwd3Text.getText().toString());
                        // appId falls back to a fixed string when AccountApi.channelId is null;
                        // registerClient is always sdk_android.
                        body.put("appId", AccountApi.channelId != null ? AccountApi.channelId : "your_app_id");
                        body.put("registerClient", "sdk_android");

                        // 创建网络请求
                        Request request = RequestFactory.buildJsonRequest("auth/sdk/register", body);
                        Response response = null;

                        // 执行网络请求
                        try{
                            response = httpClient.newCall(request).execute();
                            JSONObject resp = new JSONObject(response.body().string());
                            Log.i(TAG, "[register]响应=" + resp.toString());
                            // A successful registration is treated as a login: state 1 and the
                            // returned data are stored, so finishWithResult can go straight on to
                            // identity verification when the status is 0.
                            if(RequestFactory.isSuccess(resp)){
                                uiHandler.post(new ToastUtils.ToastRunnable("注册成功"));
                                // 标记为已登录
                                AccountApi.saveLoginState(1);

                                // 保存用户信息数据
                                UserStorage.INSTANCE.writeFile("ralbetec_storage_userinfo", resp.get("data").toString());
                                UserSession.INSTANCE.loadUserInfo();// 加载到内存
                                // 注册成功埋点
                                trackAuthEvent(LoginActivity.this, "siory_register", "SMS");

                                // 关闭界面并回调
                                finishWithResult(true);
                            } else {
                                // 注册失败
                                String respMsg = resp.optString("msg", "注册账号失败，请稍后重试");
                                uiHandler.post(new ToastUtils.ToastRunnable(respMsg));
                            }
                        }finally{
                            if (response != null) response.close();
                        }
                    }catch (Exception e){
                        // 注册异常
                        uiHandler.post(new ToastUtils.ToastRunnable("注册账号异常，请稍后重试"));
                    }
                }
            }).start();// 以线程的方式执行网络请求

        } else if(v.getId() == R.id.btn_get_code5){
            // 修改密码时获取验证码
            requestSmsCode(phone5Text, getCode5Btn, "RESET_PWD", 5);

        } else if(v.getId() == R.id.btn_reset_pwd){
            // 忘记密码的重置密码
            if(!isValidPhone(phone5Text.getText().toString())){
                // 手机号无效
                ToastUtils.showToast("请正确填写手机号");
                return;
            }
            // Unlike login and registration, this branch never checks the agreement box; code and
            // new password follow the same rules as registration.
            if(!isValidSmsCode(code5Text.getText().toString())){
                // 验证码无效
                ToastUtils.showToast("请正确填写验证码");
                return;
            }
            if(!isValidPassword(pwd5Text.getText().toString())){
                // 密码无效
                ToastUtils.showToast("请正确设置新密码");
                return;
            }

            // Only the phone is captured here; ResetPasswordTask reads code5Text and pwd5Text
            // itself when its thread runs.
            final String phone = phone5Text.getText().toString();

            // 重置密码
            new Thread(new ResetPasswordTask(this, phone)).start();

        } else if (v.getId() == R.id.shiming_submit) {
            // 实名认证提交
            String name = identifyNameText.getText().toString();
            // Every character must fall in one of the listed Unicode blocks: CJK ideographs with
            // their compatibility and extension A blocks, general and CJK punctuation, or
            // halfwidth and fullwidth forms; an ASCII letter, digit or space fails the name.
            char[] chars = name.toCharArray();
            boolean isChineseNameValid = true;
            for (int i = 0; i < name.length(); i++)
            {
                char c = chars[i];
                // 检查字符是否为汉字或中文标点
                Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
                if (ub != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS && ub != Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                        && ub != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A && ub != Character.UnicodeBlock.GENERAL_PUNCTUATION
                        && ub != Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION && ub != Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
                {
                    isChineseNameValid = false;
                    break;// 不符合
                }
            }
            // Length is counted on the untrimmed text and must be 2 to 5; an empty name passes the
            // loop without iterating but fails here, and for example two ideographs pass while six
            // fail.
            isChineseNameValid = isChineseNameValid && identifyNameText.getText().length() >= 2 && identifyNameText.getText().length() <= 5;

            if (!isChineseNameValid)
            {
                ToastUtils.showToast("请正确填写真实姓名");
                return;
            }

            // 检查身份证有效性
            if (!isValidIdCard())
            {
                ToastUtils.showToast("请正确填写身份证号");
                return;
            }

            // 提交实名信息
            final String realName = identifyNameText.getText().toString().trim();
            final String idCard = identifyIdText.getText().toString().trim();

            // 禁用提交按钮
            identify4Btn.setEnabled(false);

            // The button was disabled just before this thread starts, and only the finally block
            // at the end of run, or the polling thread, turns it back on.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UserSession session = UserSession.INSTANCE;
                    session.loadUserInfo();

                    try {
                        JSONObject body = new JSONObject();
                        body.put("name", realName);
                        body.put("idCard", idCard);

                        Request request = RequestFactory.buildJsonRequest("auth/sdk/identify", body);
                        Response resp = null;
                        try {
                            resp = httpClient.newCall(request).execute();
                        // A missing body becomes an empty string, which new JSONObject rejects, so
                        // that case lands in the catch and is reported as failure.
                        String rawBody = resp.body() == null ? "" : resp.body().string();
                        Log.i(TAG, "[identify] http=" + resp.code() + " 响应=" + rawBody);
                        JSONObject json = new JSONObject(rawBody);
                        if(RequestFactory.isSuccess(json)){
                            // getJSONObject throws when data is missing, routing to the catch;
                            // otherwise the fields are merged into the stored user record and
                            // reloaded so session.identifyStatus reflects them.
                            JSONObject retData = json.getJSONObject("data");

                            // 存储用户信息
                            LoginActivity.saveUserInfo(LoginActivity.this, retData);
                            session.loadUserInfo(); // 加载到内存

                            // Status 3 starts polling; 1 and 2 go to reportIdentifyStatus, which
                            // labels 2 as adult and 1 as minor; any other value, for example 0, is
                            // reported as a failure with status 0.
                            int status = session.identifyStatus;
                            if(status == 3){
                                // 审核中，展示等待
                                uiHandler.post(new ToastUtils.ToastRunnable("实名认证审核中，请稍候"));
                                pollIdentifyResult();
                            } else if(status == 2 || status == 1){
                                // 已通过
                                LoginActivity.reportIdentifyStatus(LoginActivity.this, status);
                            } else {
                                // 认证失败
                                LoginActivity.postIdentifyResult(LoginActivity.this, 0, "", 0, "实名认证失败，请稍后重试");
                                uiHandler.post(new ToastUtils.ToastRunnable("实名认证失败，请稍后重试"));
                            }
                        } else {
                            // 接口返回失败
                            String errorMsg = json.optString("msg", "实名认证失败，请稍后重试");
                            // Every failure path reports status 0 with empty personal info and age
                            // 0 to the callback before showing the toast.
                            LoginActivity.postIdentifyResult(LoginActivity.this, 0, "", 0, errorMsg);
                            uiHandler.post(new ToastUtils.ToastRunnable(json.optString("msg", "实名认证失败，请稍后重试")));
                        }
                        } finally {
                            if (resp != null) resp.close();
                        }
                    } catch (Exception e){
                        // Any exception, whether a network error or a body that isn't JSON, gets
                        // the same failure report.
                        Log.e(TAG, "[identify] exception", e);
                        LoginActivity.postIdentifyResult(LoginActivity.this, 0, "", 0, "实名认证失败，请稍后重试");
                        uiHandler.post(new ToastUtils.ToastRunnable("实名认证失败，请稍后重试"));
                    } finally {
                        // The re-enable is posted to the UI thread and checks identifying when it
                        // runs; pollIdentifyResult sets identifying on this thread before the
                        // finally is reached, so a started poll keeps the button disabled until
                        // the poll itself re-enables it.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!identifying) identify4Btn.setEnabled(true);
                            }
                        });
                    }
                }
            }).start();

        } else if (v.getId() == R.id.text_read_1) {
            // 用户协议
            webView.loadUrl("https://www.company.example/static/page/agreement.html");
            // The overlay is shown right after loadUrl, and the client installed afterwards loads
            // every followed link inside this WebView by calling loadUrl and returning true.
            areaRead.setVisibility(View.VISIBLE);
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    view.loadUrl(url);
                    return true;
                }
            });


        } else if (v.getId() == R.id.text_read_2) {
            // 隐私政策
            webView.loadUrl("https://www.company.example/static/page/privacy.html");
            // Same overlay and in-WebView navigation as the agreement branch, for the privacy
            // page.
            areaRead.setVisibility(View.VISIBLE);
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    view.loadUrl(url);
                    return true;
                }
            });

        } else if (v.getId() == R.id.read_back_btn) {
            // 返回
            areaRead.setVisibility(View.GONE);

        }
    }

    /**
     * 根据登录模式显示/隐藏相应的layout
     */
    public final void updateViewsForMode() {
        // 隐藏自动登录界面
        autologinLayout.setVisibility(View.GONE);
        // Every mode first hides the auto login overlay and restores the background and content
        // that UI_LOGIN_AUTO made invisible.
        contentBg.setVisibility(View. VISIBLE);
        areaContent.setVisibility(View.VISIBLE);

        // 切换界面
        if(loginMode == 1) {
            // 账号密码登录
            gotoDynamicBtn.setVisibility(View.VISIBLE);
            gotoDynamicBtn.setText("手机快捷登录");
            area1.setVisibility(View.VISIBLE);
            area2.setVisibility(View.GONE);
            area3.setVisibility(View.GONE);
            area4.setVisibility(View.GONE);
            area5.setVisibility(View.GONE);

            // Switching into a mode clears that panel's inputs; mode 5 leaves phone5Text alone and
            // mode 4 clears nothing.
            phone1Text.setText(null);
            pwd1Text.setText(null);
        } else if(loginMode == 2) {
            // 手机快捷登录
            gotoDynamicBtn.setVisibility(View.VISIBLE);
            gotoDynamicBtn.setText("账号密码登录");
            area1.setVisibility(View.GONE);
            area2.setVisibility(View.VISIBLE);
            area3.setVisibility(View.GONE);
            area4.setVisibility(View.GONE);
            area5.setVisibility(View.GONE);

            phone2Text.setText(null);
            code2Text.setText(null);

        } else if(loginMode == 3) {
            // 注册
            gotoDynamicBtn.setVisibility(View.VISIBLE);
            gotoDynamicBtn.setText("账号密码登录");
            area1.setVisibility(View.GONE);
            area2.setVisibility(View.GONE);
            area3.setVisibility(View.VISIBLE);
            area4.setVisibility(View.GONE);
            area5.setVisibility(View.GONE);

            phone3Text.setText(null);
            code3Text.setText(null);
            pwd3Text.setText(null);

        } else if(loginMode == 5) {
            // 重置密码
            gotoDynamicBtn.setVisibility(View.VISIBLE);
            gotoDynamicBtn.setText("账号密码登录");
            area1.setVisibility(View.GONE);
            area2.setVisibility(View.GONE);
            area3.setVisibility(View.GONE);
            area4.setVisibility(View.GONE);
            area5.setVisibility(View.VISIBLE);

            code5Text.setText(null);
            pwd5Text.setText(null);

        } else if(loginMode == 4) {
            // 实名认证
            gotoDynamicBtn.setVisibility(View.GONE);
            // Mode 4 also hides the agreement row and the logo, and no branch of this method shows
            // them again.
            agreeArea.setVisibility(View.GONE);
            imageLogo.setVisibility(View.GONE);

            area1.setVisibility(View.GONE);
            area2.setVisibility(View.GONE);
            area3.setVisibility(View.GONE);
            area4.setVisibility(View.VISIBLE);
            area5.setVisibility(View.GONE);
        }
    }

    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so every message is handled on the UI thread; network threads send these codes or
     * post runnables instead of touching views.
     */
    private class UIHandler extends Handler {
        static final int UI_LOGIN_AUTO = 1;// 显示自动登录界面
        static final int UI_AUTO_LOGIN_START = 2;// 开始自动登录
        static final int UI_LOGIN_MANUAL = 3;// 显示手动登录界面
        static final int UI_LOGIN_PASSWORD = 4;// 切换到账号密码登录界面
        static final int UI_START_IDENTIFY = 5;// 进入实名认证界面

        /**
         * These two codes only change area1 and area2 and leave loginMode untouched.
         */
        static final int UI_HIDE_LOGIN_AREAS = 0x65;// 隐藏登录区域
        static final int UI_SHOW_LOGIN_AREAS = 0x66;// 显示登录区域

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if(msg.what == UI_LOGIN_AUTO){
                // 隐藏登录界面其他元素
                contentBg.setVisibility(View.INVISIBLE);
                areaContent.setVisibility(View.INVISIBLE);
                // 显示自动登录界面
                autologinLayout.setVisibility(View.VISIBLE);

            } else if(msg.what == UI_AUTO_LOGIN_START){
                // 开始自动登录
                new Thread(new AutoLoginTask(LoginActivity.this)).start();
            } else if(msg.what == UI_LOGIN_MANUAL){
                // 手动登录界面
                // 隐藏自动登录界面
                autologinLayout.setVisibility(View.GONE);
                // 显示隐藏的界面
                contentBg.setVisibility(View. VISIBLE);
                areaContent.setVisibility(View.VISIBLE);

            } else if(msg.what == UI_LOGIN_PASSWORD){
                // 账号密码登录界面
                loginMode = 1;
                // Mode changes requested from other threads go through this message so
                // updateViewsForMode runs on the UI thread.
                updateViewsForMode();
            } else if (msg.what == UI_HIDE_LOGIN_AREAS) {
                area1.setVisibility(View.INVISIBLE);
                area2.setVisibility(View.INVISIBLE);
            } else if (msg.what == UI_SHOW_LOGIN_AREAS) {
                area1.setVisibility(View.VISIBLE);
                area2.setVisibility(View.VISIBLE);
            } else if(msg.what == UI_START_IDENTIFY){
                // 实名认证界面
                loginMode = 4;
                updateViewsForMode();
            }
            super.handleMessage(msg);
        }
    }

    public final boolean isValidPassword(String pwd){
        // Null or empty is rejected before matching; otherwise 8 to 20 ASCII letters or digits are
        // required, so abc12345 passes with 8 characters, abc1234 fails with 7, and any symbol or
        // space fails.
        if(pwd == null || pwd.equals("")){
            // 密码格式错误
            return false;
        }
        // 8-20位字母或数字
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{8,20}$");
        java.util.regex.Matcher matcher = pattern.matcher(pwd);
        return matcher.matches();
    }

    /**
     * 设置短信验证码定时器（按模式）
     */
    public final void setSmsTimer(int which, CountDownTimer timer) {
        // which uses the same numbers as loginMode; any value other than 2, 3 or 5 is ignored, so
        // that timer is not tracked for cancellation.
        if (which == 2) smsTimer2 = timer;
        else if (which == 3) smsTimer3 = timer;
        else if (which == 5) smsTimer5 = timer;
    }

    /**
     * 处理登录结果，根据是否实名传递参数并关闭
     * @param success 是否登录成功
     */
    public final void finishWithResult(boolean success) {
        // 返回结果
        Intent intent = new Intent();
        // On success the session is reloaded and identifyStatus picks one of three paths: 0 opens
        // the verification panel without finishing, 3 opens it and starts polling, and any other
        // value reports the result and finishes; the uid extra is only added when user info was
        // loaded.
        if (success) {
            UserSession session = UserSession.INSTANCE;
            JSONObject userInfoData = session.loadUserInfo();
            if(userInfoData != null){
                intent.putExtra("uid", session.uid);
            }

            int identifyStatus = session.identifyStatus;

            if (identifyStatus == 0) {
                // 未实名，进入实名认证界面
                Message msg = new Message();
                msg.what = UIHandler.UI_START_IDENTIFY;
                uiHandler.sendMessage(msg);
            } else if(identifyStatus == 3) {
                // 审核中，展示等待
                Message msg = new Message();
                msg.what = UIHandler.UI_START_IDENTIFY;
                uiHandler.sendMessage(msg);
                uiHandler.post(new ToastUtils.ToastRunnable("实名认证审核中，请稍候"));

                // 轮询获取实名认证状态
                pollIdentifyResult();
            } else {// 已实名，回调结果并关闭
                // Age comes from the loaded user data and is 0 when none exists; status 2 gets the
                // adult label and every other status the minor label.
                int userAge = userInfoData != null ? userInfoData.optInt("age", 0) : 0;
                notifyIdentifyResult(identifyStatus, session.personalInfo, userAge, identifyStatus == 2 ? "成年" : "未成年");
                // setResult must come before finish for the caller to receive RESULT_OK together
                // with the uid extra.
                setResult(RESULT_OK, intent);
                ICallback callback = AccountApi.callback;
                if(callback != null){
                    callback.onLoginSuccess();
                }
                finish();
            }

        } else {
            // Cancellation sends RESULT_CANCELED with an empty intent and fires no callback.
            setResult(RESULT_CANCELED, intent);
            // 登录取消，直接关闭
            finish();
        }
    }

    /**
     * 在 UI 线程回调实名认证结果
     */
    public final void notifyIdentifyResult(int status, String personalInfo, int age, String statusStr) {
        // Posts instead of calling, so the callback runs on the UI thread even when this is
        // invoked from a network thread.
        uiHandler.post(new IdentifyResultTask(this, status, personalInfo, age, statusStr));
    }

    /**
     * Static form of notifyIdentifyResult taking the activity explicitly; both post the same task.
     */
    public static void postIdentifyResult(LoginActivity activity, int status, String personalInfo, int age, String statusStr) {
        activity.uiHandler.post(new IdentifyResultTask(activity, status, personalInfo, age, statusStr));
    }

    /**
     * Writes the volatile flag, so a reset made by the polling thread is seen by the UI-thread
     * check in the submission's finally block; returns the value passed in.
     */
    public static boolean setIdentifying(LoginActivity activity, boolean identifying) {
        activity.identifying = identifying;
        return identifying;
    }

    // 轮询实名认证审核结果，最多 30 次，每次间隔 3 秒
    public final void pollIdentifyResult() {
        // The check and set of identifying keep a second call, from onClick or finishWithResult,
        // from starting another poll while one is running.
        if (identifying) {
            // 已经在轮询中，直接返回
            return;
        }
        identifying = true;

        // The button is disabled through the UI thread because callers may be on a network thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // 禁用实名认证按钮
                identify4Btn.setEnabled(false);
            }
        });

        // A dedicated thread does the sleeps and requests; its outer finally always clears
        // identifying and re-enables the button, whichever way the loop ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 获取 sdk/session/check 的身份审核状态
                    for (int time = 1; time <= 30; time++) {
                        try {
                            // Sleeping before each request puts the first check about 3 s after
                            // the start, so 30 tries give up after about 90 s plus request time;
                            // an interrupt ends the loop early and falls through to the timeout
                            // report.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                        try {
                            // 创建空 JSON 参数
                            JSONObject emptyJson = new JSONObject();
                            // The session check is sent with an empty JSON object as its body.
                            Request request = RequestFactory.buildJsonRequest("auth/sdk/session/check", emptyJson);
                            Response response = null;
                            try {
                                response = httpClient.newCall(request).execute();
                                String respBody = response.body() == null ? "" : response.body().string();
                                Log.i(TAG, "[identify.poll] times=" + time + " resp=" + respBody);
                                JSONObject json = new JSONObject(respBody);
                                if (RequestFactory.isSuccess(json)) {
                                    JSONObject data = json.optJSONObject("data");
                                    // Missing data, an expired flag, status 3 or a non-success
                                    // response all move on to the next attempt; a continue inside
                                    // the inner try still runs its finally, so each response is
                                    // closed.
                                    if(data == null){
                                        continue;
                                    }
                                    if(data.optBoolean("expired", false)){
                                        continue;
                                    }
                                    // 保存用户信息
                                    saveUserInfo(LoginActivity.this, data);

                                    // The data is merged into storage and reloaded first, so the
                                    // session already holds the new status when
                                    // reportIdentifyStatus loads it again.
                                    UserSession.INSTANCE.loadUserInfo();
                                    // The status is read from this response; a missing key gives
                                    // -1, which falls into the failure branch.
                                    int identifyStatus = data.optInt("identifyStatus", -1);
                                    if(identifyStatus == 3){
                                        continue;
                                    } else if(identifyStatus == 1 || identifyStatus == 2){
                                        // 已通过（未成年或成年）
                                        reportIdentifyStatus(LoginActivity.this, identifyStatus);
                                        // Returning from inside the loop still runs the outer
                                        // finally, which clears identifying and re-enables the
                                        // button.
                                        return;
                                    } else {
                                        // 认证失败
                                        LoginActivity.postIdentifyResult(LoginActivity.this, 0, "", 0, "实名认证失败，请重新提交");
                                        uiHandler.post(new ToastUtils.ToastRunnable("实名认证失败，请重新提交"));
                                        // On failure identifying is cleared and the button
                                        // re-enabled here, and the outer finally then does both
                                        // again.
                                        setIdentifying(LoginActivity.this, false);
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // 启用实名认证按钮，允许重试
                                                identify4Btn.setEnabled(true);
                                            }
                                        });
                                        return;
                                    }

                                } else {
                                    // 请求未成功，继续轮询
                                    continue;
                                }
                            } finally {
                                if (response != null) response.close();
                            }
                        } catch (Exception e) {
                            // An exception in one attempt, including a JSON error, is only logged,
                            // and the loop goes on to the next attempt.
                            Log.e(TAG, "[identify.poll] times=" + time, e);
                        }
                    }
                    // 轮询结束，超时
                    LoginActivity.postIdentifyResult(LoginActivity.this, 3, UserSession.INSTANCE.personalInfo, 0, "实名认证超时，请稍后重试");
                    uiHandler.post(new ToastUtils.ToastRunnable("实名认证超时，请稍后重试"));
                } finally {
                    // 停止轮询，允许重试
                    setIdentifying(LoginActivity.this, false);

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 启用实名认证按钮，允许重试
                            identify4Btn.setEnabled(true);
                        }
                    });
                }
            }
        }).start();
    }

    public final boolean isValidPhone(String phone){
        // phone must not be null; it must be exactly 11 characters, start with 1, have 3, 4, 5, 7,
        // 8 or 9 as its second digit and 9 more digits after that, so 13812345678 passes,
        // 16612345678 fails on the second digit and 1381234567 fails on length.
        if(phone.equals("")){
            return false;
        }
        // 必须是11位，且1开头
        if(!phone.startsWith("1")){
            return false;
        }
        if(phone.length() != 11) {
            return false;
        }
        // 号段校验
        Pattern pattern = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
        java.util.regex.Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }


    /**
     * 检查用户是否已勾选隐私协议
     * @return true=已同意可继续，false=未同意
     */
    public final boolean isAgreementChecked() {
        // Each successful check also reports consent to Analytics, so every gated login or
        // registration tap records it again.
        if (checkBoxRead.isChecked()) {
            Analytics.onPrivacyAgreed();
            return true;
        }
        return false;
    }

    // 验证身份证号
    public final boolean isValidIdCard(){
        // Reads identifyIdText directly without trimming, so a surrounding space makes the length
        // differ from 18.
        String IDCard = identifyIdText.getText().toString();
        boolean isIDCardValid = false;
        if(IDCard.length() != 18)
        {
            return isIDCardValid;
        }
        else
        {
            String idCardNo17 = IDCard.substring(0, 17);
            String idCardLast = IDCard.substring(17, 18);
            // 是否是 0-9 的数字
            boolean is09Digitals = false;
            if (idCardNo17 != null && !"".equals(idCardNo17))
            {
                // The first 17 characters must all be ASCII digits; the 18th is checked separately
                // against the computed check character.
                is09Digitals = idCardNo17.matches("^[0-9]*$");
            }
            if (!is09Digitals)
            {
                return isIDCardValid;// 不是数字
            }
            char[] charNo17 = idCardNo17.toCharArray();
            if (charNo17 != null)
            {
                int idCard17Weight = 0;
                int[] idCardNo17Int = new int[idCardNo17.length()];
                int index = 0;
                // 将数字字符转换为 int 存入 idCardNo17Int 中
                for (char item : charNo17)
                {
                    idCardNo17Int[index] = Integer.parseInt(String.valueOf(item));
                    ++index;
                }

                // The weighted sum is only computed when IdCardWeights.weights has 17 entries;
                // otherwise it stays 0, which maps to check character 1 below.
                if (IdCardWeights.weights.length == idCardNo17Int.length)
                {
                    // 算出 17 位号码加权值
                    for (int i = 0; i < idCardNo17Int.length; i++)
                    {
                        for (int j = 0; j < IdCardWeights.weights.length; j++)
                        {
                            if (i == j)
                            {
                                idCard17Weight += idCardNo17Int[i] * IdCardWeights.weights[j];
                            }
                        }
                    }
                }
                // 获取校验位
                String value = null;
                // The sum modulo 11 selects the expected last character: a sum of 200 gives 200 %
                // 11 = 2, so the 18th character must be x or X because the comparison ignores
                // case, and a sum of 23 gives 1 and requires 0.
                switch (idCard17Weight % 11)
                {
                    case 0:
                        value = "1";
                        break;
                    case 1:
                        value = "0";
                        break;
                    case 2:
                        value = "x";
                        break;
                    case 3:
                        value = "9";
                        break;
                    case 4:
                        value = "8";
                        break;
                    case 5:
                        value = "7";
                        break;
                    case 6:
                        value = "6";
                        break;
                    case 7:
                        value = "5";
                        break;
                    case 8:
                        value = "4";
                        break;
                    case 9:
                        value = "3";
                        break;
                    case 10:
                        value = "2";
                        break;
                }
                if (null == value || !idCardLast.equalsIgnoreCase(value))
                {
                    return isIDCardValid;
                }
            }
            isIDCardValid = true;
        }
        return isIDCardValid;
    }

    /**
     * Exactly six ASCII digits are required and matches spans the whole string, so 1234567 and
     * 12a456 fail; null is rejected first.
     */
    public final boolean isValidSmsCode(String code){
        // 验证6位数字
        if(code == null || !code.matches("\\d{6}")){
            return false;
        }
        return true;
    }

    /**
     * 请求短信验证码（统一处理网络请求和UI回调）
     */
    public final void requestSmsCode(EditText phoneEdit, Button getCodeBtn, String scene, int which) {
        // 防抖：按钮禁用中不允许重复点击
        if (getCodeBtn == null || !getCodeBtn.isEnabled()) {
            // A disabled button means a request or countdown is already running, so the tap is
            // ignored without a toast; a null button also returns here.
            return;
        }
        // 获取验证码前检查输入手机号有效性
        if(!isValidPhone(phoneEdit.getText().toString())){
            // 手机号无效
            ToastUtils.showToast("请正确填写手机号");
            return;
        }
        final String phone = phoneEdit.getText().toString();
        // Disabling on the UI thread before the thread starts closes the double-tap window;
        // SmsCodeResultTask or SmsCodeFailedTask later starts the countdown or enables the button
        // again.
        getCodeBtn.setEnabled(false);

        new Thread(new SendSmsCodeTask(this, phone, scene, which, getCodeBtn)).start();
    }

    // 恢复获取验证码按钮
    public static void resetSmsButton(LoginActivity activity, Button button) {
        // Restores the enabled state and the initial label; called from the result tasks on the UI
        // thread, and a null button is ignored.
        if (button != null) {
            button.setEnabled(true);
            button.setText("获取验证码");
        }
    }

    // 登录/注册成功埋点
    public static void trackAuthEvent(LoginActivity activity, String event, String channel) {
        // Reloads the session so Analytics.setUser gets the uid just stored, then tracks the event
        // with a channel property; failures are only logged, so the caller goes on to
        // finishWithResult.
        try {
            UserSession session = UserSession.INSTANCE;
            session.loadUserInfo();
            Analytics.setUser(session.uid);
            JSONObject props = new JSONObject();
            props.put("channel", channel);
            Analytics.track(event, props);
        } catch (Exception e) {
            Log.w(TAG, "trackAuthEvent failed", e);
        }
    }

    // 合并 jsonObject 数据到已存储的用户信息
    public static void saveUserInfo(LoginActivity activity, JSONObject data) throws JSONException {
        // Null data leaves storage untouched.
        if (data == null) {
            return;
        }
        // Keys in data overwrite stored ones and the rest are kept: stored {"uid":5,"age":20}
        // merged with {"age":21,"identifyStatus":2} becomes {"uid":5,"age":21,"identifyStatus":2};
        // a missing stored record starts from an empty object.
        JSONObject merged = UserStorage.INSTANCE.readUserInfo();
        if (merged == null) {
            merged = new JSONObject();
        }

        for (Iterator<String> iterator = data.keys(); iterator.hasNext(); ) {
            String key = iterator.next();
            Object value = data.get(key);
            merged.put(key, value);
        }

        UserStorage.INSTANCE.writeFile("ralbetec_storage_userinfo", merged.toString());
    }

    /**
     * Called from network threads after status 1 or 2; everything that reaches the callback or the
     * views is posted to uiHandler.
     */
    public static void reportIdentifyStatus(LoginActivity activity, int identifyStatus){
        UserSession session = UserSession.INSTANCE;
        JSONObject data = session.loadUserInfo();
        String personalInfo = session.personalInfo;
        int age = data == null ? 0 : data.optInt("age", 0);

        // Status 2 gets the adult label and 1 the minor label, and any other value keeps the
        // generic completion label for the callback; the toast below uses the minor text for
        // anything but 2.
        String identifyStatusStr = "实名完成";
        if(identifyStatus == 2){
            identifyStatusStr = "成年";
        } else if(identifyStatus == 1){
            identifyStatusStr = "未成年";
        }
        // 埋点：实名认证完成
        try {
            // A tracking failure is swallowed so that the result is still delivered.
            JSONObject evtProps = new JSONObject();
            evtProps.put("identifyStatus", identifyStatus);
            Analytics.setUser(session.uid);
            Analytics.track("siory_identify", evtProps);
        } catch (Exception ignored) {}

        // The three posts run in order on the UI thread: the callback receives the result, then
        // the toast shows, then LoginSuccessTask runs.
        activity.uiHandler.post(new IdentifyResultTask(activity, identifyStatus, personalInfo, age, identifyStatusStr));

        // 使用轻提示显示
        String statusText = (identifyStatus == 2) ? "认证完成（成年）" : "认证完成（未成年）";
        activity.uiHandler.post(new ToastUtils.ToastRunnable(statusText));

        activity.uiHandler.post(new LoginSuccessTask(activity));
    }

}
