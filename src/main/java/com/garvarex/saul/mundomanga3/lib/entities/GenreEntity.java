package com.garvarex.saul.mundomanga3.lib.entities;

/**
 * A tile of the genre grid: its image and its title, which is also the genre value searched for.
 */
public class GenreEntity {

    private String genreImgUrl;
    private String genreName;

    public GenreEntity(String genreImgUrl, String genreName) {
        this.genreImgUrl = genreImgUrl;
        this.genreName = genreName;
    }

    public String getGenreImgUrl() {
        return genreImgUrl;
    }

    public String getGenreName() {
        return genreName;
    }
}
