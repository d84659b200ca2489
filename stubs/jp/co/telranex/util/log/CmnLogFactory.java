package jp.co.telranex.util.log;

/**
 * Stand-in for the maker's utility library: hands out the logger.
 */
public class CmnLogFactory {

	static final CmnLogger logger = new CmnLogger();

	public static CmnLogger getLogger() {
		return logger;
	}
}
