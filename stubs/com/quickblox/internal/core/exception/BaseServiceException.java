/* Stand-in for the QuickBlox SDK's service exception (not served here). */
package com.quickblox.internal.core.exception;

public class BaseServiceException extends Exception {
    public BaseServiceException(String message) {
        super(message);
    }
}
