/*
 * Holds a single comment as five strings, filled through setters after default construction. The
 * getters return the stored text, or null when a field is unset.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

public class PostCommentModel {

    /**
     * created is kept as text, so sorting or formatting by it needs parsing outside this class.
     */
    String id, username, user_photo, comment, created;

    public String getComment() {
        return comment;
    }

    public String getCreated() {
        return created;
    }

    public String getId() {
        return id;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public String getUsername() {
        return username;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
