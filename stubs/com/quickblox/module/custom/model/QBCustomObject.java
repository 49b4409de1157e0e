/* Stand-in for the QuickBlox SDK's custom object model (not served here). */
package com.quickblox.module.custom.model;

import java.util.HashMap;

/**
 * Keeps name, fields and id; the SDK model adds owner and dates.
 */
public class QBCustomObject {
    private final String className;
    private HashMap<String, Object> fields = new HashMap<>();
    private String customObjectId;

    public QBCustomObject(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public HashMap<String, Object> getFields() {
        return fields;
    }

    public void setFields(HashMap<String, Object> fields) {
        this.fields = fields;
    }

    public String getCustomObjectId() {
        return customObjectId;
    }

    public void setCustomObjectId(String customObjectId) {
        this.customObjectId = customObjectId;
    }
}
