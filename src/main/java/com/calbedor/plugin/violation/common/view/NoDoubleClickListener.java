/*
 * Forwards a click to onNoDoubleClick only when more than 2000 ms have passed since this
 * instance's last accepted click: after one at 1000, a click at 3000 is dropped and one at 3001
 * passes.
 */
package com.calbedor.plugin.violation.common.view;

import android.view.View;

public abstract class NoDoubleClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 2000;

    private long lastClickTime = 0;


    public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
    }

    protected abstract void onNoDoubleClick(View v);

}
