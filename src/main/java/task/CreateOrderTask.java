/*
 * Creates a payment order over HTTP and hands the returned payment URL to the pay screen. run
 * builds a signed form from intent extras, AccountApi fields and the activity's payType, then
 * posts it. On success it clears paying and sends message 201, with payURL as obj, to
 * activity.handler. Failures, including parse errors and network exceptions, become toasts posted
 * to the same handler. The finally block leaves orderCreating false whatever happens, so a later
 * call can start a new order.
 */
package task;

import android.os.Message;
import android.util.Log;

import com.ralbetec.accountlib.account.siory.PayActivity;

import app.base.BaseActivity;
import net.rentarex.RequestFactory;
import sdk.util.SignUtil;
import sdk.util.TimeUtil;
import sdkapi.AccountApi;
import ui.ToastUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/*创建订单并拉起支付*/
public class CreateOrderTask implements Runnable
{
    private final PayActivity activity;

    public CreateOrderTask(PayActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        try
        {
            // The same seconds timestamp is sent as a field and is the only input to
            // SignUtil.sign.
            String ts = "" + TimeUtil.currentTimeSeconds();
            // appId falls back to a fixed value when channelId is null.
            String appId = AccountApi.channelId != null ? AccountApi.channelId : "official_ztxyz";
            String payInfo = PayActivity.describeOrder(this.activity);

            String tradeOrderNo = this.activity.getIntent().getStringExtra("tradeOrderNo");
            // Appending "" turns a missing string extra into the text "null" rather than omitting
            // it; amount defaults to 1 when the extra is absent.
            FormBody.Builder body = new FormBody.Builder()
                    .add("partnerId", AccountApi.partnerId)
                    .add("platform", "3")
                    .add("timestamp", ts)
                    .add("appId", appId)
                    .add("serverId", activity.getIntent().getStringExtra("serverName") + "")
                    .add("amount", activity.getIntent().getIntExtra("amount", 1) + "")
                    .add("payType", activity.payType + "")
                    .add("info", payInfo)
                    .add("extBody", activity.getIntent().getStringExtra("extBody") + "")
                    .add("sign", SignUtil.sign(ts));
            // partnerOrderNo is sent only when the extra exists and is non-empty.
            if (tradeOrderNo != null && tradeOrderNo.length() > 0) body.add("partnerOrderNo", tradeOrderNo);

            Request req = RequestFactory.buildFormRequest("unipay/order.go", body);
            String url = req.url().toString();
            Log.i("RalbetecAccountlib.siory.pay", "[unipay]请求 " + url);

            okhttp3.OkHttpClient httpClient = BaseActivity.getHttpClient();
            try (Response response = httpClient.newCall(req).execute())
            {
                // With no body, resultStr stays empty, so new JSONObject throws, and the catch
                // block shows it as a toast.
                String resultStr = "";
                if (response.body() != null)
                {
                    resultStr = response.body().string();
                }
                Log.i("RalbetecAccountlib.siory.pay", "[unipay]http=" + response.code() + " body=" + resultStr);

                JSONObject result = new JSONObject(resultStr);
                // 业务成功或 code 为 "00000" 均视为下单成功
                if (RequestFactory.isSuccess(result) || "00000".equals(result.optString("code")))
                {
                    Log.i("RalbetecAccountlib.siory.pay", "创建订单成功，即将拉起页面");
                    this.activity.paying = false;
                    // paying is already false here; if data or payURL is missing, getJSONObject or
                    // getString throws and the catch block toasts instead of sending 201.
                    String payURL = result.getJSONObject("data").getString("payURL");
                    Log.i("RalbetecAccountlib.siory.pay", payURL);
                    Message msg = new Message();
                    msg.what = 201;
                    msg.obj = payURL;
                    this.activity.handler.sendMessage(msg);
                }
                else
                {
                    // The error text takes msg, then message, then error; {"code":"E1"} alone
                    // yields 创建订单失败(code=E1).
                    String err = result.optString("msg", result.optString("message", result.optString("error", "创建订单失败(code=" + result.optString("code") + ")")));
                    Log.w("RalbetecAccountlib.siory.pay", "[unipay]失败 code=" + result.opt("code") + " status=" + result.opt("status"));
                    this.activity.handler.post(new ToastUtils.ToastRunnable(err));
                }
            }
        }
        catch (Exception e)
        {
            Log.e("RalbetecAccountlib.siory.pay", "[unipay]异常", e);
            // The toast includes e.getMessage(), which can be the text "null".
            this.activity.handler.post(new ToastUtils.ToastRunnable("支付请求失败：" + e.getMessage()));
        }
        finally
        { // 无论成功失败都解锁,恢复可点击
            this.activity.orderCreating.set(false);
        }
    }
}
