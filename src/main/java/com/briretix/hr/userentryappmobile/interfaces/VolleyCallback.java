/*
 * Declares a success callback and an error callback, each taking a string. UserService passes one
 * to VolleyUtil.volleyPostRequest.
 */
package com.briretix.hr.userentryappmobile.interfaces;

public interface VolleyCallback {
    void VolleyPostResponse(String response);

    void VolleyOnErrorResponse(String error);
}
