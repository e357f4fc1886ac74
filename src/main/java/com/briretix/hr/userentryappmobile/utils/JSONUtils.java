/*
 * Checks whether text parses as a JSON object or, failing that, as a JSON array.
 */
package com.briretix.hr.userentryappmobile.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    /**
     * True for the text of a JSON object or array.
     */
    public static boolean isJSONValid(String text) {
        // An array is tried only after the object parse fails, so "[1,2]" passes on the second try
        // and "plain text" fails both.
        try {
            new JSONObject(text);
        } catch (JSONException notAnObject) {
            try {
                new JSONArray(text);
            } catch (JSONException notAnArray) {
                return false;
            }
        }
        return true;
    }
}
