/*
 * Computes the request signature as the uppercase hex MD5 of the partner key, partnerId, partner
 * id, timestamp and the timestamp, concatenated in that fixed order. The partner id and key are
 * read from AccountApi's static fields at call time.
 */
package sdk.util;

import java.security.MessageDigest;

import sdkapi.AccountApi;

public class SignUtil {
    /**
     * 计算sign
     */
    public static String sign(String timestamp) {
        String partnerId = AccountApi.partnerId;
        String partnerKey = AccountApi.partnerKey;

        // For example, key K, id 7 and timestamp 100 give "KpartnerId7timestamp100".
        String signData = partnerKey + "partnerId" + partnerId + "timestamp"
                + timestamp;

        String result;
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F' };

        try {
            byte[] strTemp = signData.getBytes();
            // 使用MD5创建MessageDigest对象
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);

            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The high nibble, then the low one, each becomes one hex character; byte 0xA7
                // gives "A" then "7". The & 0xf drops the sign bits that widening a negative byte
                // adds.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            result = new String(str);

        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result.toUpperCase();
    }
}
