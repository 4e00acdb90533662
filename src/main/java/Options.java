/**
 * Process-wide static settings: row number style, buffer size and a from-top flag.
 */
public class Options {
	static final int ROWSTYLE_DEC = 0;
	static final int ROWSTYLE_HEX = 1;
	static final int BUFSIZE_DEFAULT = 4096;

	static int rowstyle = ROWSTYLE_DEC;
	static int bufsize = BUFSIZE_DEFAULT;
	static boolean alwaysFromTop = true;
	
}
