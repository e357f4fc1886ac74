// Stand-in for the icon-switch library (com.polyak:icon-switch), which no registry here serves:
// only what the app calls. See the README.
package com.polyak.iconswitch;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A two-way switch: a click flips it between LEFT and RIGHT and tells the listener.
 */
public class IconSwitch extends TextView {

    public enum Checked {LEFT, RIGHT}

    public interface CheckedChangeListener {
        void onCheckChanged(Checked current);
    }

    private Checked checked = Checked.LEFT;
    private CheckedChangeListener listener;

    public IconSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setGravity(Gravity.CENTER);
        setPadding(32, 16, 32, 16);
        setTextSize(20);
        setTextColor(Color.WHITE);
        show();
    }

    public void setCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        checked = checked == Checked.LEFT ? Checked.RIGHT : Checked.LEFT;
        show();
        if (listener != null) {
            listener.onCheckChanged(checked);
        }
        return super.performClick();
    }

    private void show() {
        setText(checked == Checked.LEFT ? "[Kamera 1]  Kamera 2" : "Kamera 1  [Kamera 2]");
        setBackgroundColor(checked == Checked.LEFT ? 0xFF455A64 : 0xFF0D47A1);
    }
}
