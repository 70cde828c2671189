/*
 * An ad record stored in an ORMLite table keyed by ad_id that also appears on the shelf as an
 * IShelfItem, with title as its name and img_url as its cover; the start and end times are kept as
 * text and parsed only when asked for.
 */
package com.ixneren.readerapi.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@DatabaseTable(tableName = "t_app_ads")
public class AppAdMsg implements IShelfItem,Serializable{
	
    private static final long serialVersionUID = 2746250334080786462L;
    /**
     * Static, so every instance shares it; both date getters parse with this pattern.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	@DatabaseField
    public String startTime;
    @DatabaseField
	public String endTime;
	@DatabaseField
	public String title;
	@DatabaseField
	public String img_url;
	@DatabaseField
	public String statics_url;
	@DatabaseField
	public String goto_url;
	@DatabaseField(id=true)
	public String ad_id;
	@DatabaseField
	public boolean isClicked;
	
	/**
	 * ORMLite builds rows through this no-argument constructor before it fills in the fields.
	 */
	public AppAdMsg(){}
	public Date getStartDate(){
    	Date date = null;
    	try {
			// Text that doesn't match the pattern yields the current time instead of an exception.
			date = format.parse(startTime);
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}
    	return date;
	}
	
	public Date getEndDate(){
		Date date = null;
		try {
			date = format.parse(endTime);
		} catch (ParseException e) {
			e.printStackTrace();
			date = new Date();
		}
		return date;
	}
	public boolean isVisiable(){
		return true;
	}
	
	@Override
	public String getName() {
		return title;
	}

	@Override
	public String getDesc() {
		return null;
	}

	@Override
	public String getCover() {
		return img_url;
	}
	
	@Override
	public int getCoverResourceId() {
		return 0;
	}
	@Override
	public long getDate() {
		// The largest possible value, so by getDate an ad ranks above any item with a smaller
		// date.
		return Long.MAX_VALUE;
	}
	@Override
	public String getPinYinHeadChar() {
		return null;
	}
}
