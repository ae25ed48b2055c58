/*
 * Loads the native recognition library at most once and exposes its bank-card entry point.
 */
package dalravex.exocrengine;

public final class DALRAVEXEngine {
	private static boolean initialized = false;

	public static synchronized void init(String soPath) {
		if (initialized) return ;
		System.loadLibrary("hwdlocrengine");
		initialized = true;
	}

	public native static int BankCardRecognizeBuf(byte[] pbyImg, int dwImgSize, byte[] pbyResBuf, int dwResLen, int[] dwSizes);
}
