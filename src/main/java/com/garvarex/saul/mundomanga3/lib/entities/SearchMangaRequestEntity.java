package com.garvarex.saul.mundomanga3.lib.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A search from SearchActivity: title, status label, the checked order chip's view id and the
 * selected genres. views, lastUpdated (epoch seconds) and newTitle hold the last listed manga's
 * values, the cursor of the next page.
 */
public class SearchMangaRequestEntity implements Serializable {

    private String title;
    private String status;
    private int orderBy;
    private ArrayList<String> genresArray;
    private double views;
    private Long lastUpdated;
    private String newTitle;

    public SearchMangaRequestEntity(String title, String status, int orderBy, ArrayList<String> genresArray) {
        this.title = title;
        this.status = status;
        this.orderBy = orderBy;
        this.genresArray = genresArray;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public int getOrderBy() {
        return orderBy;
    }

    public ArrayList<String> getGenresArray() {
        return genresArray;
    }

    public double getViews() {
        return views;
    }

    public void setViews(double views) {
        this.views = views;
    }

    public Long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getNewTitle() {
        return newTitle;
    }

    public void setNewTitle(String newTitle) {
        this.newTitle = newTitle;
    }
}
