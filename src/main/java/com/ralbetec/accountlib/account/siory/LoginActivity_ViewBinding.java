/*
 * Wires the login screen's views into the public fields of a LoginActivity and releases them again
 * later. The constructor looks up each view in the given source view by resource id and stores it
 * on the target. The views cover the auto-login strip, the agreement area with its WebView, and
 * separate panels for password login, code login, account creation, password reset and identity
 * submission. unbind may run only once after construction. It clears every field the constructor
 * set, so the activity stops referencing the view tree.
 */
package com.ralbetec.accountlib.account.siory;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralbetec.accountlib.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity being bound; it becomes null once unbind has run, which is how a repeated
   * unbind is detected.
   */
  public LoginActivity target;

  /**
   * Takes the activity and the root view to search. Each lookup below throws an exception naming
   * the field if the id is absent from source or the view is not of the requested class, so the
   * layout must contain every one of these ids.
   */
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    // Assigned before the lookups, so if one of them throws, this already refers to an activity
    // with only the earlier fields filled in.
    this.target = target;

    // Screen-wide views come first: background image, content container and logo.
    target.contentBg = Utils.findRequiredViewAsType(source, R.id.content_bg, "field 'contentBg'", ImageView.class);
    target.areaContent = Utils.findRequiredViewAsType(source, R.id.area_content, "field 'areaContent'", RelativeLayout.class);
    target.imageLogo = Utils.findRequiredViewAsType(source, R.id.pic_logo, "field 'imageLogo'", ImageView.class);
    target.autologinLayout = Utils.findRequiredViewAsType(source, R.id.area_autologin, "field 'autologinLayout'", RelativeLayout.class);
    target.btnCancelAutoLogin = Utils.findRequiredViewAsType(source, R.id.btn_autologin_cancel, "field 'btnCancelAutoLogin'", Button.class);
    // gotoDynamicBtn and several other controls are bound as TextView rather than Button; the
    // class passed must match the widget in the layout or the lookup fails.
    target.gotoDynamicBtn = Utils.findRequiredViewAsType(source, R.id.goto_dynamic_page, "field 'gotoDynamicBtn'", TextView.class);
    // Agreement block: a container, a checkbox, two text labels, and a reading area with a back
    // control and a WebView bound from checkbox_read_webview.
    target.agreeArea = Utils.findRequiredViewAsType(source, R.id.tongyi_area_2, "field 'agreeArea'", LinearLayout.class);
    target.checkBoxRead = Utils.findRequiredViewAsType(source, R.id.checkbox_read, "field 'checkBoxRead'", CheckBox.class);
    target.textRead1 = Utils.findRequiredViewAsType(source, R.id.text_read_1, "field 'textRead1'", TextView.class);
    target.textRead2 = Utils.findRequiredViewAsType(source, R.id.text_read_2, "field 'textRead2'", TextView.class);
    target.areaRead = Utils.findRequiredViewAsType(source, R.id.area_read, "field 'areaRead'", RelativeLayout.class);
    target.readBackBtn = Utils.findRequiredViewAsType(source, R.id.read_back_btn, "field 'readBackBtn'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.checkbox_read_webview, "field 'webView'", WebView.class);
    // Panel area1 is the password form: phone and password inputs, a login button, and TextViews
    // bound from goto_create_account and goto_forget_pwd.
    target.area1 = Utils.findRequiredViewAsType(source, R.id.area_login_pwd, "field 'area1'", RelativeLayout.class);
    target.phone1Text = Utils.findRequiredViewAsType(source, R.id.login_phonenumber1, "field 'phone1Text'", EditText.class);
    target.pwd1Text = Utils.findRequiredViewAsType(source, R.id.login_pwd1, "field 'pwd1Text'", EditText.class);
    target.login1Btn = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'login1Btn'", Button.class);
    target.createAccountBtn = Utils.findRequiredViewAsType(source, R.id.goto_create_account, "field 'createAccountBtn'", TextView.class);
    target.forgetPwdBtn = Utils.findRequiredViewAsType(source, R.id.goto_forget_pwd, "field 'forgetPwdBtn'", TextView.class);
    // Panel area2 pairs a phone input with a code input and a get-code button, plus its own login
    // button and create-account TextView; field numbers follow their panel, so code2Text belongs
    // to area2.
    target.area2 = Utils.findRequiredViewAsType(source, R.id.area_login_code, "field 'area2'", RelativeLayout.class);
    target.phone2Text = Utils.findRequiredViewAsType(source, R.id.login_phonenumber2, "field 'phone2Text'", EditText.class);
    target.code2Text = Utils.findRequiredViewAsType(source, R.id.login_code2, "field 'code2Text'", EditText.class);
    target.getCode2Btn = Utils.findRequiredViewAsType(source, R.id.btn_get_code2, "field 'getCode2Btn'", Button.class);
    target.login2Btn = Utils.findRequiredViewAsType(source, R.id.btn_login2, "field 'login2Btn'", Button.class);
    target.createAccount2Btn = Utils.findRequiredViewAsType(source, R.id.goto_create_account2, "field 'createAccount2Btn'", TextView.class);
    // Panel area3, bound from area_create_account, adds a password input to the phone, code and
    // get-code set; create3Btn is bound from btn_login3.
    target.area3 = Utils.findRequiredViewAsType(source, R.id.area_create_account, "field 'area3'", RelativeLayout.class);
    target.phone3Text = Utils.findRequiredViewAsType(source, R.id.login_phonenumber3, "field 'phone3Text'", EditText.class);
    target.code3Text = Utils.findRequiredViewAsType(source, R.id.login_code3, "field 'code3Text'", EditText.class);
    target.getCode3Btn = Utils.findRequiredViewAsType(source, R.id.btn_get_code3, "field 'getCode3Btn'", Button.class);
    target.pwd3Text = Utils.findRequiredViewAsType(source, R.id.login_pwd3, "field 'pwd3Text'", EditText.class);
    target.create3Btn = Utils.findRequiredViewAsType(source, R.id.btn_login3, "field 'create3Btn'", Button.class);
    // area5 is bound before area4 because numbering follows the panel, not the lookup order. Its
    // inputs mirror area3, with resetPwdBtn as the submit button.
    target.area5 = Utils.findRequiredViewAsType(source, R.id.area_reset_pwd, "field 'area5'", RelativeLayout.class);
    target.phone5Text = Utils.findRequiredViewAsType(source, R.id.login_phonenumber5, "field 'phone5Text'", EditText.class);
    target.code5Text = Utils.findRequiredViewAsType(source, R.id.login_code5, "field 'code5Text'", EditText.class);
    target.getCode5Btn = Utils.findRequiredViewAsType(source, R.id.btn_get_code5, "field 'getCode5Btn'", Button.class);
    target.pwd5Text = Utils.findRequiredViewAsType(source, R.id.login_pwd5, "field 'pwd5Text'", EditText.class);
    target.resetPwdBtn = Utils.findRequiredViewAsType(source, R.id.btn_reset_pwd, "field 'resetPwdBtn'", Button.class);
    // Panel area4 holds two text inputs and a submit button bound from shiming_submit.
    target.area4 = Utils.findRequiredViewAsType(source, R.id.area_indentify, "field 'area4'", RelativeLayout.class);
    target.identifyNameText = Utils.findRequiredViewAsType(source, R.id.login_identify_name, "field 'identifyNameText'", EditText.class);
    target.identifyIdText = Utils.findRequiredViewAsType(source, R.id.login_identify_id, "field 'identifyIdText'", EditText.class);
    target.identify4Btn = Utils.findRequiredViewAsType(source, R.id.shiming_submit, "field 'identify4Btn'", Button.class);
  }

  @Override
  public void unbind() {
    // The field is copied to a local so it can be cleared first while the views stay reachable
    // through the local.
    LoginActivity target = this.target;
    // A second call fails here instead of clearing an activity that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each field the constructor assigned, in the same order, so no view references remain
    // after unbinding; any field added to the constructor needs a matching line here.
    target.contentBg = null;
    target.areaContent = null;
    target.imageLogo = null;
    target.autologinLayout = null;
    target.btnCancelAutoLogin = null;
    target.gotoDynamicBtn = null;
    target.agreeArea = null;
    target.checkBoxRead = null;
    target.textRead1 = null;
    target.textRead2 = null;
    target.areaRead = null;
    target.readBackBtn = null;
    target.webView = null;
    target.area1 = null;
    target.phone1Text = null;
    target.pwd1Text = null;
    target.login1Btn = null;
    target.createAccountBtn = null;
    target.forgetPwdBtn = null;
    target.area2 = null;
    target.phone2Text = null;
    target.code2Text = null;
    target.getCode2Btn = null;
    target.login2Btn = null;
    target.createAccount2Btn = null;
    target.area3 = null;
    target.phone3Text = null;
    target.code3Text = null;
    target.getCode3Btn = null;
    target.pwd3Text = null;
    target.create3Btn = null;
    target.area5 = null;
    target.phone5Text = null;
    target.code5Text = null;
    target.getCode5Btn = null;
    target.pwd5Text = null;
    target.resetPwdBtn = null;
    target.area4 = null;
    target.identifyNameText = null;
    target.identifyIdText = null;
    target.identify4Btn = null;
  }
}
