/* Stand-in for the QuickBlox SDK's custom-object request builder (not served here). */
package com.quickblox.internal.module.custom.request;

public class QBCustomObjectRequestBuilder {
    private int pagesLimit;

    public void setPagesLimit(int pagesLimit) {
        this.pagesLimit = pagesLimit;
    }
}
