/*
 * Transfers a configured list of files over FTP in one direction per run. init copies the
 * connection settings into an FtpClient and reads the directories, the direction and the file list
 * into fields. start runs run on a worker thread and waits up to timeout seconds. run connects,
 * switches to binary, optionally changes the remote directory, then moves each file through a
 * ".tmp" name. It sets WAIT when all files succeed and ERROR on any Throwable. init must come
 * before start, because run uses the client and fields that init sets.
 */
package jp.co.telranex.ftp.service;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.Vector;

import jp.co.telranex.ftp.FtpClient;
import jp.co.telranex.util.config.IConfiguration;
import jp.co.telranex.util.daemon.AbstractService;
import jp.co.telranex.util.daemon.IService;
import jp.co.telranex.util.log.CmnLogFactory;
import jp.co.telranex.util.log.CmnLogger;

/**
 * 設定されたファイルをFTPで送受信するサービス。
 */
public class FtpService extends AbstractService implements Runnable {

	/**
	 * ロガー
	 */
	static final CmnLogger logger = CmnLogFactory.getLogger();

	/**
	 * クライアントクラス
	 */
	transient FtpClient ftp;

	/**
	 * ホスト
	 */
	String host;

	/**
	 * ローカルディレクトリ
	 */
	String dir;

	/**
	 * リモートディレクトリ
	 */
	String remote;

	/**
	 * 転送方向
	 */
	String action;
	
	
	/**
	 * パッシブ
	 */
	String passive;
	
	/**
	 * デバッグ情報
	 */
	String debug;


	/**
	 * 転送ファイル
	 */
	Vector<String> vecFile = new Vector<String>();

	/**
	 * タイムアウト(秒)
	 */
	int timeout;

	/**
	 * スレッド
	 */

	transient Thread thr;


	/**
	 * init-Serviceで設定された値でclientクラスを初期化する。
	 */
	public void init(final IConfiguration config) throws Exception {

		this.ftp = new FtpClient();

		this.host = config.get("host");

		this.ftp.setHost(this.host);

		this.ftp.setUser(config.get("user"));

		this.ftp.setPassword(config.get("password"));

		this.timeout = config.getInteger("timeout", 30);

		this.ftp.setTimeout(this.timeout);
		
		// Passive mode is switched on only for the exact value "true"; any other value leaves the
		// client's default.
		this.passive = config.get("passive","false");
		
		if(this.passive.equals("true")) {
			ftp.setPassive(true);
		}
		
		this.debug = config.get("debug","false");
		
		if(this.debug.equals("true")) {
			ftp.setDebug(true);
		}

		this.dir = config.get("dir", null);

		this.remote = config.get("remotedir", null);

		this.action = config.get("action");

		// Each "file" child's value is appended in configuration order, and a duplicate entry is
		// transferred twice.
		Iterator<IConfiguration> itr = config.getChilds("file");

		while (itr.hasNext()) {
			IConfiguration c = itr.next();
			this.vecFile.add(c.get());
		}
	}

	/**
	 * 転送スレッドを起動し、タイムアウトまで終了を待つ。
	 */
	public void start() {

		// ##### ステータス設定 #####
		this.setStatus(IService.Status.RUN);

		this.thr = new Thread(this);
		this.thr.setName(this.getName());
		this.thr.start();

		try {

			// The timeout is in seconds, so the default of 30 waits 30000 ms; a timeout of 0 makes
			// join wait until the thread ends.
			this.thr.join(this.timeout * 1000);

		} catch (InterruptedException e) {
		}

		// Still alive means the transfer overran the timeout; the thread is interrupted, but the
		// status is left for run to set.
		if (this.thr.isAlive()) {

			this.thr.interrupt();
			Thread.yield();

			// ##### エラーロギング #####
			logger.error(this, "ftp interrrupt");
		}
	}

	/**
	 * 設定されたファイルを転送する。
	 */
	@Override
	public void run() {

		try {

			// ##### open仮想回線 #####
			this.ftp.connect();

			// ##### バイナリ転送指示 #####
			this.ftp.type(FtpClient.TransferMode.BINARY);

			if (this.remote != null) {
				this.ftp.cd(remote);
			}

			// ##### ターゲットファイルのループ #####
			for (int i = 0; i < vecFile.size(); i++) {

				String file = vecFile.get(i);
				String local;

				if (this.dir != null) {
					// For example, dir "/data" and file "a.txt" give local "/data/a.txt", while
					// the remote name stays "a.txt", relative to remotedir.
					local = this.dir + "/" + file;
				} else {
					local = file;
				}

				if (this.action.equals("put")) {

					// Uploading under a ".tmp" name and renaming afterwards means the final remote
					// name appears only after the upload completes.
					this.ftp.put(file + ".tmp", local);
					this.ftp.rename(file + ".tmp", file);

					// ##### デバッグロギング #####
					logger.debug(this, "file:" + local + "->" + file
							+ " done.");

				} else if (this.action.equals("get")) {

					// Download into local .tmp first; the file appears under its final local name
					// only after the transfer completes, replacing an older one. A failed move
					// throws and ends in ERROR.
					this.ftp.get(file, local + ".tmp");
					File tmpFile = new File(local + ".tmp");
					Files.move(tmpFile.toPath(), new File(local).toPath(),
							StandardCopyOption.REPLACE_EXISTING);

					// ##### デバッグロギング #####
					logger.debug(this, "file:" + local + "<-" + file
							+ " done.");
				}
			}
			// ##### 後処理 #####
			this.setStatus(IService.Status.WAIT);

		} catch (Throwable e) {

			// ##### エラーロギング #####
			logger.error(this, "ftp error ", e);

			this.setStatus(IService.Status.ERROR);

		} finally {

			try {
				// Disconnect errors are ignored, so they cannot replace the WAIT or ERROR status
				// already set.
				this.ftp.disconnect();
			} catch (Exception ex) {
			}
		}
	}

	public void stop() {
	}

	/**
	 * タイムアウトの設定
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;

	}

	/**
	 * タイムアウトの取得
	 */
	public int getTimeout() {
		return this.timeout;
	}

	/**
	 * toString
	 */
	@Override
	public String toString() {

		String ret = super.toString();

		ret += " host=[" + this.host + "] dir=[" + this.dir + "] remote=["
				+ this.remote + "] ";
		for (int i = 0; i < this.vecFile.size(); i++) {
			ret += " file=[" + this.vecFile.get(i) + "] ";
		}

		ret += " timeout=" + this.timeout;

		// The null checks let toString run before init has set these fields.
		if (this.passive != null && this.passive.equals("true")) {
			ret += " passive=" + this.passive;
		}
		if (this.debug != null && this.debug.equals("true")) {
			ret += " debug=" + this.debug;
		}
		return ret;
	}
}
