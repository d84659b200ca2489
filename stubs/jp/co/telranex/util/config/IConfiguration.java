package jp.co.telranex.util.config;

import java.util.Iterator;

/**
 * Stand-in for the maker's utility library: one element of the settings, with the members
 * FtpService calls.
 */
public interface IConfiguration {

	/**
	 * 要素自身の値を取得する。
	 */
	String get();

	/**
	 * 子要素 key の値を取得する。無い場合は null。
	 */
	String get(String key);

	/**
	 * 子要素 key の値を取得する。無い場合は def。
	 */
	String get(String key, String def);

	/**
	 * 子要素 key の値を整数で取得する。無い場合は def。
	 */
	int getInteger(String key, int def);

	/**
	 * 名前が name の子要素を取得する。
	 */
	Iterator<IConfiguration> getChilds(String name);
}
