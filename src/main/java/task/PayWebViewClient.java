/*
 * Routes every URL the payment WebView tries to load. WeChat and Alipay schemes go to an external
 * app, the success page closes the screen, and everything else loads in the same WebView.
 */
package task;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralbetec.accountlib.account.siory.PayActivity;

import ui.ToastUtils;

/*支付WebView客户端*/
public class PayWebViewClient extends WebViewClient
{
    private final PayActivity activity;

    public PayWebViewClient(PayActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // 微信/支付宝 scheme：交给对应 App 唤起
        if (url != null && (url.startsWith("weixin://") || url.startsWith("alipays://")))
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                this.activity.startActivity(intent);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Returns true even if no app handles the scheme, so the WebView never tries to load
            // it itself.
            return true;
        }
        // 到达支付结果页 pay_success.html 时提示成功并关闭支付界面
        if (!activity.paying && url != null && url.contains("SiorySDK/pay_success.html"))
        {
            activity.handler.post(new ToastUtils.ToastRunnable("支付成功"));
            activity.paying = true;
            // 稍作延迟让提示可见，然后关闭支付界面
            view.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // The isFinishing check keeps finish from running twice if the screen is
                    // already closing.
                    if (!PayWebViewClient.this.activity.isFinishing()) PayWebViewClient.this.activity.finish();
                }
            }, 1000);
            return true;
        }
        // Loading here and returning true keeps all other navigation inside this WebView.
        view.loadUrl(url);
        return true;
    }
}
