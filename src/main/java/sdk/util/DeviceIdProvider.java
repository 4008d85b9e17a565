/*
 * Returns a stable per-install device id: the uuid already held by UserStorage, or a new
 * 32-character hex UUID written to storage as JSON under the uuid key so later calls return it.
 */
package sdk.util;

import android.content.Context;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import account.UserStorage;

public class DeviceIdProvider {
    /**
     * 获取UUID识别设备
     */
    public static String getDeviceId(Context context) {
        UserStorage storage = UserStorage.INSTANCE;
        String uuid = storage.getUuid();

        if (uuid == null || uuid.equals("")) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            JSONObject json = new JSONObject();
            try {
                json.put("uuid", uuid);
                storage.writeFile("ralbetec_uuid", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return uuid;
    }
}
