/*
 * Stand-in for the QuickBlox SDK's custom objects API (not served here): records are kept by the
 * in-process QuickBlox stand-in server.
 */
package com.quickblox.module.custom;

import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.module.custom.model.QBCustomObject;
import com.quickblox.standin.QuickBloxServer;

public class QBCustomObjects {

    public static void createObject(final QBCustomObject object, QBCallback callback) {
        QuickBloxServer.call(callback, new Result(), r -> {
            object.setCustomObjectId(QuickBloxServer.createRecord(object.getClassName(), object.getFields()));
            r.setStatus(201);
        });
    }
}
