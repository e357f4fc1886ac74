/*
 * Declares scanFinished, a single callback that receives a code as a string.
 */
package com.briretix.hr.userentryappmobile.listener;

public interface ExternalScannerListener {
    void scanFinished(String code);
}
