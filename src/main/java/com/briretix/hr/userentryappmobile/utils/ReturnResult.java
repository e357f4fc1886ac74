/*
 * Serializable holder for a single exitKiosk flag, false until set.
 */
package com.briretix.hr.userentryappmobile.utils;

import java.io.Serializable;

public class ReturnResult implements Serializable {

    public boolean exitKiosk = false;

    public boolean isExitKiosk() {
        return exitKiosk;
    }

    public void setExitKiosk(boolean exitKiosk) {
        this.exitKiosk = exitKiosk;
    }
}
