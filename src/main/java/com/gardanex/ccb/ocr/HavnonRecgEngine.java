/*
 * Runs bank-card recognition on one image file. recog loads the native engine, streams the file
 * through a new BankCardRecognize, and returns that recognizer's result object. The result is
 * marked successful only when recognize produced JSON; otherwise it carries a failure message.
 */
package com.gardanex.ccb.ocr;

import com.gardanex.ccb.ocr.bankcard.BankCardRecognize;

import dalravex.exocrengine.DALRAVEXEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

public class HavnonRecgEngine {
	
	// 1、识别错误；2、未经授权；3、服务器忙；4、服务不可用；5、异常报错6.数据库错误7.图片错误
	static final String ERROR_CODE_RECOGNIZE = "1";
	static final String ERROR_CODE_AUTHFAIL = "2";
	static final String ERROR_CODE_SERVERBUSY = "3";
	static final String ERROR_CODE_SERVICEUNAVAILABLE = "4";
	static final String ERROR_CODE_EXCEPTION = "5";
	static final String ERROR_DB_ERROR = "6";
	static final String ERROR_IMAGE_ERROR = "7";
	

	public static RecoResult recog(String recoType, String filePath) {
		// 初始化时加载hwdlocrengine库
		String dicPath = System.getProperty("java.library.path");
		// The library path is made to end in a slash before it is passed to init.
		if (!dicPath.endsWith("/"))
			dicPath += "/";
		System.out.println(dicPath);
		// init is guarded by a static flag, so repeated recog calls load the native library only
		// once.
		DALRAVEXEngine.init(dicPath);

		Recognize reco = new BankCardRecognize();

		// 图片路径
		File file = new File(filePath);
		JSONObject resultJson = new JSONObject();
		InputStream imageStream;
		RecoResult recoResultObject = null;
		try{
			imageStream = new FileInputStream(file);
			// The file length only seeds the call, because BankCardRecognize re-encodes the image
			// and replaces imageSize with the JPEG length.
			int imageSize = (int)file.length();
			Map<String, String> parameters = new HashMap<String,String>();
			JSONObject recoResultJson = reco.recognize(parameters, imageStream, imageSize);
			imageStream.close();
			// The result object is fetched after recognize, so it already holds the fields that
			// decode wrote.
			recoResultObject = reco.getRecognizeResultObject();
			// 得到识别结果
			if (recoResultJson != null) { // success
				recoResultObject.setSuccess(true);
				recoResultObject.setMessage("success");
			} else {
				String details = "识别错误，无法识别";
				details += "，可能的原因:1.图片不是jpeg格式;2.图片质量差;3.识别核心已经过期";
				recoResultObject.setSuccess(false);
				recoResultObject.setMessage(details);
			}
		}catch(Exception e){
			e.printStackTrace();
			resultJson.accumulate("code", ERROR_CODE_EXCEPTION);
			String details = "failed";
			details += "，可能的原因:系统环境出现问题，图片路径不正确,硬盘空间不够或者内存不足";
			resultJson.accumulate("message:",details);
		}
		return recoResultObject;

	}

	public static void main(String[] args) {
		System.out.println("gardanex ocr engine for idcard and bankcard");
	}

}
