/* Stand-in for the QuickBlox SDK's user-list result (not served here). */
package com.quickblox.module.users.result;

import com.quickblox.core.result.Result;
import com.quickblox.module.users.model.QBUser;

import java.util.ArrayList;

public class QBUserPagedResult extends Result {
    private final ArrayList<QBUser> users = new ArrayList<>();

    public ArrayList<QBUser> getUsers() {
        return users;
    }
}
