package com.briretix.hr.userentryappmobile.utils;

import android.app.Activity;
import android.view.View;

public class DisableNavigationButtonsUtil {

    /**
     * Hides the navigation buttons; a swipe shows them for a moment only (immersive sticky).
     */
    public static void immerseNavigationButtons(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
