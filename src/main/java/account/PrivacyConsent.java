/*
 * Reads the "agreed" flag from a private preferences file; a null context or an unset flag means
 * false.
 */
package account;

import android.content.Context;

public final class PrivacyConsent {

    public static boolean isPrivacyAgreed(Context context) {
        if (context == null) {
            return false;
        }
        return context.getApplicationContext()
                .getSharedPreferences("ralbetec_privacy_consent", Context.MODE_PRIVATE)
                .getBoolean("agreed", false);
    }
}
