/*
 * Holds one track as DbHelper's track queries return it (getTracks, getTrack); sub_id ties the
 * track to its album row, and the screens read title, author, image and link_music through the
 * getters.
 */
package com.lanrano.mehradjammusic.Repository.Local;

/**
 * One row of the Contents table: a track of the album whose id is sub_id.
 */
public class TrackModel {

    private int id;
    private String title;
    private String image;
    private String content;
    private int favorite;
    private String link_music;
    /**
     * Id of the owning album in the Categories table; every track that getTracks(2) returns
     * carries 2 here.
     */
    private int sub_id;
    private String author;

    /**
     * Stores each value as given, with no checks; a null string stays null. DbHelper's placeholder
     * for an unknown id is built through this constructor too, with author hello and an empty
     * link_music.
     */
    public TrackModel(int id, String title, String image, String content, int favorite,
                      String link_music, int sub_id, String author) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.content = content;
        this.favorite = favorite;
        this.link_music = link_music;
        this.sub_id = sub_id;
        this.author = author;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getLink_music() {
        return link_music;
    }

    public void setLink_music(String link_music) {
        this.link_music = link_music;
    }

    public int getSub_id() {
        return sub_id;
    }

    public void setSub_id(int sub_id) {
        this.sub_id = sub_id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
