/*
 * Lays an invisible view across the top of the screen that takes every touch, so the status bar
 * cannot be pulled down. The static blockingView records whether the overlay is in place.
 * disableStatusBar adds it only when none exists, and enableStatusBar removes it and clears the
 * field, so repeated calls to either do nothing.
 */
package com.briretix.hr.userentryappmobile.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

public class DisableStatusBarUtil {
    private static CustomViewGroup blockingView = null;
    private static WindowManager manager;
    private static WindowManager.LayoutParams localLayoutParams;

    public static void disableStatusBar(Context context){
        // Disable status bar, hide 'down geshure'
        if (blockingView == null) {
            manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            localLayoutParams = new WindowManager.LayoutParams();
            // A system-level window type placed above other apps; adding it needs the
            // draw-over-other-apps permission.
            localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            localLayoutParams.gravity = Gravity.TOP;
            // Not focusable and not touch-modal, so key input and touches outside the strip still
            // reach the windows below.
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // 40 scaled pixels tall, e.g. 40 × 2.0 = 80 px at a scaled density of 2.0.
            localLayoutParams.height = (int)(40 * context.getResources().getDisplayMetrics().scaledDensity);
            localLayoutParams.format = PixelFormat.TRANSPARENT;

            blockingView = new CustomViewGroup(context);

            manager.addView(blockingView, localLayoutParams);
        }
    }

    public static void enableStatusBar(Context context){
        // Removes the view through the WindowManager saved by disableStatusBar.
        if(blockingView != null) {
            manager.removeView(blockingView);
            blockingView = null;
        }
    }

    static public class CustomViewGroup extends ViewGroup {
        public CustomViewGroup(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }

        // Override the intercept touch to avoid operations with notifications bar
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Claims every touch that lands on the strip, so none reaches the status bar beneath
            // it.
            return true;
        }
    }
}
