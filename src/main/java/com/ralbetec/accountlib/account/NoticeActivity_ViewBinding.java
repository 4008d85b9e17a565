/*
 * Binds the notice activity's read button from a view tree and later clears it. The constructor
 * fills the field, and unbind releases it, working only once.
 */
package com.ralbetec.accountlib.account;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralbetec.accountlib.R;

public class NoticeActivity_ViewBinding implements Unbinder {
    public NoticeActivity target;

    public NoticeActivity_ViewBinding(NoticeActivity target, View source) {
        this.target = target;
        // Throws if the tree has no view with this id or the view is not a Button.
        target.readBtn = Utils.findRequiredViewAsType(source, R.id.notice_read, "field 'readBtn'", Button.class);
    }

    @Override
    public void unbind() {
        NoticeActivity target = this.target;
        if (target == null) {
            // Reached on a second unbind, because the first call nulls target.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.readBtn = null;
    }
}
