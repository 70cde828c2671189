/*
 * Serializable and Parcelable record of one chapter's metadata, plus static helpers that build
 * file paths for a chapter's content. Setters normalize text from outside: flags are parsed from
 * strings, line breaks are removed from the name, and the price stays text until getPrice parses
 * it. Parcel transport writes a fixed subset of fields in a fixed order, and readFromParcel reads
 * them back in that same order. hasDownload joins one path helper to a file-existence check and an
 * asset lookup.
 */
package com.ixneren.readerapi.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.readerapi.common.GlobalConstants;
import com.ixneren.readerapi.utils.FileUtils;

import java.io.Serializable;

/**
 * 章节实体类
 */
public class Chapter implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    /**
     * id is the only key compared by equals; two freshly built chapters both hold "" and so
     * compare equal.
     */
    private String id = "";
    private String name = "第一章:天下";
    private String wordCount;
    private boolean chapterSubStatu = true;
    /**
     * Kept as text, with the default "0"; getPrice converts it to a number only when asked.
     */
    private String chapterPrice = "0";
    private boolean isVIP = false;
    private String chapterindex;
    private boolean isFree = false;
    private String isnews;
    private String create_date;
    private String isbuy;
    private String volumeId = "";
    private String desc = "";
    private String bookId;

    public String getIsnews() {
        return isnews;
    }

    public void setIsnews(String isnews) {
        this.isnews = isnews;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    /**
     * Parses chapterPrice and falls back to 0 on any failure: "15" gives 15, while "1.5", "" or
     * null give 0.
     */
    public int getPrice() {
        int nPrice = 0;

        try {
            nPrice = Integer.parseInt(this.chapterPrice);
        } catch (Exception e) {
            nPrice = 0;
        }

        return nPrice;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsbuy() {
        return isbuy;
    }

    public void setIsbuy(String isbuy) {
        this.isbuy = isbuy;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {

        // Removes every carriage return and line feed, so "Ch1\r\n" is stored as "Ch1"; a null
        // name is stored as null.
        this.name = (name != null) ? name.replaceAll("\r", "").replaceAll("\n", "") : name;
    }

    public String getWordCount() {
        return this.wordCount;
    }

    public void setWordCount(String wordCount) {
        this.wordCount = wordCount;
    }

    public boolean getChapterSubStatu() {
        return this.chapterSubStatu;
    }

    public void setChapterSubStatu(String strChapterSubStatu) {
        // Boolean.parseBoolean is true only for "true" in any letter case; "1", "Y" and null all
        // give false.
        this.chapterSubStatu = Boolean.parseBoolean(strChapterSubStatu);
    }

    public String getChapterPrice() {
        return this.chapterPrice;
    }

    public void setChapterPrice(String chapterPrice) {
        this.chapterPrice = chapterPrice;
    }

    public boolean getIsVIP() {
        return this.isVIP;
    }

    public void setIsVIP(String isVIP) {
        // Only "Y" or "y" sets the flag; null and any other text clear it.
        this.isVIP = (isVIP != null) && (isVIP.equalsIgnoreCase("Y"));
    }

    public String getChapterindex() {
        return this.chapterindex;
    }

    public void setChapterindex(String chapterindex) {
        this.chapterindex = chapterindex;
    }

    public void setIsFree(String strFree) {
        // Same parsing as setChapterSubStatu: only "true", ignoring case, sets the flag.
        this.isFree = Boolean.parseBoolean(strFree);
    }

    public void setIsFree(boolean isFree) {
        this.isFree = isFree;
    }

    public boolean isFree() {
        return isFree;
    }

    /**
     * 
     * 获取章节明文保存路径
     * @param bookId
     * @param chapterId
     * @return
     */
    public static String getSaveFilePlainTextPath(String bookId, String chapterId) {
        // For bookId "b1" and chapterId "c9" this gives BOOK_PATH + "/b1/c9"; hasDownload looks
        // for a file at this path.
        return GlobalConstants.BOOK_PATH + "/" + bookId + "/" + chapterId;
    }

    /**
     * 获取章节保存路径
     *
     * @return
     */
    public static String getLocalTxtChapterFilePath(String bookId, String chapterId) {
        return GlobalConstants.LOCAL_BOOK_PATH + "/" + bookId + "/" + chapterId;
    }

    /**
     * 获取章节保存路径
     *
     * @return
     */
    public static String getSaveFilePathV2(String bookId, String volumeId, String chapterId) {
        // Adds a volume level and a ".k1" suffix, so ("b1", "v2", "c9") gives BOOK_PATH +
        // "/b1/v2/c9.k1".
        return GlobalConstants.BOOK_PATH + "/" + bookId + "/" + volumeId + "/" + chapterId + ".k1";
    }

    /**
     * 获取章节内置路径
     *
     * @param bookId
     * @param chapterId
     * @return
     */
    public static String getBuiltInPath(String bookId, String chapterId) {
        // Relative path with no root constant, e.g. "book_data/b1/c9".
        return "book_data/" + bookId + "/" + chapterId;
    }

    /**
     * 判断章节是否已经下载（解析）过
     *
     * @param bookId
     * @param chapterId
     * @return
     */
    public static boolean hasDownload(String bookId, String chapterId) {
        // Only the plain-text path is checked on disk. If no file is there, GlobalApp is asked
        // whether the chapter is in the app's assets.
        String path = getSaveFilePlainTextPath(bookId, chapterId);
        return FileUtils.isFileExist(path) ||
               GlobalApp.getInstance().isBookChapterInAsset(bookId, chapterId);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o == null || !(o instanceof Chapter))
            return false;
        Chapter c = (Chapter)o;
        // If the other chapter's id is null, the result is false, even when this id is also null.
        if (c.id != null) {
            return c.id.equals(id);
        }

        return false;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    public String getVolumeId() {
        return this.volumeId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return this.desc;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookId() {
        return this.bookId;
    }

    /**
     * Builds a Chapter with its field defaults, then readFromParcel overwrites every field that
     * travels in the parcel.
     */
    public static final Parcelable.Creator<Chapter> CREATOR = new Parcelable.Creator<Chapter>() {
        @Override
        public Chapter createFromParcel(Parcel source) {
            Chapter chapter = new Chapter();
            chapter.readFromParcel(source);
            return chapter;
        }

        @Override
        public Chapter[] newArray(int size) {
            return new Chapter[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // isnews, create_date and isbuy are not written, so a copy rebuilt from the parcel has
        // them null.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.bookId);
        // Null or empty wordCount, chapterPrice, chapterindex, volumeId and desc are written as
        // "0", so after a round trip an empty desc reads back as "0".
        dest.writeString((wordCount != null && !wordCount.equals("")) ? wordCount : "0");
        dest.writeString((chapterPrice != null && !chapterPrice.equals("")) ? chapterPrice : "0");
        dest.writeString((chapterindex != null && !chapterindex.equals("")) ? chapterindex : "0");
        dest.writeString((volumeId != null && !volumeId.equals("")) ? volumeId : "0");
        dest.writeString((desc != null && !desc.equals("")) ? desc : "0");
        // Booleans travel as bytes 1 or 0; readFromParcel treats only 1 as true.
        dest.writeByte((byte)(isFree ? 1 : 0));
        dest.writeByte((byte)(chapterSubStatu ? 1 : 0));
        dest.writeByte((byte)(isVIP ? 1 : 0));
    }

    /**
     * Must read in exactly the order writeToParcel writes: id, name, bookId, five more strings,
     * then three bytes. Changing the order on one side only shifts every later field.
     */
    public void readFromParcel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.bookId = in.readString();
        this.wordCount = in.readString();
        this.chapterPrice = in.readString();
        this.chapterindex = in.readString();
        this.volumeId = in.readString();
        this.desc = in.readString();
        this.isFree = in.readByte() == 1;
        this.chapterSubStatu = in.readByte() == 1;
        this.isVIP = in.readByte() == 1;
    }
}
