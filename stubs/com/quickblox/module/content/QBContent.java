/*
 * Stand-in for the QuickBlox SDK's content (file) API (not served here): files are kept by the
 * in-process QuickBlox stand-in server.
 */
package com.quickblox.module.content;

import com.quickblox.core.QBCallback;
import com.quickblox.module.content.model.QBFile;
import com.quickblox.module.content.result.QBFileDownloadResult;
import com.quickblox.module.content.result.QBFileUploadTaskResult;
import com.quickblox.standin.QuickBloxServer;

import java.io.File;
import java.nio.file.Files;

public class QBContent {

    /**
     * This stub ignores isPublic, while the SDK stores it as the file's public flag.
     */
    public static void uploadFileTask(final File file, Boolean isPublic, QBCallback callback) {
        QuickBloxServer.call(callback, new QBFileUploadTaskResult(), r -> {
            r.setFile(new QBFile(QuickBloxServer.putFile(null, Files.readAllBytes(file.toPath()))));
            r.setStatus(201);
        });
    }

    public static void updateFileTask(final File file, final int fileId, QBCallback callback) {
        QuickBloxServer.call(callback, new QBFileUploadTaskResult(), r ->
                r.setFile(new QBFile(QuickBloxServer.putFile(fileId, Files.readAllBytes(file.toPath())))));
    }

    public static void downloadFileTask(final int fileId, QBCallback callback) {
        QuickBloxServer.call(callback, new QBFileDownloadResult(), r -> {
            QuickBloxServer.me(false);
            byte[] content = QuickBloxServer.file(fileId);
            if (content == null) {
                throw new QuickBloxServer.Fail(404, "File not found");
            }
            r.setContent(content);
        });
    }
}
