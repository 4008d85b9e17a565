/*
 * Binds the payment screen's ten views into a PayActivity by looking each one up in the source
 * view by resource id, and clears them again on unbind. Each lookup throws an exception naming the
 * field if the id is missing or the view has the wrong class. unbind nulls the target first, so a
 * second call throws, and then nulls every field the constructor set.
 */
package com.ralbetec.accountlib.account.siory;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralbetec.accountlib.R;

public class PayActivity_ViewBinding implements Unbinder {
  public PayActivity target;

  public PayActivity_ViewBinding(PayActivity target, View source) {
    this.target = target;

    target.orderNameText = Utils.findRequiredViewAsType(source, R.id.pay_ordername, "field 'orderNameText'", TextView.class);
    target.serverNameText = Utils.findRequiredViewAsType(source, R.id.pay_servername, "field 'serverNameText'", TextView.class);
    target.payAmountText = Utils.findRequiredViewAsType(source, R.id.pay_amount, "field 'payAmountText'", TextView.class);
    // Each payment type has a clickable image and a separate border image, and PayActivity swaps
    // the border's picture on selection.
    target.alipayBtn = Utils.findRequiredViewAsType(source, R.id.btn_paytype_alipay, "field 'alipayBtn'", ImageView.class);
    target.alipayBorder = Utils.findRequiredViewAsType(source, R.id.btn_paytype_alipay_border, "field 'alipayBorder'", ImageView.class);
    target.wxBtn = Utils.findRequiredViewAsType(source, R.id.btn_paytype_wx, "field 'wxBtn'", ImageView.class);
    target.wxBorder = Utils.findRequiredViewAsType(source, R.id.btn_paytype_wx_border, "field 'wxBorder'", ImageView.class);
    target.paySubmitBtn = Utils.findRequiredViewAsType(source, R.id.order_submit, "field 'paySubmitBtn'", Button.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.unipay_webview, "field 'webView'", WebView.class);
    target.btnClose = Utils.findRequiredViewAsType(source, R.id.pay_close, "field 'btnClose'", ImageView.class);
  }

  @Override
  public void unbind() {
    PayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This list must stay in step with the constructor, since every field assigned there is nulled
    // here.
    target.orderNameText = null;
    target.serverNameText = null;
    target.payAmountText = null;
    target.alipayBtn = null;
    target.alipayBorder = null;
    target.wxBtn = null;
    target.wxBorder = null;
    target.paySubmitBtn = null;
    target.webView = null;
    target.btnClose = null;
  }
}
