/*
 * Counts down on an SMS code button, showing whole seconds left. When the countdown finishes, it
 * hands the button back to the activity.
 */
package task;

import android.os.CountDownTimer;
import android.widget.Button;

import com.ralbetec.accountlib.account.siory.LoginActivity;

/*验证码按钮倒计时*/
public class CodeCountDownTimer extends CountDownTimer
{
    private final LoginActivity activity;

    private final Button button;

    private final int mode;

    public CodeCountDownTimer(LoginActivity activity, long millisInFuture, long countDownInterval, Button button, int mode)
    {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.button = button;
        this.mode = mode;
    }

    @Override
    public void onTick(long millisUntilFinished)
    {
        // Rounds up, so the label never shows 0s while ticking; 4001 ms gives (4001+999)/1000 = 5,
        // and 1 ms gives 1.
        long sec = (millisUntilFinished + 999) / 1000;
        this.button.setText(sec + "s");
    }

    @Override
    public void onFinish()
    {
        LoginActivity.resetSmsButton(this.activity, this.button);
        // mode is read only here, passed with null to setSmsTimer after the button is reset.
        this.activity.setSmsTimer(this.mode, null);
    }
}
