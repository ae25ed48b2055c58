/*
 * Runs bank card recognition on each path given as an argument, then prints the success flag,
 * message and JSON, or a cannot-be-read note when recog returns null.
 */
import com.gardanex.ccb.ocr.HavnonRecgEngine;
import com.gardanex.ccb.ocr.RecoResult;

/**
 * Recognizes each bank card image given and prints the result.
 */
public class Recog {
	public static void main(String[] args) {
		for (String path : args) {
			RecoResult result = HavnonRecgEngine.recog("bankcard", path);
			if (result == null)
				System.out.println(path + ": cannot be read");
			else
				System.out.println(path + ": " + result.isSuccess() + " " + result.getMessage() + " "
						+ result.getJson());
		}
	}
}
