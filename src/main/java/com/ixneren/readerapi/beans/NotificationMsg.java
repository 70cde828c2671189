/*
 * Maps one row of table t_notification: an entry with a type, title, ad link and image URLs, a
 * clicked flag, a start and end date kept as text, and int stay-time and action codes. The date
 * strings are parsed only when asked for, through one shared "yy-MM-dd" format, and a string that
 * fails to parse yields the current time. Visibility depends only on the clicked flag. Two
 * messages are equal when both id and type match.
 */
package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@DatabaseTable(tableName = "t_notification")
public class NotificationMsg {
    public enum Type {
        lanch_type(0), bookshelf_type(1);
        private final int value;
        Type(int value) {
            this.value = value;
        }
    }

    /**
     * The caller supplies this primary key (id=true, not generated), so writing two messages with
     * the same id targets the same row.
     */
    @DatabaseField(id=true)
    private String id;
    /**
     * By default ORMLite stores an enum field by its constant name, not by its int value, so
     * renaming lanch_type or bookshelf_type changes which stored rows still map to a constant.
     */
    @DatabaseField
    private Type type;
    @DatabaseField
    private String title;
    @DatabaseField
    private String timeStamp;
    @DatabaseField
    private String ad_url;
    @DatabaseField
    private String ad_img_url;
    @DatabaseField
    private boolean isClicked;
    @DatabaseField
    private String startTime;
    @DatabaseField
    private String endTime;
    @DatabaseField
    private int staytime;
    @DatabaseField
    private int adaction;

    /**
     * Shared by getStartDate and getEndDate; with "yy", SimpleDateFormat places the two-digit year
     * within a century window around the moment this format was created.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd");

    /**
     * Depends only on the clicked flag; the start and end dates play no part here.
     */
    public boolean isVisiable() {
        return !isClicked() ;
    }

    public void setClicked(boolean clicked) {
        this.isClicked = clicked;
    }
    public boolean isClicked() {
        return isClicked;
    }

    /**
     * A ParseException is printed and replaced by the current time, so an unparseable startTime
     * behaves like a start of now rather than producing null.
     */
    public Date getStartDate() {
        Date date = null;
        try {
            date = format.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    /**
     * Same fallback as getStartDate: an unparseable endTime becomes the current time.
     */
    public Date getEndDate() {
        Date date = null;
        try {
            date = format.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }
        return date;
    }

    public void setStartTime(String time) {
        startTime = time;
    }

    public void setEndTime(String time) {
        endTime = time;
    }

    public String getAdUrl() {
        return ad_url;
    }

    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    public String getAdImgUrl() {
        return ad_img_url;
    }

    public void setAdImgUrl(String ad_img_url) {
        this.ad_img_url = ad_img_url;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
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

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o == null || !(o instanceof NotificationMsg)) {
            // For null or a non-NotificationMsg, o is not this, so Object's identity check always
            // returns false here.
            return super.equals(o);
        }

        // Both the id and the type must match; two messages with the same id but different types
        // are not equal.
        return getId().equals(((NotificationMsg) o).getId())
                && getType().equals((((NotificationMsg) o).getType()));
    }

    public void setStayTime(int stayTime) {
        staytime = stayTime;
    }

    public void setAdAction(int adaction) {  this.adaction = adaction; }
    public int getAdAction() {  return adaction; }
    public int getStayTime() { return staytime ; }
}
