/* Stand-in for the QuickBlox SDK's call result (not served here): status code and error texts. */
package com.quickblox.core.result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Result {
    private int statusCode = 200;
    private final List<String> errors = new ArrayList<>();

    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public List<String> getErrors() {
        return errors;
    }

    public void setStatus(int statusCode, String... errors) {
        this.statusCode = statusCode;
        this.errors.addAll(Arrays.asList(errors));
    }
}
