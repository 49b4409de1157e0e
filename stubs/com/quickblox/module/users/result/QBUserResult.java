/* Stand-in for the QuickBlox SDK's one-user result (not served here). */
package com.quickblox.module.users.result;

import com.quickblox.core.result.Result;
import com.quickblox.module.users.model.QBUser;

public class QBUserResult extends Result {
    private QBUser user;

    public QBUser getUser() {
        return user;
    }

    public void setUser(QBUser user) {
        this.user = user;
    }
}
