/*
 * Stores one podcast category as eleven string fields, all with a cat_ prefix, set one at a time
 * through setters after default construction. Getters hand back the stored text as is, so an unset
 * field reads as null. No value is validated or converted here.
 */
package com.daltatix.VFitCi.fragments.hbapp.model;

public class PodCastCategoryModel {

    /**
     * cat_is_favourite, cat_autoplay_audio and cat_vimeo_id are plain strings like the rest. The
     * class imposes no format, so any comparison must match whatever text the setter received.
     * Package-private access also lets same-package code assign these fields without the setters.
     */
    String cat_id, cat_name, cat_url, cat_image, cat_type, cat_desc, cat_banner, cat_audio_id, cat_autoplay_audio, cat_is_favourite, cat_vimeo_id;

    public String getCat_audio_id() {
        return cat_audio_id;
    }

    public String getCat_autoplay_audio() {
        return cat_autoplay_audio;
    }

    public String getCat_banner() {
        return cat_banner;
    }

    public String getCat_desc() {
        return cat_desc;
    }

    public String getCat_id() {
        return cat_id;
    }

    public String getCat_image() {
        return cat_image;
    }

    public String getCat_is_favourite() {
        return cat_is_favourite;
    }

    public String getCat_name() {
        return cat_name;
    }

    public String getCat_type() {
        return cat_type;
    }

    public String getCat_url() {
        return cat_url;
    }

    public String getCat_vimeo_id() {
        return cat_vimeo_id;
    }

    public void setCat_audio_id(String cat_audio_id) {
        this.cat_audio_id = cat_audio_id;
    }

    public void setCat_autoplay_audio(String cat_autoplay_audio) {
        this.cat_autoplay_audio = cat_autoplay_audio;
    }

    public void setCat_banner(String cat_banner) {
        this.cat_banner = cat_banner;
    }

    public void setCat_desc(String cat_desc) {
        this.cat_desc = cat_desc;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public void setCat_image(String cat_image) {
        this.cat_image = cat_image;
    }

    public void setCat_is_favourite(String cat_is_favourite) {
        this.cat_is_favourite = cat_is_favourite;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public void setCat_type(String cat_type) {
        this.cat_type = cat_type;
    }

    public void setCat_url(String cat_url) {
        this.cat_url = cat_url;
    }

    public void setCat_vimeo_id(String cat_vimeo_id) {
        this.cat_vimeo_id = cat_vimeo_id;
    }
}
