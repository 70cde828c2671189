/*
 * Describes one module in a grid, serializable: its id, icon, name, intro, link, row and column,
 * and red-dot settings. isShowRedDot turns the isred code into a RedDotShowMode on every call,
 * then checks the current time against the start and end window and the click state. In the once
 * mode the dot shows inside the window until the module is clicked. In the repeat mode it shows
 * inside the window unless the last click fell on the same calendar day. Two items are equal when
 * their ids match.
 */
package com.ixneren.readerapi.beans;

import com.ixneren.reader.util.DateFormatUtil;

import java.io.Serializable;
import java.util.Date;

public class SlideFrameModuleItem implements Serializable{
	private static final long serialVersionUID = -5411104811880855072L;
	
	/*条目id*/
	private int id;
	/*小红点*/
	private int isred;
	/*条目id，row:col*/
	private String strId;
	/*图标地址*/
	private String imgurl;
	/*模块名称*/
	private String smodename;
	/*模块介绍*/
	private String smodeintro;
	/*点击跳转地址*/
	private String url;
	/*红点开始时间  */
	private String redstarttime;
	/*红点结束时间  */
	private String redendtime;
	/*红点配置  */
	private String redpl;
	
	/*模块所在行id*/
	private int rowId = 0;
	/*模块所在列id*/
	private int colId = 0;
	/*是否被点击*/
	private boolean clicked;
	/*点击时间*/
	private long lastClickTime;
	
	/**
	 * Set only from isred by setRedDotShowMode, and null until that first runs.
	 */
	private RedDotShowMode mRedDotShowMode;
	
	/**
	 * Keeps strId in step with the position, e.g. (2, 3) gives "2:3"; setRowId and setColId alone
	 * leave strId unchanged.
	 */
	public void setCRId(int rId, int cId) {
		this.rowId = rId ;
		this.colId = cId ;
		strId = rId +":"+cId;
	}

	public int getId() {
		return id;
	}



	public void setId(int id) {
		this.id = id;
	}



	public int getIsred() {
		return isred;
	}



	public void setIsred(int isred) {
		this.isred = isred;
	}



	public String getStrId() {
		return strId;
	}



	public void setStrId(String strId) {
		this.strId = strId;
	}



	public String getImgurl() {
		return imgurl;
	}



	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}



	public String getSmodename() {
		return smodename;
	}



	public void setSmodename(String smodename) {
		this.smodename = smodename;
	}



	public String getSmodeintro() {
		return smodeintro;
	}



	public void setSmodeintro(String smodeintro) {
		this.smodeintro = smodeintro;
	}



	public String getUrl() {
		return url;
	}



	public void setUrl(String url) {
		this.url = url;
	}



	public String getRedstarttime() {
		return redstarttime;
	}



	public void setRedstarttime(String redstarttime) {
		this.redstarttime = redstarttime;
	}



	public String getRedendtime() {
		return redendtime;
	}



	public void setRedendtime(String redendtime) {
		this.redendtime = redendtime;
	}



	public String getRedpl() {
		return redpl;
	}



	public void setRedpl(String redpl) {
		this.redpl = redpl;
	}


	public SlideFrameModuleItem(){
		
	}


	
	public RedDotShowMode getRedDotShowMode() {
		return mRedDotShowMode;
	}

	/**
	 * An isred outside 0 to 2 leaves the mode as it was, and if it was never set, isShowRedDot
	 * then returns false.
	 */
	public void setRedDotShowMode() {
		if(isred == 0){
			mRedDotShowMode = RedDotShowMode.Mode_No;
		}else if(isred ==1){
			mRedDotShowMode = RedDotShowMode.Mode_Once;
		}else if(isred == 2){
			mRedDotShowMode = RedDotShowMode.Mode_Repeat;
		}
	}

	public boolean isClicked() {
		return clicked;
	}
	
	public boolean isShowRedDot() {
		// Recomputed on each call, so a changed isred takes effect at once.
		setRedDotShowMode();
		boolean isShow = false; 
		Date now,startDate,endDate;
		if(mRedDotShowMode == RedDotShowMode.Mode_No){
			isShow =  false;
		}else if(mRedDotShowMode == RedDotShowMode.Mode_Once){
			startDate = DateFormatUtil.parse(redstarttime, null);
			endDate = DateFormatUtil.parse(redendtime, null);
			now = new Date();
			// before and after are both strict, so the exact start or end instant does not count
			// as inside the window.
			if(!clicked &&now.before(endDate)&&now.after(startDate)){
				isShow= true;
			}else{
				isShow=false;
			}
		}else if(mRedDotShowMode== RedDotShowMode.Mode_Repeat){
			// 每天
			Date lastCD = new Date(lastClickTime);
			startDate = DateFormatUtil.parse(redstarttime, "yyyy-MM-dd HH:mm:ss");
			endDate = DateFormatUtil.parse(redendtime, "yyyy-MM-dd HH:mm:ss");
			now = new Date();
			// Outside the window the dot stays hidden, whatever the click state.
			if(now.before(endDate)&&now.after(startDate)){
				if(clicked == false){
					isShow =  true;
				}else{
					// The deprecated Date getters use the default time zone; a click yesterday
					// evening shows the dot again today, and a lastClickTime of 0 falls on a past
					// day.
					if(lastCD.getYear()!=now.getYear()||lastCD.getMonth()!=now.getMonth()||lastCD.getDate()!=now.getDate()){
						isShow =  true;
					}else{
						// Same result as leaving isShow false and falling through.
						return isShow = false;
					}
				}
			}
			
			
		}
		return isShow;
		
	}

	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public int getColId() {
		return colId;
	}

	public void setColId(int colId) {
		this.colId = colId;
	}

	public long getLastClickTime() {
		return lastClickTime;
	}

	public void setLastClickTime(long lastClickTime) {
		this.lastClickTime = lastClickTime;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (!(o instanceof SlideFrameModuleItem)) {
			// For a non-SlideFrameModuleItem, o is not this, so Object's identity check gives
			// false.
			return super.equals(o);
		}

		// Only the numeric id counts; strId, the position and the red-dot settings are ignored.
		return this.id == ((SlideFrameModuleItem) o).id;
	}

}
