package com.garvarex.saul.mundomanga3.lib.entities;

import android.content.Context;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.garvarex.saul.mundomanga3.R;
import com.garvarex.saul.mundomanga3.lib.MyConverter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A chapter of a manga. Read from Firestore (mangas/{id}/chapters) it holds chapterNumber,
 * chapterName, pubDate and imagesUrlList, and MyFirestoreHelper sets mangaId from the path. Stored
 * in Room it is a pages_seen row: id, chapter_number, pages_seen and manga_id only. It travels to
 * the reader as the "intent_chapter" extra, carrying mangaType.
 */
@Entity(tableName = "pages_seen")
public class MangaChapterEntity implements Serializable {

    /**
     * 0 until the row is stored; PagesSeenDAO.insert leaves an id of 0 to AUTOINCREMENT.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private int id;

    @ColumnInfo(name = "chapter_number")
    private double chapterNumber;

    @ColumnInfo(name = "pages_seen")
    private int pagesSeen;

    @ColumnInfo(name = "manga_id")
    private String mangaId;

    @Ignore
    private ArrayList<String> imagesUrlList;

    @Ignore
    private String chapterName;

    @Ignore
    private String pubDate;

    @Ignore
    private String mangaType;

    public MangaChapterEntity() {
    }

    @Ignore
    public MangaChapterEntity(String mangaId, double chapterNumber, int pagesSeen) {
        this.mangaId = mangaId;
        this.chapterNumber = chapterNumber;
        this.pagesSeen = pagesSeen;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getChapterNumber() {
        return chapterNumber;
    }

    public void setChapterNumber(double chapterNumber) {
        this.chapterNumber = chapterNumber;
    }

    public int getPagesSeen() {
        return pagesSeen;
    }

    public void setPagesSeen(int pagesSeen) {
        this.pagesSeen = pagesSeen;
    }

    public String getMangaId() {
        return mangaId;
    }

    public void setMangaId(String mangaId) {
        this.mangaId = mangaId;
    }

    public ArrayList<String> getImagesUrlList() {
        return imagesUrlList;
    }

    public void setImagesUrlList(ArrayList<String> imagesUrlList) {
        this.imagesUrlList = imagesUrlList;
    }

    /**
     * The stored name, or "chapter N" (card_chapter_number) when the chapter has none.
     */
    public String getChapterName(Context context) {
        if (chapterName == null || chapterName.isEmpty()) {
            return context.getString(R.string.card_chapter_number, MyConverter.doubleToStringNoZeroDecimals(chapterNumber));
        }
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getMangaType() {
        return mangaType;
    }

    public void setMangaType(String mangaType) {
        this.mangaType = mangaType;
    }
}
