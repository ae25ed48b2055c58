/*
 * Bank-card recognizer. recognize decodes any ImageIO-readable image, re-encodes it as JPEG into a
 * padded array, passes that array to the native engine, and decodes the returned buffer into one
 * BankCardRecoResult reused by this instance. getRecognizeResult and getRecognizeResultObject
 * expose that same record, so they reflect the latest recognize call.
 */
package com.gardanex.ccb.ocr.bankcard;

import com.gardanex.ccb.ocr.RecoResult;
import com.gardanex.ccb.ocr.Recognize;

import dalravex.exocrengine.DALRAVEXEngine;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;

import net.sf.json.JSONObject;

import org.apache.commons.io.output.ByteArrayOutputStream;

public class BankCardRecognize extends Recognize {
	BankCardRecoResult recoResultRecord = new BankCardRecoResult();

	public String getCardName() {
		return "银行卡";
	}

	public void init(String dbFileName, Connection conn, long userID,
			int maxRecognizeAmount) {
		super.init(dbFileName, conn, userID, maxRecognizeAmount);
	}

	public JSONObject getRecognizeResult() {
		return this.recoResultRecord.getResult();
	}

	public JSONObject recognize(Map<String, String> parameters, InputStream is,
			int imageSize) {
		BufferedImage im;
		try {
			im = ImageIO.read(is);
			// ImageIO.read returns null when no registered reader handles the format.
			if (im == null)
				return null;
			is.close();
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			ImageOutputStream outStream = ImageIO.createImageOutputStream(bs);
			ImageIO.write(im, "jpg", outStream); // re-encode the image data as jpeg
			outStream.close();
			imageSize = bs.size(); // update image size after re-coding

			byte[] bResultBuf = new byte[4096];
			// The engine always gets at least 524288 bytes. For example, a 100000-byte JPEG is
			// copied to the front, the rest stays zero, and the padded length is passed as
			// imageSize.
			if (imageSize < 1 * 512 * 1024) // minimum buffer size
				imageSize = 1 * 512 * 1024;
			byte[] image = new byte[imageSize];
			System.arraycopy(bs.toByteArray(), 0, image, 0, bs.size());
			// sizes is an out-parameter; sizes[0] is read afterwards as the number of bytes of
			// image to encode as cropped_image.
			int sizes[] = new int[1];
			// check "crop_image" parameter
			boolean returnCroppedImage = false;
			String crop_image = parameters.get("crop_image");
			// Only the exact string "1" turns on the cropped image.
			if(crop_image != null && crop_image.compareTo("1") == 0)
				returnCroppedImage = true;
			int rstLen = DALRAVEXEngine.BankCardRecognizeBuf(image, imageSize,
					bResultBuf, 4096, sizes);
			// 对返回结果进行反解析
			boolean recgOK = this.recoResultRecord.decode(bResultBuf, rstLen);
			// A non-positive engine length or a failed decode both count as failure and are
			// recorded as errorCode -1.
			if (rstLen <= 0 || recgOK == false) {
				this.errorCode = -1;
				this.errorDescription = "识别失败";
				System.out.print("failed to recognize Bank card: ");
				System.out.println(rstLen);
				this.recoResultRecord.setSuccess(false);
				return null;
			}
			JSONObject json = this.recoResultRecord.getResult();
			if (returnCroppedImage) {
				// Arrays.copyOf cuts image down to sizes[0] bytes before the Base64 encoding.
				json.accumulate("cropped_image", Base64.getEncoder().encodeToString(Arrays.copyOf(image, sizes[0])));
			}
			this.recoResultRecord.setSuccess(true);
			return json;
		} catch (IOException e1) {
			e1.printStackTrace();
			this.recoResultRecord.setSuccess(false);
			return null;
		}
	}
	
	@Override
	public RecoResult getRecognizeResultObject() {
		return this.recoResultRecord;
	}

}
