/*
 * Base recognizer that subclasses override: recognize turns an image stream into JSON, and
 * getRecognizeResultObject exposes the typed result, while the defaults return null or empty
 * values.
 */
package com.gardanex.ccb.ocr;

import java.io.InputStream;
import java.sql.Connection;
import java.util.Map;

import net.sf.json.JSONObject;

public class Recognize {
	/**
	 * Subclasses set these on failure; 0 and an empty string mean that no error was recorded.
	 */
	protected int errorCode;
	protected String errorDescription;

	public Recognize() {
		errorCode = 0;
		errorDescription = "";
	}
	
	public String getCardName() {
		return "";
	}

	public void init(String dbFileName, Connection conn, long userID,
			int maxRecognizeAmount) {

	}

	public JSONObject recognize(Map<String, String> parameters, InputStream is,
			int imageSize) {
		return null;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public String getErrorDescription() {
		return this.errorDescription;
	}

	
	public JSONObject getRecognizeResult(){
		return null;
	}
	
	public RecoResult getRecognizeResultObject() {
		return null;
	}
	    
}
