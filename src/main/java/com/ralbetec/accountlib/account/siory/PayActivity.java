/*
 * Runs a payment screen that shows the order from intent extras, lets the user pick one of two
 * payment types, and starts order creation on a background thread. onCreate binds the views,
 * attaches the click and touch listeners and configures the WebView. onClick then updates payType
 * and, on submit, guards order creation with orderCreating. The handler lives on the thread that
 * constructs the activity and accepts a message carrying a URL, which it reveals and loads in the
 * WebView.
 */
package com.ralbetec.accountlib.account.siory;

import task.CreateOrderTask;
import task.PayWebViewClient;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralbetec.accountlib.R;

import java.util.concurrent.atomic.AtomicBoolean;

import ui.ToastUtils;

public class PayActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "RalbetecAccountlib.siory.pay";
    /**
     * payType keeps this value until a type is chosen, and submit is refused while it does.
     */
    public static final int DEFAULT_PAY_TYPE = 0;

    @BindView(141)
    public ImageView btnClose;
    @BindView(139)
    public TextView payAmountText;
    @BindView(142)
    public TextView orderNameText;
    @BindView(143)
    public TextView serverNameText;
    @BindView(92)
    public ImageView alipayBorder;
    @BindView(93)
    public ImageView wxBtn;
    @BindView(94)
    public ImageView wxBorder;
    @BindView(91)
    public ImageView alipayBtn;
    @BindView(158)
    public WebView webView;
    @BindView(138)
    public Button paySubmitBtn;
    /**
     * Becomes 1 after an alipayBtn click and 2 after a wxBtn click.
     */
    public int payType = DEFAULT_PAY_TYPE;
    public boolean paying = false;
    /**
     * Flipped to true by compareAndSet on submit so only one CreateOrderTask thread starts while
     * it is set; this class only ever sets it to true.
     */
    public final AtomicBoolean orderCreating = new AtomicBoolean(false);


    /**
     * new Handler() with no looper argument binds to the looper of the constructing thread, so
     * handleMessage and the posted toasts run there rather than on the order thread.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Message 201 expects obj to be a URL String; the WebView is made visible and
                // loads it, and other message codes only reach super.
                case 201 :
                    PayActivity.this.webView.setVisibility(View.VISIBLE);
                    PayActivity.this.webView.loadUrl((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * 为按钮添加按下效果（缩放动画）
     */
    public final void animatePress(View view, boolean isDown) {
        // Press shrinks the view and release restores it: down animates scale 1 to 0.94 over 100
        // ms, and up animates 0.94 back to 1, with each axis on its own animator.
        float from = isDown ? 1f : 0.94f;
        float to = isDown ? 0.94f : 1f;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", from, to);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", from, to);
        scaleX.setDuration(100);
        scaleY.setDuration(100);
        scaleX.start();
        scaleY.start();
    }

    @Override
    public boolean onTouch(View view, android.view.MotionEvent event) {
        if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
            animatePress(view, true);
        } else if (event.getAction() == android.view.MotionEvent.ACTION_UP || event.getAction() == android.view.MotionEvent.ACTION_CANCEL) {
            animatePress(view, false);
        }
        // Returning false leaves the event unconsumed, so the view still handles it and the click
        // reaches onClick.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before ButterKnife.bind, which searches this activity's
        // views for the bound ids.
        setContentView(R.layout.activity_lib_pay);
        ButterKnife.bind(this);

        // All four controls share this activity as click and touch listener, and onClick tells
        // them apart by view id.
        alipayBtn.setOnClickListener(this);
        wxBtn.setOnClickListener(this);
        paySubmitBtn.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        alipayBtn.setOnTouchListener(this);
        wxBtn.setOnTouchListener(this);
        paySubmitBtn.setOnTouchListener(this);
        btnClose.setOnTouchListener(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // PayWebViewClient receives this activity and handles the page loaded by message 201.
        webView.setWebViewClient(new PayWebViewClient(this));

        // The title joins gameName and orderName with " - ", while describeOrder joins them with
        // "-" and no spaces.
        orderNameText.setText(getIntent().getStringExtra("gameName") + " - " + getIntent().getStringExtra("orderName"));
        serverNameText.setText(getIntent().getStringExtra("serverName"));

        // amount is in hundredths: 650 becomes 6.5 and shows "6.5元", 600 shows "6.0元" because the
        // double is concatenated as is, and a missing extra defaults to 1, shown as 0.01.
        double showAmount = getIntent().getIntExtra("amount", 1) / 100.0;
        payAmountText.setText(showAmount + "元");
    }

    @Override
    public void onClick(View view) {
        // Selecting a type stores its code and shows pay_border_blue on the chosen border and
        // pay_border_gray on the other.
        if (view.getId() == R.id.btn_paytype_alipay) {
            payType = 1;
            alipayBorder.setImageResource(R.mipmap.pay_border_blue);
            wxBorder.setImageResource(R.mipmap.pay_border_gray);
        } else if (view.getId() == R.id.btn_paytype_wx) {
            payType = 2;
            alipayBorder.setImageResource(R.mipmap.pay_border_gray);
            wxBorder.setImageResource(R.mipmap.pay_border_blue);
        } else if (view.getId() == R.id.order_submit) {
            // With no type chosen, submit stops here without touching orderCreating; toasts are
            // posted through the handler.
            if (payType == DEFAULT_PAY_TYPE) {
                handler.post(new ToastUtils.ToastRunnable("请选择支付方式"));
                return;
            }
            Log.i(TAG, "[unipay]点击确认支付 payType=" + payType);

            // compareAndSet changes false to true atomically, so a tap while the flag is set only
            // shows a wait toast and starts no thread.
            if (!orderCreating.compareAndSet(false, true)) {
                handler.post(new ToastUtils.ToastRunnable("正在创建订单，请稍候"));
                return;
            }
            // The task receives this activity and runs on a fresh thread, off the UI thread.
            CreateOrderTask createOrderTask = new CreateOrderTask(this);
            Thread thread1 = new Thread(createOrderTask);
            thread1.start();
        } else if (view.getId() == R.id.pay_close) {
            Log.i(TAG, "用户取消支付");
            finish();
        }
    }

    // Determine a human-friendly order description. Prefer explicit info, otherwise
    // combine gameName and orderName, otherwise fall back to orderName or a generic string.
    public static String describeOrder(PayActivity activity) {
        // Blank or whitespace-only info is skipped; otherwise it is returned trimmed, so "  VIP  "
        // gives "VIP".
        String info = activity.getIntent().getStringExtra("info");
        if (info != null && info.trim().length() > 0) {
            return info.trim();
        }
        String gameName = activity.getIntent().getStringExtra("gameName");
        String orderName = activity.getIntent().getStringExtra("orderName");
        // Both names being non-null is enough even if they are empty: gameName "G" with orderName
        // "" gives "G-".
        if (gameName != null && orderName != null) {
            return gameName + "-" + orderName;
        } else if (orderName != null && orderName.length() > 0) {
            return orderName;
        } else {
            return "游戏充值";
        }
    }

}
