/*
 * Wraps a title-less dialog that shows a user's card number. The constructor inflates the layout
 * and looks up the three text views once; showPopup fills only the serial view and shows the
 * dialog, and does nothing for a null user.
 */
package com.briretix.hr.userentryappmobile.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.briretix.hr.userentryappmobile.R;
import com.briretix.hr.userentryappmobile.database.model.User;

public class PopupUtil {

    public Activity activity;
    private Dialog dialog;
    public TextView tvSerial;
    /**
     * tvName and tvSurname are looked up but never set by this class.
     */
    public TextView tvName;
    public TextView tvSurname;

    public PopupUtil(Activity activity) {
        this.activity = activity;
        createDialog();
    }

    private void createDialog() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_nfc);

        tvSerial = dialog.findViewById(R.id.popupSerial);
        tvName = dialog.findViewById(R.id.popupName);
        tvSurname = dialog.findViewById(R.id.popupSurname);
    }

    public void showPopup(User user){

       if (user != null){

           // String.valueOf turns the card number into text before it reaches setText.
           tvSerial.setText(String.valueOf(user.getCardnum()));

           dialog.show();
       }
    }

    public boolean popupIsOpen(){

        return dialog.isShowing();
    }

    public void cancelPopup(){
        dialog.cancel();
    }
}
