package com.ixneren.readerapi.beans;

import java.util.List;

/**
 * Server reply listing the left-menu modules, row by row.
 */
public class SlideFrameModuleBean {

	/**
	 * Text here, unlike the int error_code of InventoryFileBean.
	 */
	private String error_code;
	private List<List<SlideFrameModuleItem>> data;

	public String getError_code() {
		return error_code;
	}

	public List<List<SlideFrameModuleItem>> getData() {
		return data;
	}
}
