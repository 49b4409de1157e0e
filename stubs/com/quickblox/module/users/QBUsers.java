/*
 * Stand-in for the QuickBlox SDK's users API (not served here): answers from the in-process
 * QuickBlox stand-in server.
 */
package com.quickblox.module.users;

import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.users.result.QBUserPagedResult;
import com.quickblox.module.users.result.QBUserResult;
import com.quickblox.standin.QuickBloxServer;

import java.util.Collection;

/**
 * Has only six calls; the SDK's QBUsers also offers others, such as signUp and deleteUser.
 */
public class QBUsers {

    public static void getUser(final int id, QBCallback callback) {
        QuickBloxServer.call(callback, new QBUserResult(), r -> {
            QuickBloxServer.me(false);
            r.setUser(QuickBloxServer.qbUser(id));
        });
    }

    public static void getUserByLogin(final String login, QBCallback callback) {
        QuickBloxServer.call(callback, new QBUserResult(), r -> {
            QuickBloxServer.me(false);
            r.setUser(QuickBloxServer.qbUser(login));
        });
    }

    public static void getUsersByIDs(final Collection<Integer> ids, QBCallback callback) {
        QuickBloxServer.call(callback, new QBUserPagedResult(), r -> {
            QuickBloxServer.me(false);
            for (Integer id : ids) {
                if (QuickBloxServer.hasUser(id)) {
                    r.getUsers().add(QuickBloxServer.qbUser(id));
                }
            }
        });
    }

    public static void signIn(final QBUser user, QBCallback callback) {
        QuickBloxServer.call(callback, new QBUserResult(), r -> r.setUser(QuickBloxServer.signIn(user)));
    }

    public static void signOut(QBCallback callback) {
        QuickBloxServer.call(callback, new Result(), r -> QuickBloxServer.signOut());
    }

    public static void updateUser(final QBUser user, QBCallback callback) {
        QuickBloxServer.call(callback, new QBUserResult(), r -> r.setUser(QuickBloxServer.updateUser(user)));
    }
}
