/*
 * Checks how BankCardRecoResult decodes a fixed 168-byte little-endian record into JSON fields and
 * how reset returns every field to empty or zero.
 */
package com.gardanex.ccb.ocr.bankcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.sf.json.JSONObject;

import org.junit.Test;

public class BankCardRecoResultTest {

	@Test
	public void testDecodeReadsRecordAndResetClears() throws Exception {
		ByteBuffer record = ByteBuffer.allocate(168).order(ByteOrder.LITTLE_ENDIAN);
		// Two ints open the record, expmonth then expyear; 256 is stored as bytes 00 01 00 00, so
		// a big-endian read would give 65536 instead.
		record.putInt(12).putInt(256);
		// GBK text fields start at offsets 8, 72, 104 and 136 for bank name, card name, card type
		// and number, each zero-padded up to the next field or the end.
		record.put("中国银行".getBytes("GBK"));
		record.position(72);
		record.put("借记卡".getBytes("GBK"));
		record.position(104);
		record.put("DEBIT".getBytes("GBK"));
		record.position(136);
		record.put("6222021234567890128".getBytes("GBK"));

		BankCardRecoResult result = new BankCardRecoResult();
		assertTrue(result.decode(record.array(), 168));
		JSONObject json = result.getResult();
		assertEquals("中国银行", json.getString("bankname"));
		assertEquals("借记卡", json.getString("cardname"));
		assertEquals("DEBIT", json.getString("cardtype"));
		assertEquals("6222021234567890128", json.getString("cardno"));
		assertEquals(12, json.getInt("expmonth"));
		assertEquals(256, json.getInt("expyear"));
		// getJson must serialize exactly the fields that getResult returns.
		assertEquals(json, JSONObject.fromObject(result.getJson()));

		result.reset();
		assertEquals("{\"bankname\":\"\",\"cardname\":\"\",\"cardtype\":\"\",\"cardno\":\"\",\"expmonth\":0,\"expyear\":0}",
				result.getJson());
	}
}
