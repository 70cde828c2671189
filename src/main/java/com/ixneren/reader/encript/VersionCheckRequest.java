package com.ixneren.reader.encript;

import android.text.TextUtils;

import com.ixneren.readerapi.network.ConnectUtil;
import com.ixneren.readerapi.network.UrlManager;

/**
 * XML version-check request; the reply is read by VersionCheckResponse.
 */
public class VersionCheckRequest {

	private String software = "";
	private String version = "";
	private String account = "";
	private String xmlData = "";

	public void setSoftware(String software) {
		this.software = software;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * Must run before sendXML, which posts whatever xmlData holds at that moment. htmlEncode
	 * escapes markup characters, so a value such as "a<b" cannot break the XML structure.
	 */
	public void pack() {
		xmlData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><body><software>" + TextUtils.htmlEncode(software)
				+ "</software><version>" + TextUtils.htmlEncode(version) + "</version><account>"
				+ TextUtils.htmlEncode(account) + "</account></body></request>";
	}

	/** Posts the packed XML to the version-check address and returns the reply. */
	public String sendXML() throws Exception {
		// Both the request body and the reply are treated as UTF-8, matching the charset declared
		// in the content type.
		return new String(ConnectUtil.send(UrlManager.getVersionInfoUrl(), "text/xml; charset=utf-8",
				xmlData.getBytes("utf-8")), "utf-8");
	}
}
