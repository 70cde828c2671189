/*
 * Holds the result of a version check read from an XML reply. The raw text is set into xmlData,
 * and unpack then copies five named values into typed fields, keeping each field's default when
 * its value is absent. getMessage does each lookup and parses the whole document again for every
 * name. The other members are plain accessors.
 */
package com.ixneren.reader.encript;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VersionCheckResponse {
	
	private int retrunCode = 0; //返回的码值
	private String descrption = ""; //提示文本
	private String newVersion = "1970-01-01-0"; //最新版本
	private String mustVersion = "1970-01-01-0"; //必须支持的最低版本
	private String downUrl = ""; //下载地址
	/**
	 * Must be set before unpack is called; unpack reads nothing else.
	 */
	private String xmlData = ""; //xml的报文
	
	/**
	 * @return the xmlData
	 */
	public String getXmlData() {
		return xmlData;
	}

	/**
	 * @param xmlData the xmlData to set
	 */
	public void setXmlData(String xmlData) {
		this.xmlData = xmlData;
	}

	/**
	 * @return the descrption
	 */
	public String getDescrption() {
		return descrption;
	}

	/**
	 * @param descrption the descrption to set
	 */
	public void setDescrption(String descrption) {
		this.descrption = descrption;
	}

	/**
	 * @return the retrunCode
	 */
	public int getRetrunCode() {
		return retrunCode;
	}

	/**
	 * @param retrunCode the retrunCode to set
	 */
	public void setRetrunCode(int retrunCode) {
		this.retrunCode = retrunCode;
	}

	/**
	 * @return the newVersion
	 */
	public String getNewVersion() {
		return newVersion;
	}

	/**
	 * @param newVersion the newVersion to set
	 */
	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	/**
	 * @return the mustVersion
	 */
	public String getMustVersion() {
		return mustVersion;
	}

	/**
	 * @param mustVersion the mustVersion to set
	 */
	public void setMustVersion(String mustVersion) {
		this.mustVersion = mustVersion;
	}

	/**
	 * @return the downUrl
	 */
	public String getDownUrl() {
		return downUrl;
	}

	/**
	 * @param downUrl the downUrl to set
	 */
	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public void unpack() {
		try {
			String value;
			// The return code is parsed first, so a non-numeric value throws NumberFormatException
			// into the catch below and none of the later fields are updated.
			value = getMessage("retrunCode");
			if(value != null)
				retrunCode = Integer.parseInt(value);
			
			value = getMessage("descrption");
			if(value != null)
				descrption = value;

			value = getMessage("newVersion");
			if(value != null)
				newVersion = value;

			value = getMessage("mustVersion");
			if(value != null)
				mustVersion = value;

			value = getMessage("downUrl");
			if(value != null)
				downUrl = value;
			
 		} catch (Exception e) {
			// Any failure is only printed. Fields already assigned keep their new values and the
			// rest keep their defaults.
			e.printStackTrace();
		}
	}

	protected String getMessage(String name) throws Exception
    {
   	   String returnValue = null;
        DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
        // 不解析外部实体
        try {
            // A parser that rejects these features throws ParserConfigurationException, which is
            // ignored so that parsing still goes ahead.
            domfac.setFeature("http://xml.org/sax/features/external-general-entities", false);
            domfac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException e) {
        }
        domfac.setExpandEntityReferences(false);
        DocumentBuilder dombuilder = domfac.newDocumentBuilder();
        InputStream is = new ByteArrayInputStream(xmlData.getBytes());

        Document doc = dombuilder.parse(is);
        Element root = doc.getDocumentElement();
        NodeList nodeList = root.getChildNodes();

        if (nodeList == null) {
        	   throw new Exception("空xml文件");
        }

        // Only elements two levels below the root are searched, and the first match wins. For
        // <r><body><newVersion>2.1</newVersion></body></r>, asking for newVersion gives "2.1"; a
        // newVersion directly under r is never found.
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node child = nodeList.item(i);

      	   NodeList attNodeList = child.getChildNodes();
      	   for (int k = 0; k < attNodeList.getLength(); k++)
      	   {
         		Node node = attNodeList.item(k);
         		if(node.getNodeName().equals(name)){
         			// An empty element such as <downUrl/> has no first child and gives null, so
         			// the caller keeps its default.
         			if(node.getFirstChild() != null)
         				returnValue = node.getFirstChild().getNodeValue();
         			else
         				return null;
         			return returnValue;
         		}
      	   }
        }
        // Still null here when no element has the name.
        return returnValue;
    }
	public VersionCheckResponse() {
		super();
	}

}
