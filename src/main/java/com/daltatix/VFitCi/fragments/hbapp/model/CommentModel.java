/*
 * Holds the fields of one comment, set and read through plain accessors, plus a class-wide slot
 * that holds one CommentModel.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

/**
 * One comment on a menu item. setCommentModel keeps the last comment built, in a static field.
 */
public class CommentModel {

    private String comments;
    private String created;
    private String id;
    private String image;
    private String item_id;
    private String name;
    /**
     * Static, so a single value is shared by every instance and thread; each setCommentModel call
     * replaces it, and passing null clears it.
     */
    private static CommentModel commentModel;

    public String getComments() {
        return comments;
    }

    public String getCreated() {
        return created;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Being static, it can be called without any CommentModel instance.
     */
    public static void setCommentModel(CommentModel commentModel) {
        CommentModel.commentModel = commentModel;
    }
}
