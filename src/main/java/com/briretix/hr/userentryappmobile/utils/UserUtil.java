/*
 * Merges a user list into the local table: each user is inserted when no row has that user id and
 * updated otherwise. A null or empty list does nothing, and users missing from the list are left
 * untouched.
 */
package com.briretix.hr.userentryappmobile.utils;

import com.briretix.hr.userentryappmobile.database.crud.UserCRUD;
import com.briretix.hr.userentryappmobile.database.model.User;

import java.util.List;

public class UserUtil {


    public static void checkForChanges(List<User> users){

        if (users != null && !users.isEmpty()){

            for (User item : users) {

                if (UserCRUD.getByUserId(item.getUserid()) == null){

                    UserCRUD.addUser(item);

                }else{

                    UserCRUD.updateUser(item);
                }
            }
        }
    }
}
