/*
 * Places the login panel contentBg using the current screen height. It sizes the panel to its
 * content, centers it horizontally and pins it to the parent top with a proportional top margin.
 */
package task;

import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralbetec.accountlib.account.siory.LoginActivity;

/* 登录面板高度调整*/
public class LoginPanelLayoutTask implements Runnable
{
    private final LoginActivity activity;

    public LoginPanelLayoutTask(LoginActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if (this.activity.contentBg == null) return;
        int h = 0;
        View content = this.activity.findViewById(android.R.id.content);
        // The content view's height is used only when positive, so a not-yet-laid-out view gives 0
        // here.
        if (content != null && (h = content.getHeight()) <= 0) h = 0;
        if (h <= 0) h = this.activity.getResources().getDisplayMetrics().heightPixels;
        // Returns without changes if both the content view and the display report no height.
        if (h <= 0) return;

        // 面板包裹内容，顶部距屏幕约 36.9% 高度，水平居中
        int offset = Math.round(h * 0.369f);
        // contentBg must sit in a RelativeLayout, or this cast throws.
        RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) this.activity.contentBg.getLayoutParams();
        panelParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        panelParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        panelParams.topMargin = offset;
        panelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        panelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.activity.contentBg.setLayoutParams(panelParams);
        Log.i("RalbetecAccountlib.siory.login", "login panel topMargin=" + offset + " screenH=" + h);
    }
}
