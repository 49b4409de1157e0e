/*
 * Keeps a user's login, password and location as strings in the private "Ladidaar"
 * SharedPreferences file, under the keys USER_NAME, USER_PASSWORD and USER_LOCATION. Both saveUser
 * overloads write the same two keys, so getUser rebuilds a QBUser from whichever was saved last.
 * The location is read and written separately from the user.
 */
package nl.bratabex.ladidaar.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quickblox.module.users.model.QBUser;

public abstract class UserPreferences {

    public static void saveUser(QBUser user, Context context) {
        SharedPreferences pref = context.getSharedPreferences("Ladidaar", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("USER_NAME", user.getLogin());
        editor.putString("USER_PASSWORD", user.getPassword());
        // commit writes synchronously, and its boolean success result is ignored.
        editor.commit();
    }

    public static void saveUser(String userName, String userPassword, Context context) {
        SharedPreferences pref = context.getSharedPreferences("Ladidaar", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("USER_NAME", userName);
        editor.putString("USER_PASSWORD", userPassword);
        editor.commit();
    }

    public static QBUser getUser(Context context) {
        SharedPreferences pref = context.getSharedPreferences("Ladidaar", context.MODE_PRIVATE);

        // Always returns a new QBUser; a key that was never saved comes back as "", not null.
        QBUser user = new QBUser();
        user.setLogin(pref.getString("USER_NAME", ""));
        user.setPassword(pref.getString("USER_PASSWORD", ""));
        return user;
    }

    public static void setUserLocation(Context context, String location){
        SharedPreferences pref = context.getSharedPreferences("Ladidaar", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("USER_LOCATION",location);
        editor.commit();
    }

    public static String getUserLocation(Context context){
        SharedPreferences pref = context.getSharedPreferences("Ladidaar", Context.MODE_PRIVATE);
        // Returns "" when no location was stored.
        return pref.getString("USER_LOCATION","");
    }
}
