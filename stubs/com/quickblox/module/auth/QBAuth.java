/*
 * Stand-in for the QuickBlox SDK's session API (not served here): the session lives in the
 * in-process QuickBlox stand-in server.
 */
package com.quickblox.module.auth;

import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.internal.core.exception.BaseServiceException;
import com.quickblox.standin.QuickBloxServer;

public class QBAuth {

    public static void createSession(QBCallback callback) {
        QuickBloxServer.call(callback, new Result(), r -> {
            QuickBloxServer.createSession();
            r.setStatus(201);
        });
    }

    public static BaseService getBaseService() {
        return new BaseService();
    }

    public static class BaseService {
        public String getToken() throws BaseServiceException {
            String token = QuickBloxServer.sdkToken();
            if (token == null) {
                throw new BaseServiceException("No session");
            }
            return token;
        }
    }
}
