package dalravex.exocrengine;

public final class DALRAVEXEngine {
	private static boolean initialized = false;

	/**
	 * Loads once by name from java.library.path; soPath is ignored.
	 */
	public static void init(String soPath) {
		if (initialized) return ;
		initialized = true;
		System.loadLibrary("hwdlocrengine");
	}

	public native static int BankCardRecognizeBuf(byte[] pbyImg, int dwImgSize, byte[] pbyResBuf, int dwResLen, int[] dwSizes);
}
