/*
 * Converts between booleans and the strings "true" and "false" used in string preferences;
 * getValue is true only for exactly "true", which is case-sensitive.
 */
package com.briretix.hr.userentryappmobile.utils;

public class SwitchUtil {

    public static boolean getValue(String value){

        boolean response;

        if (value.equals("true"))
        {
            response = true;
        }else {
            response = false;
        }

        return response;
    }


    public static String setValue(Boolean value){

        String response;

        if (value)
        {
            response = "true";
        }else {
            response = "false";
        }

        return response;
    }

}
