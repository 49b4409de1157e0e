/* Stand-in for the QuickBlox SDK's file upload result (not served here). */
package com.quickblox.module.content.result;

import com.quickblox.core.result.Result;
import com.quickblox.module.content.model.QBFile;

public class QBFileUploadTaskResult extends Result {
    private QBFile file;

    public QBFile getFile() {
        return file;
    }

    public void setFile(QBFile file) {
        this.file = file;
    }
}
