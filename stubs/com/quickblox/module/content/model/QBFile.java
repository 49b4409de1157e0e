/* Stand-in for the QuickBlox SDK's file model (not served here). */
package com.quickblox.module.content.model;

public class QBFile {
    private final Integer id;

    public QBFile(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
