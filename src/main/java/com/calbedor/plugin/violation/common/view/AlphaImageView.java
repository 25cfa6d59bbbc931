/*
 * Image view that fades itself in. startAnim resets the alpha to zero and posts a message to the
 * view's own Handler. Each message raises the alpha by a fixed step, repaints, and posts itself
 * again after speed milliseconds until the value passes 255.
 */
package com.calbedor.plugin.violation.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

/**
 * 自定义ImageView
 *
 */
public class AlphaImageView extends FixedScaleImageView {

    /**
     * Step added on each tick, set in every constructor as speed * 255 / duration; with 20 and 300
     * that is 5100 / 300 = 17.
     */
    private int perAlpha = 0;

    private int curAlpha = 0;

    private long speed = 20;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x123:
                    curAlpha += perAlpha;
                    // Ticks run 17, 34, and so on up to 255. Since 255 is not above 255, one more
                    // tick runs, reaches 272, is clamped to 255 and stops, for 16 ticks over about
                    // 300 ms.
                    if (curAlpha > 255) {
                        curAlpha = 255;
                        handler.removeMessages(0x123);
                    } else {
                        handler.sendMessageDelayed(handler.obtainMessage(0x123), speed);
                    }
                    setAlpha(curAlpha);
                    invalidate();
                    break;

                default:
                    break;
            }

        }
    };
    private long duration = 300;

    public AlphaImageView(Context context) {
        super(context);
        perAlpha = (int) (speed * 255 / duration);
    }

    public AlphaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        perAlpha = (int) (speed * 255 / duration);
    }

    public AlphaImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        perAlpha = (int) (speed * 255 / duration);
    }

    public void startAnim() {
        curAlpha = 0;
        handler.sendEmptyMessage(0x123);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
