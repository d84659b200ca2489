package jp.co.telranex.util.log;

/**
 * Stand-in for the maker's utility library: prints one line a message, debug to standard output
 * and errors, with their stack trace, to standard error.
 */
public class CmnLogger {

	public void debug(Object src, String msg) {
		System.out.println("DEBUG " + src + " " + msg);
	}

	public void error(Object src, String msg) {
		System.err.println("ERROR " + src + " " + msg);
	}

	public void error(Object src, String msg, Throwable t) {
		error(src, msg + t);
		t.printStackTrace();
	}
}
