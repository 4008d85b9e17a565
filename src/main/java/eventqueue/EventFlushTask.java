/*
 * Takes up to 20 queued analytics events, sends them as one signed form request, and puts them
 * back at the front of the queue if it cannot send them. The queue, Analytics.pendingEvents, is
 * shared with other threads and guarded by Analytics.lock. The lock is held only while taking or
 * returning events, never during the network call, so other threads can keep adding events. Events
 * are requeued when partner credentials are unset, when the server does not report success, or
 * when any exception occurs.
 */
package eventqueue;

import android.util.Log;

import com.ralbetec.accountlib.analytics.Analytics;

import app.base.BaseActivity;
import net.rentarex.RequestFactory;
import sdk.util.SignUtil;
import sdk.util.TimeUtil;
import sdkapi.AccountApi;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventFlushTask implements Runnable {

    public final boolean force;

    public EventFlushTask(boolean force) {
        this.force = force;
    }

    @Override
    public void run() {
        List<JSONObject> batch;
        synchronized (Analytics.lock) {
            List<JSONObject> source = Analytics.pendingEvents;
            if (source.isEmpty()) {
                return;
            }

            // 每次最多上报 20 条
            int count = Math.min(source.size(), 20);
            // The batch is copied before the clear because subList is a live view of the queue.
            // For example, with 35 pending events, count is 20, the first 20 are copied and then
            // removed, and 15 stay queued.
            batch = new ArrayList<>(source.subList(0, count));
            source.subList(0, count).clear();
        }

        if (!batch.isEmpty()) {
            // partner 未初始化时跳过上报并重新入队
            if (AccountApi.partnerId == null || AccountApi.partnerKey == null) {
                Log.w("AcmeAccountlib.analytics", "flush skipped: partner not inited, requeue size=" + batch.size());
                synchronized (Analytics.lock) {
                    // addAll at index 0 puts the batch back ahead of any events queued meanwhile,
                    // so the original order holds for the next flush.
                    Analytics.pendingEvents.addAll(0, batch);
                }
                return;
            }

            try {
                JSONArray eventsArray = new JSONArray();
                for (JSONObject event : batch) {
                    eventsArray.put(event);
                }

                long timestamp = TimeUtil.currentTimeSeconds();
                // The timestamp is in seconds, and the same value is sent in the timestamp field
                // so the signature can be checked against it.
                String sign = SignUtil.sign(String.valueOf(timestamp));

                FormBody.Builder builder = new FormBody.Builder()
                        .add("partnerId", AccountApi.partnerId)
                        .add("platform", "1")
                        .add("timestamp", String.valueOf(timestamp))
                        .add("events", eventsArray.toString())
                        .add("sign", sign);

                // 以 form 字段请求 analytics/batch.go
                Request request = RequestFactory.buildFormRequest("analytics/batch.go", builder);

                try (Response response = BaseActivity.getHttpClient().newCall(request).execute()) {
                    String body = response.body() == null ? "" : response.body().string();
                    JSONObject json = new JSONObject(body);
                    // Either the shared success check or a code field equal to "00000" counts as
                    // accepted. Anything else, including an empty or non-JSON body, leaves ok
                    // false or throws.
                    boolean ok = RequestFactory.isSuccess(json) || "00000".equals(json.optString("code"));
                    Log.i("AcmeAccountlib.analytics", "[flush] http=" + response.code() + " ok=" + ok + " resp=" + body);
                    if (!ok) {
                        // 如果服务端返回 error，重新入队避免数据丢失
                        synchronized (Analytics.lock) {
                            Analytics.pendingEvents.addAll(0, batch);
                        }
                    }
                }
            } catch (Exception e) {
                // This covers I/O failures, a non-JSON response and signing errors. The whole
                // batch is requeued at the front, just as when the server rejects it.
                Log.w("AcmeAccountlib.analytics", "flush failed, requeue size=" + batch.size(), e);
                synchronized (Analytics.lock) {
                    Analytics.pendingEvents.addAll(0, batch);
                }
            }
        }
    }
}
