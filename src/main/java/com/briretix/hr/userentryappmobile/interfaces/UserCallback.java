/*
 * Declares one callback, VolleyResponse, that receives a response as a string.
 */
package com.briretix.hr.userentryappmobile.interfaces;

public interface UserCallback {
    void VolleyResponse(String response);
}
