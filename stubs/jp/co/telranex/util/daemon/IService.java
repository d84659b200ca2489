package jp.co.telranex.util.daemon;

import jp.co.telranex.util.config.IConfiguration;

/**
 * Stand-in for the maker's daemon: a service that the daemon configures and starts.
 */
public interface IService {

	/**
	 * サービスの状態
	 */
	enum Status {
		RUN, WAIT, ERROR
	}

	/**
	 * 設定値で初期化する。
	 */
	void init(IConfiguration config) throws Exception;

	/**
	 * サービスを開始する。
	 */
	void start();
}
