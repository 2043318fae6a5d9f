package com.garvarex.saul.mundomanga3.lib.entities;

/**
 * One page of a chapter in the reader. pos is the page's 1-based position in its chapter and
 * totalIamges the chapter's page count.
 */
public class ChapterReaderEntity {

    private String mangaId;
    private double chapterNumber;
    private String imageUrl;
    private int pos;
    private int totalIamges;

    public ChapterReaderEntity(String mangaId, double chapterNumber, String imageUrl) {
        this.mangaId = mangaId;
        this.chapterNumber = chapterNumber;
        this.imageUrl = imageUrl;
    }

    public String getMangaId() {
        return mangaId;
    }

    public double getChapterNumber() {
        return chapterNumber;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getTotalIamges() {
        return totalIamges;
    }

    public void setTotalIamges(int totalIamges) {
        this.totalIamges = totalIamges;
    }
}
