/*
 * Reports privacy-policy agreement to Analytics each time the box becomes checked; unchecking
 * reports nothing, and the constructor ignores its activity.
 */
package task;

import android.widget.CompoundButton;

import com.ralbetec.accountlib.account.siory.LoginActivity;
import com.ralbetec.accountlib.analytics.Analytics;

/*隐私政策勾选监听*/
public class PrivacyCheckListener implements CompoundButton.OnCheckedChangeListener
{
    public PrivacyCheckListener(LoginActivity activity)
    {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (isChecked) Analytics.onPrivacyAgreed();
    }
}
