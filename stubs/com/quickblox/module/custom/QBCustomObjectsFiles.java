/*
 * Stand-in for the QuickBlox SDK's custom object file API (not served here): the file is kept by
 * the in-process QuickBlox stand-in server and its id stored in the record's field.
 */
package com.quickblox.module.custom;

import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.module.custom.model.QBCustomObject;
import com.quickblox.standin.QuickBloxServer;

import java.io.File;
import java.nio.file.Files;

public class QBCustomObjectsFiles {

    public static void uploadFile(final File file, final QBCustomObject object, final String fieldName, QBCallback callback) {
        QuickBloxServer.call(callback, new Result(), r -> QuickBloxServer.recordFile(object.getClassName(),
                object.getCustomObjectId(), fieldName, Files.readAllBytes(file.toPath())));
    }
}
