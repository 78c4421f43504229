/*
 * Stores one social activity entry as nine strings set through setters after default construction.
 * Each getter returns its field as stored, or null if unset.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

public class SocialActivityModel {

    /**
     * read and status are strings rather than booleans, so checks on them compare text, and
     * created is also unparsed. Because the fields are package-private, same-package code can
     * change them without going through the setters.
     */
    String id, user_id, post_id, message, created, user_photo, type, status, read;

    public String getCreated() {
        return created;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getPost_id() {
        return post_id;
    }

    public String getRead() {
        return read;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }
}
