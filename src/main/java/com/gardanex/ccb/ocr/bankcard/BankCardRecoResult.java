/*
 * Holds one bank-card recognition result. decode unpacks the engine's fixed-layout byte buffer
 * into fields, and getResult and getJson render those fields as JSON. The buffer is read in order
 * as two little-endian ints, then four GBK text fields of 64, 32, 32 and 32 bytes.
 */
package com.gardanex.ccb.ocr.bankcard;

import com.gardanex.ccb.ocr.RecoResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import net.sf.json.JSONObject;

public class BankCardRecoResult extends RecoResult{
	private int expMonth;
	private int expYear;
	private String bankName;
	private String cardName;
	private String cardType;
	private String cardNo;
	private int errorCode;

	public int getExpMonth() {
		return expMonth;
	}

	public int getExpYear() {
		return expYear;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getBankName() {
		return bankName;
	}

	public String getCardName() {
		return cardName;
	}

	public String getCardType() {
		return cardType;
	}

	public String getCardNo() {
		return cardNo;
	}

	/**
	 * decode overwrites all six of these fields itself, so it does not depend on reset being
	 * called first.
	 */
	public void reset() {
		bankName = "";
		cardName = "";
		cardType = "";
		cardNo = "";
		expMonth = 0;
		expYear = 0;
	}

	public JSONObject getResult() {
		JSONObject json = new JSONObject();
		json.accumulate("bankname", bankName);
		json.accumulate("cardname", cardName);
		json.accumulate("cardtype", cardType);
		json.accumulate("cardno", cardNo);
		json.accumulate("expmonth", expMonth);
		json.accumulate("expyear", expYear);
		return json;
	}

	public boolean decode(byte[] bResultBuf, int reslen) {
		ByteArrayInputStream byteInputStream = new ByteArrayInputStream(
				bResultBuf);

		try {
			/* ExpMonth (little-endian int) */
			byte[] szExpMonth = new byte[4];
			// The layout reads the first 168 bytes of the buffer (4+4+64+32+32+32) in this fixed
			// order.
			byteInputStream.read(szExpMonth);
			// The int is assembled low byte first, so bytes 0C 00 00 00 give 12. Masking with 0xFF
			// stops bytes above 0x7F from sign-extending.
			expMonth = ((szExpMonth[3] & 0xFF) << 24)
					| ((szExpMonth[2] & 0xFF) << 16)
					| ((szExpMonth[1] & 0xFF) << 8) | (szExpMonth[0] & 0xFF);
			szExpMonth = null;

			/* ExpYear (little-endian int) */
			byte[] szExpYear = new byte[4];
			byteInputStream.read(szExpYear);
			expYear = ((szExpYear[3] & 0xFF) << 24)
					| ((szExpYear[2] & 0xFF) << 16)
					| ((szExpYear[1] & 0xFF) << 8) | (szExpYear[0] & 0xFF);
			szExpYear = null;

			/* BankName */
			byte[] szBankName = new byte[64];
			byteInputStream.read(szBankName);
			// The bytes are decoded as GBK. trim then strips every char at or below U+0020, which
			// includes the NUL bytes padding the fixed-width field.
			bankName = new String(szBankName, "gbk");
			bankName = bankName.trim();
			szBankName = null;

			/* Cardname */
			byte[] szCardName = new byte[32];
			byteInputStream.read(szCardName);
			cardName = new String(szCardName, "gbk");
			cardName = cardName.trim();
			szCardName = null;

			/* Cardtype */
			byte[] szCardType = new byte[32];
			byteInputStream.read(szCardType);
			cardType = new String(szCardType, "gbk");
			cardType = cardType.trim();
			szCardType = null;

			/* Cardno */
			byte[] szCardNo = new byte[32];
			byteInputStream.read(szCardNo);
			cardNo = new String(szCardNo, "gbk");
			cardNo = cardNo.trim();
			szCardNo = null;

			return true;

		} catch (IOException e) {
			e.printStackTrace();
			System.out
					.println("Failed to decode response of Ve card recognization result");
			return false;
		}
	}

	@Override
	public String getJson() {
		JSONObject jsonObj = this.getResult();
		if (jsonObj == null)
			return null;
		else
			return jsonObj.toString();
	}
}
