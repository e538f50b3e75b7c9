package com.lanrano.mehradjammusic.Repository.Local;

/**
 * One row of the Categories table: an album (singer) with its cover image name and track count.
 */
public class AlbumModel {

    private int id;
    private String name;
    private String image;
    private int count;

    /**
     * The id is not taken here. It stays 0 until setId is called, so a newly built album has id 0.
     */
    public AlbumModel(String name, String image, int count) {
        this.name = name;
        this.image = image;
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
