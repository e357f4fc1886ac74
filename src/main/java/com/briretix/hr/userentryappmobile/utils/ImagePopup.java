/*
 * Shows a full-screen, title-less dialog with a Lottie animation and a status text; the animation
 * plays once and then closes the dialog. The constructor builds the dialog and finds its views a
 * single time. showPopup picks the animation and text from its boolean, shows the dialog and
 * starts playback. The listener attached at build time calls cancelPopup when the animation ends,
 * and popupIsOpen reports whether the dialog is on screen.
 */
package com.briretix.hr.userentryappmobile.utils;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.briretix.hr.userentryappmobile.R;

public class ImagePopup {
    public Activity activity;
    private Dialog dialog;
    private TextView dialogStatusMessage;
    LottieAnimationView animationView;

    public ImagePopup(Activity activity) {
        this.activity = activity;
        // The dialog and both views are created here, so every other method relies on the
        // constructor having run and none of them checks for null.
        createDialog();
    }

    private void createDialog() {
        dialog = new Dialog(activity, R.style.DialogFullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image);
        // The transparent window background lets only the layout's own content show over the
        // activity.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        animationView = dialog.findViewById(R.id.animationView);
        animationView.setDrawingCacheEnabled(true);
        animationView.enableMergePathsForKitKatAndAbove(true);
        dialogStatusMessage = dialog.findViewById(R.id.dialogStatusMessage);

        // Playing once is what makes onAnimationEnd fire, and that callback is the only place
        // where the dialog closes by itself.
        animationView.loop(false);
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("debugApp", "Animation start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("debugApp", "Animation end");
                // Because closing is tied to the end of the animation, the dialog stays up exactly
                // as long as the chosen animation runs.
                cancelPopup();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void showPopup(boolean licenceValid){

        if (licenceValid) {

            animationView.setAnimation(R.raw.checkmark);

            dialogStatusMessage.setText("Aktivacija usješna!");
        } else {

            animationView.setAnimation(R.raw.deniedmark);

            dialogStatusMessage.setText("Aktivacija neusješna!");
        }

        dialog.show();

        // Playback starts only after show(), and a start is skipped while the view is still
        // playing from an earlier call.
        if (dialog.isShowing() && !animationView.isAnimating()){
            animationView.playAnimation();
        }
    }

    public boolean popupIsOpen(){

        return dialog.isShowing() ;
    }

    public void cancelPopup(){
        dialog.dismiss();
        dialog.cancel();
    }
}
