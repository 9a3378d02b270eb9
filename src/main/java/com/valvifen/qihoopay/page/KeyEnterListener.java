/*
 * Confirms the page's SMS dialog when Enter goes down in a view this listener is set on.
 */
package com.valvifen.qihoopay.page;

import android.view.KeyEvent;
import android.view.View;

/** Enter in the SMS dialog's code field: confirms the dialog. */
public class KeyEnterListener implements View.OnKeyListener {

    private final PassWordPage page;

    public KeyEnterListener(PassWordPage page) {
        this.page = page;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acting only on ACTION_DOWN confirms once per press, not again when the key is released.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            // confirm() itself does nothing while confirm is disabled or no callback is set.
            page.messageConfirmDialog.confirm();
            // Returning true consumes Enter, while other keys return false so the field still gets
            // them.
            return true;
        }
        return false;
    }
}
