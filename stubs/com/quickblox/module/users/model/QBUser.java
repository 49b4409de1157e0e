/* Stand-in for the QuickBlox SDK's user model (not served here). */
package com.quickblox.module.users.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Keeps nine fields; the SDK's QBUser also carries tags, external and Facebook ids, and creation
 * and update dates.
 */
public class QBUser implements Serializable {
    private Integer id;
    private String login;
    private String password;
    private String email;
    private String fullName;
    private String phone;
    private String website;
    private Integer fileId;
    private Date lastRequestAt;

    public QBUser() {
    }

    public QBUser(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public QBUser(String login, String password, String email) {
        this(login, password);
        this.email = email;
    }

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public Integer getFileId() {
        return fileId;
    }

    public void setFileId(Integer fileId) {
        this.fileId = fileId;
    }

    public Date getLastRequestAt() {
        return lastRequestAt;
    }

    public void setLastRequestAt(Date lastRequestAt) {
        this.lastRequestAt = lastRequestAt;
    }
}
