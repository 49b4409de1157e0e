/* Stand-in for the QuickBlox SDK's file download result (not served here). */
package com.quickblox.module.content.result;

import com.quickblox.core.result.Result;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class QBFileDownloadResult extends Result {
    private byte[] content;

    public InputStream getContentStream() {
        return content == null ? null : new ByteArrayInputStream(content);
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
