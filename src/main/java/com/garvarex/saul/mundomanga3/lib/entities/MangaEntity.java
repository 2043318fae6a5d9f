/*
 * Plain data holder for one manga, with text fields, three string lists, a view count, chapter
 * numbers and an update time, each behind a getter and setter with no logic or checks. Every field
 * type (String, ArrayList of String, double, long) is serializable, and that is what lets the
 * whole object go into an Intent extra; a field of a non-serializable type added here would break
 * that.
 */
package com.garvarex.saul.mundomanga3.lib.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A manga document of the "mangas" collection; the properties are the document's field names.
 * The id is the document id and lastUpdatedLong the lastUpdated Timestamp in epoch seconds, both
 * set by MyFirestoreHelper. It travels between screens as the "intent_manga" extra.
 */
public class MangaEntity implements Serializable {

    /**
     * A field never set stays at its Java default: null for strings and lists, 0 for numbers.
     * Callers must therefore allow for a null list or a 0 chapter number.
     */
    private String id;
    private String title;
    private String sinopsis;
    private String status;
    private String type;
    private String otherNames;
    private ArrayList<String> authorsList;
    private String releaseDate;
    private ArrayList<String> genresList;
    private ArrayList<String> keynamesList;
    private String coverUrl;
    private String featuredImageUrl;
    /**
     * Chapter numbers are doubles so fractional chapters such as 10.5 fit, the same type
     * MangaChapterEntity uses for its chapterNumber.
     */
    private double views;
    private double lastChapterNumber;
    private double firstMangaChapterNumber;
    private double lastMangaChapterNumber;
    /**
     * Epoch seconds, the same unit SearchMangaRequestEntity keeps in lastUpdated.
     */
    private long lastUpdatedLong;

    /**
     * The only constructor, so every field starts at its default and is filled in through the
     * setters.
     */
    public MangaEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSinopsis() {
        return sinopsis;
    }

    public void setSinopsis(String sinopsis) {
        this.sinopsis = sinopsis;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOtherNames() {
        return otherNames;
    }

    public void setOtherNames(String otherNames) {
        this.otherNames = otherNames;
    }

    /**
     * Returns the list itself, not a copy, so changes a caller makes to it show in this object.
     */
    public ArrayList<String> getAuthorsList() {
        return authorsList;
    }

    public void setAuthorsList(ArrayList<String> authorsList) {
        this.authorsList = authorsList;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public ArrayList<String> getGenresList() {
        return genresList;
    }

    public void setGenresList(ArrayList<String> genresList) {
        this.genresList = genresList;
    }

    public ArrayList<String> getKeynamesList() {
        return keynamesList;
    }

    public void setKeynamesList(ArrayList<String> keynamesList) {
        this.keynamesList = keynamesList;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getFeaturedImageUrl() {
        return featuredImageUrl;
    }

    public void setFeaturedImageUrl(String featuredImageUrl) {
        this.featuredImageUrl = featuredImageUrl;
    }

    public double getViews() {
        return views;
    }

    public void setViews(double views) {
        this.views = views;
    }

    public double getLastChapterNumber() {
        return lastChapterNumber;
    }

    public void setLastChapterNumber(double lastChapterNumber) {
        this.lastChapterNumber = lastChapterNumber;
    }

    public double getFirstMangaChapterNumber() {
        return firstMangaChapterNumber;
    }

    public void setFirstMangaChapterNumber(double firstMangaChapterNumber) {
        this.firstMangaChapterNumber = firstMangaChapterNumber;
    }

    public double getLastMangaChapterNumber() {
        return lastMangaChapterNumber;
    }

    public void setLastMangaChapterNumber(double lastMangaChapterNumber) {
        this.lastMangaChapterNumber = lastMangaChapterNumber;
    }

    public long getLastUpdatedLong() {
        return lastUpdatedLong;
    }

    public void setLastUpdatedLong(long lastUpdatedLong) {
        this.lastUpdatedLong = lastUpdatedLong;
    }
}
