/*
 * Represents one social post as scalar details held in strings, plus two lists: strings in
 * likes_array and PostCommentModel objects in array_comments. The no-argument constructor leaves
 * every field null, including both lists, so each must be set before its getter's result is used.
 * Getters and setters pass list references through without copying.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

import java.util.ArrayList;

public class SocialPostDataModel {

    /**
     * Not initialised, so getLikesArray returns null until setLikesArray is called.
     */
    ArrayList<String> likes_array;

    ArrayList<PostCommentModel> array_comments;

    /**
     * like_counts and comment_counts are separate strings. Nothing in this class keeps them in
     * step with the sizes of likes_array or array_comments, so code that changes one must update
     * the other itself.
     */
    String post_id, user_id, user_name, user_photo, created, text, url, like_counts, comment_counts, my_like;

    public SocialPostDataModel() { }

    /**
     * Returns the stored list itself, so adding or removing comments through it changes this
     * model's list directly.
     */
    public ArrayList<PostCommentModel> getArrayComments() {
        return array_comments;
    }

    public String getComment_counts() {
        return comment_counts;
    }

    public String getCreated() {
        return created;
    }

    public String getLike_counts() {
        return like_counts;
    }

    public ArrayList<String> getLikesArray() {
        return likes_array;
    }

    public String getMy_like() {
        return my_like;
    }

    public String getPost_id() {
        return post_id;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public void setArrayComments(ArrayList<PostCommentModel> array_comments) {
        this.array_comments = array_comments;
    }

    public void setComment_counts(String comment_counts) {
        this.comment_counts = comment_counts;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setLike_counts(String like_counts) {
        this.like_counts = like_counts;
    }

    public void setLikesArray(ArrayList<String> likes_array) {
        this.likes_array = likes_array;
    }

    public void setMy_like(String my_like) {
        this.my_like = my_like;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setUser_photo(String user_photo) {
        this.user_photo = user_photo;
    }

}
