/*
 * Describes one upload part: a send name, a form parameter name, a content type string, and
 * content given either as a file or as a byte array. The file constructor opens a stream at once.
 * getData reads the whole file and then closes and clears that stream, so each later call reopens
 * the file.
 */
package com.zentero.framework;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FormFile {
	private final String TAG = "FormFile";
	private byte[] data;
	private InputStream inStream = null;
	private File file;
    /**
     * Defaults, kept when a constructor receives null for these arguments.
     */
    private String parameterName = "360zhifu/error_param";
    private String contentType = "UTF-8";
    private String file_send_name;
    public FormFile(String file_send_name, File file, String parameterName, String contentType){
    	this.file_send_name = file_send_name;
    	LogUtil.w(TAG, "FormFile, file_send_name is : " + file_send_name);
    	this.file = file;
        try {
            // A missing file is only printed; inStream stays null, and getData later tries to open
            // the file itself, which then throws.
            this.inStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }  
         
        if(parameterName != null) this.parameterName = parameterName;
        if(contentType != null) this.contentType = contentType;
    }
    public FormFile(String file_send_name, byte[] data, String parameterName, String contentType){
    	this.file_send_name = file_send_name;
    	LogUtil.w(TAG, "FormFile, file_send_name is : " + file_send_name);
    	this.data = data;
    	if(parameterName != null) this.parameterName = parameterName;
        if(contentType != null) this.contentType = contentType;
    }
    public File getFile() {
        return file;
    }
    public InputStream getInStream() {
        return inStream;
    }
    /** 
     * Get the content as a byte array, either the given data
     * or the whole content of the file.
     * @return the content, or null if it could not be read completely
     * @throws Exception 
     */
    public byte[] getData() throws Exception {
        // Byte data takes priority over a file.
        if(this.data != null) return this.data;
    	if(file != null){
	    	if(inStream == null)  inStream = new FileInputStream(file);
	        // The buffer is sized from the file length at this moment and filled until full or end
	        // of stream. For example, a 10-byte file that shrinks to 8 bytes gives offset 8 and a
	        // null result.
	        byte[] data = new byte[(int) file.length()];
	        int offset = 0;
	        int numRead = 0;
	        while (offset < data.length
	                && (numRead = inStream.read(data, offset, data.length - offset)) >= 0) {
	            offset += numRead;
	        }
	        inStream.close();
	        inStream = null;
	        if (offset != (int) file.length()) {
	        	LogUtil.w(TAG, "getData, offset_file != (int) file.length()!");
	            return null;
	        }
	        return data;
    	}
    	LogUtil.w(TAG, "getData, file is null!");
    	return null;
    }
    
     
    public String getFileSendName() {
		return file_send_name;
	}
	public void setfile_send_name(String file_send_name) {
		this.file_send_name = file_send_name;
	}
	public String getParameterName() {
        return parameterName;
    }
    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }
    public String getContentType() {
        return contentType;
    }
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
