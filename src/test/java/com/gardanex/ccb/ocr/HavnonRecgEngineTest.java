/*
 * Tests bank card recognition end to end by drawing synthetic card images into a temporary folder.
 * Each image is fed either by path through HavnonRecgEngine.recog or as a stream straight to a
 * BankCardRecognize with a parameter map. Direct recognition first initializes the native engine
 * from java.library.path. The checks cover the parsed JSON fields, the cropped image output,
 * failure reporting for unreadable, missing or numberless cards, and the banner printed by main.
 */
package com.gardanex.ccb.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gardanex.ccb.ocr.bankcard.BankCardRecognize;

import dalravex.exocrengine.DALRAVEXEngine;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HavnonRecgEngineTest {
	/**
	 * TemporaryFolder gives each test a fresh directory that is deleted afterwards, and newFile
	 * fails on a name that already exists, so each test can draw only one card per format.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Draws a card of dark DejaVu text on a light background, a line for each text. */
	private File drawCard(String format, String... lines) throws Exception {
		BufferedImage im = new BufferedImage(860, 540, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(236, 236, 228));
		g.fillRect(0, 0, 860, 540);
		g.setColor(new Color(20, 20, 40));
		g.setFont(new Font("DejaVu Sans", Font.BOLD, 36));
		// Lines sit 90 pixels apart starting at y=90, so five lines end at y=450, still inside the
		// 540-pixel height.
		for (int i = 0; i < lines.length; i++)
			g.drawString(lines[i], 60, 90 + i * 90);
		g.dispose();
		File file = folder.newFile("card." + format);
		ImageIO.write(im, format, file);
		return file;
	}

	private JSONObject recognize(File card, Map<String, String> parameters, BankCardRecognize reco)
			throws Exception {
		// The engine is initialized on every call, before recognize runs, using the native
		// libraries found on java.library.path.
		DALRAVEXEngine.init(System.getProperty("java.library.path"));
		FileInputStream stream = new FileInputStream(card);
		// The file length is cast to int and passed as the number of bytes the recognizer should
		// read from the stream.
		return reco.recognize(parameters, stream, (int)card.length());
	}

	@Test
	public void testRecogReadsCard() throws Exception {
		File card = drawCard("png", "EXAMPLE BANK", "GOLD CARD", "6222 0212 3456 7890 128",
				"VALID THRU 09/28", "DEBIT");
		RecoResult result = HavnonRecgEngine.recog("bankcard", card.getPath());
		assertTrue(result.isSuccess());
		assertEquals("success", result.getMessage());
		// Spaces in the printed number are dropped, and VALID THRU 09/28 becomes expmonth 9 and
		// expyear 28, keeping the two-digit year as printed.
		assertEquals("{\"bankname\":\"EXAMPLE BANK\",\"cardname\":\"GOLD CARD\",\"cardtype\":\"DEBIT\","
				+ "\"cardno\":\"6222021234567890128\",\"expmonth\":9,\"expyear\":28}", result.getJson());
	}

	@Test
	public void testRecogRejectsNotImageAndMissingFile() throws Exception {
		File text = folder.newFile("card.jpg");
		Files.write(text.toPath(), "not an image".getBytes());
		RecoResult result = HavnonRecgEngine.recog("bankcard", text.getPath());
		assertFalse(result.isSuccess());
		// A file that is not an image still yields a result object, flagged as failed with an
		// error message, while a missing file makes recog return null.
		assertTrue(result.getMessage().startsWith("识别错误"));
		assertNull(HavnonRecgEngine.recog("bankcard", new File(folder.getRoot(), "none.jpg").getPath()));
	}

	@Test
	public void testRecognizeReturnsCroppedImage() throws Exception {
		Map<String, String> parameters = new HashMap<String, String>();
		// Setting crop_image to 1 asks for the cropped card image, which comes back Base64-encoded
		// under cropped_image.
		parameters.put("crop_image", "1");
		BankCardRecognize reco = new BankCardRecognize();
		JSONObject json = recognize(drawCard("jpg", "EXAMPLE BANK", "4000 1234 5678 9010"), parameters, reco);
		assertEquals("4000123456789010", json.getString("cardno"));
		BufferedImage cropped = ImageIO.read(new ByteArrayInputStream(
				Base64.getDecoder().decode(json.getString("cropped_image"))));
		// The crop must be strictly smaller than the 860 by 540 drawing in both dimensions.
		assertTrue(cropped.getWidth() < 860 && cropped.getHeight() < 540);
		assertTrue(reco.getRecognizeResultObject().isSuccess());
	}

	@Test
	public void testRecognizeFailsWithoutNumber() throws Exception {
		BankCardRecognize reco = new BankCardRecognize();
		// Without a card number, recognize returns null and records error code -1 with its failure
		// text, while the result object stays unsuccessful.
		assertNull(recognize(drawCard("jpg", "EXAMPLE BANK", "GOLD CARD"), new HashMap<String, String>(), reco));
		assertEquals(-1, reco.getErrorCode());
		assertEquals("识别失败", reco.getErrorDescription());
		assertFalse(reco.getRecognizeResultObject().isSuccess());
	}

	@Test
	public void testMainPrintsBanner() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			HavnonRecgEngine.main(new String[0]);
		} finally {
			// Restoring System.out in finally keeps later tests printing to the console even if
			// main throws.
			System.setOut(out);
		}
		assertEquals("gardanex ocr engine for idcard and bankcard", printed.toString().trim());
	}
}
