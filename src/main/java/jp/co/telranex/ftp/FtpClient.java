package jp.co.telranex.ftp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * FTP client over one control connection, opening a new data connection for each transfer. Each
 * command method sends one command, reads the whole reply into response, and throws
 * FtpServerException with that reply when the code is not one it accepts.
 */
public class FtpClient {
	// 制御用ソケット
	Socket cmdSock;
	OutputStream os;
	InputStream is;
	BufferedReader rd;
	PrintWriter wr;

	// データ用サーバソケット
	ServerSocket datSrv = null;
	Socket datSock = null;

	/**
	 * Holds the last complete reply, one "\n"-terminated line per reply line. It is set to null at
	 * the start of each read.
	 */
	String response = null; // 受信応答
	boolean bDebug = false;
	boolean bPassive = false;
	InetAddress datAddr;  // パッシブモード接続先アドレス
	int nDatPort;		  // パッシブモード接続先ポート番号
	String host;
	int port = 21; // default port number
	String user;
	String password;
	/**
	 * In seconds. readResponse counts 100 ms sleeps against timeout*10, but each poll also spends
	 * 50 ms in ready(). The default of 30 therefore gives up after 301 polls, about 45 s.
	 */
	int timeout = 30; // second

	public enum TransferMode {
		ASCII, BINARY
	}

	/**
	 * コンストラクタ.
	 */
	public FtpClient() {
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param host
	 *            ホスト名
	 * @throws IOException
	 *             エラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーコードを受信した場合
	 */
	public FtpClient(String host) throws IOException, FtpServerException {
		this.host = host;
	}

	/**
	 * コンストラクタ.
	 * 
	 * @param host
	 *            ホスト名
	 * @param user
	 *            ユーザ名
	 * @param password
	 *            パスワード
	 * @throws IOException
	 *             エラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーコードを受信した場合
	 */
	public FtpClient(String host, String user, String password)
			throws IOException, FtpServerException {
		this.host = host;
		this.user = user;
		this.password = password;
	}

	/**
	 * ホスト設定
	 * 
	 * @param host
	 *            ホスト名
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * ホスト取得
	 * 
	 * @return ホスト名
	 */
	public String getHost() {
		return host;
	}

	/**
	 * ポート設定
	 * 
	 * @param port
	 *            ポート番号
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * ポート取得
	 * 
	 * @return ポート番号
	 */
	public int getPort() {
		return port;
	}

	/**
	 * ユーザ設定
	 * 
	 * @param user
	 *            ユーザ名
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * ユーザ名取得
	 * 
	 * @return ユーザ名
	 */
	public String getUser() {
		return user;
	}

	/**
	 * パスワード設定
	 * 
	 * @param password
	 *            パスワード
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * パスワード取得
	 * 
	 * @return パスワード
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * デバッグモード設定
	 * 
	 * @param debug
	 *            デバッグモード
	 */
	public void setDebug(boolean debug) {
		bDebug = debug;
	}

	/**
	 * パッシブモード設定
	 * 
	 * @param pasv
	 *            パッシブモード
	 */
	public void setPassive(boolean pasv) {
		bPassive = pasv;
	}

	/**
	 * 最終応答取得
	 * 
	 * @return 最終応答
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * タイムアウト設定
	 * 
	 * @param timeout
	 *            タイムアウト値(秒)
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * タイムアウト取得
	 * 
	 * @return タイムアウト値(秒)
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * 最終応答のレスポンスコード取得
	 * 
	 * @return レスポンスコード
	 */
	public int getResponseCode() {
		return parseResponseCode(getResponse());
	}

	/**
	 * レスポンス文字列からレスポンスコードを取り出す.
	 * 
	 * @param response
	 *            レスポンス文字列
	 * @return レスポンスコード
	 */
	public int parseResponseCode(String response) {
		// Gives -1 when the text is shorter than four characters or its first three characters are
		// not an integer. For example, "220 ready" gives 220, while "220" alone and "hello" give
		// -1.
		int nRes = -1;
		if (response.length() >= 4) {
			try {
				nRes = Integer.valueOf(response.substring(0, 3));
			} catch (Exception e) {
			}
		}
		return nRes;
	}

	/**
	 * 最終応答のメッセージ取得
	 * 
	 * @return メッセージ
	 */
	public String getMessage() {
		String response = getResponse();
		// Drops the code and the character after it. "215 UNIX Type: L8\n" gives "UNIX Type:
		// L8\n", keeping the newline that readResponse appended.
		if (response.length() >= 4) {
			return response.substring(4);
		}
		return null;
	}

	/**
	 * 最終応答からディレクトリ名を取り出す(PWDコマンド用).
	 * 
	 * @return ディレクトリ名
	 */
	protected String getDirectoryName() {
		String response = getResponse();
		// Returns the text between the first two double quotes, e.g. /home/x from 257 "/home/x".
		// Gives null when the reply holds fewer than two quotes.
		int nStart = response.indexOf('\"');
		int nEnd = response.indexOf('\"', nStart + 1);
		if (nStart >= 0 && nEnd >= 0) {
			return response.substring(nStart + 1, nEnd);
		}
		return null;
	}

	/**
	 * コマンド送信
	 * 
	 * @param cmd
	 *            コマンド
	 * @throws IOException
	 *             IOエラーが発生した場合
	 */
	protected void sendCommand(String cmd) throws IOException {
		writeCommand(cmd);
		readResponse();
	}

	/**
	 * コマンド送信
	 * 
	 * @param cmd
	 *            コマンド
	 * @throws IOException
	 *             IOエラーが発生した場合
	 */
	protected void writeCommand(String cmd) throws IOException {
		if (bDebug) {
			// パスワードはデバッグ出力しない
			if (cmd.startsWith("PASS ")) {
				System.out.println("-->PASS ****");
			} else {
				System.out.println("-->" + cmd);
			}
		}

		// 受信バッファをクリアする
		while (ready()) {
			String buf = rd.readLine();
			if (buf == null)
				break;
			if (bDebug) {
				System.out.println("** " + buf);
			}
		}
		// Pending lines were discarded above, so the reply read after this command is matched to
		// it and not to earlier output.
		// RFC 959 ends every command with CRLF, whatever the platform's line separator.
		wr.print(cmd + "\r\n");
		wr.flush();
	}

	/**
	 * 受信チェック
	 * @return 受信あり
	 * @throws IOException エラー発生時
	 */
	protected boolean ready() throws IOException {
		// 受信確認の前に少し待機する
		try {
			// Gives bytes 50 ms to arrive before checking, so every call costs at least 50 ms.
			Thread.sleep(50);
		} catch (Exception e) {
		}
		// Bytes already pulled into the BufferedReader no longer show in is.available(), so
		// rd.ready() is checked as well.
		boolean bRet = is.available() > 0;
		if (bRet)
			return bRet;
		bRet = rd.ready();
		return bRet;
	}

	/**
	 * 応答のレスポンス解析
	 * 
	 * @throws IOException
	 *             IOエラーが発生した場合
	 */
	protected void readResponse() throws IOException {
		response = null;
		StringBuffer res = new StringBuffer();
		int nWait = 0;
		// レスポンス受信待ち
		while (!ready()) {
			// 100 ms polls, so timeout*10 polls is the nominal timeout in seconds.
			if (nWait > timeout * 10) {
				throw new IOException("timeout");
			}
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
			nWait++;
		}
		// レスポンス受信
		boolean bMulti = false;
		int nStartRes = -1;
		// Lines without a leading code are skipped until the first coded line. A fourth character
		// of '-' starts a multi-line reply, which ends at the next line whose first three
		// characters parse to the same code and are not followed by '-'. Any other coded line ends
		// the reply at once.
		while (true) {
			String buf = rd.readLine();
			// A null line means the server closed the connection. response then keeps whatever was
			// collected, possibly an empty string.
			if (buf == null)
				break;
			int nRes = parseResponseCode(buf);
			if (!bMulti) {
				// マルチラインでないときの処理
				if (nRes < 0) {
					// レスポンスコードが付かない行は無視
					continue;
				}
				res.append(buf + "\n");
				// charAt(3) cannot fail here, since parseResponseCode gives a code only for lines
				// of four or more characters.
				if (buf.charAt(3) == '-') {
					bMulti = true;
					nStartRes = nRes;
					// 次の行へ
					continue;
				}
			} else {
				// マルチラインのときの処理
				res.append(buf + "\n");
				if (nRes != nStartRes || buf.charAt(3) == '-') {
					// レスポンスコードが初めの行と異なるか、'-'が続く場合は継続
					continue;
				}
			}
			// 上記条件に当てはまらないときは読み込み完了
			break;
		}
		response = res.toString();
		if (bDebug) {
			System.out.print(response);
		}
	}

	/**
	 * データ接続準備
	 * 
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーエラーが発生した場合
	 */
	protected void prepareDataSocket() throws IOException, FtpServerException {
		// In passive mode the client connects out right after PASV, before the transfer command.
		// In active mode, PORT opens a listener, and the server connects to it only after the
		// transfer command is accepted.
		if (bPassive) {
			// パッシブモード
			passive();
			datSock = new Socket(datAddr, nDatPort);
		} else {
			// アクティブモード
			port();
		}
	}

	/**
	 * データ用ソケット取得
	 * 
	 * @return ソケット
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーエラーが発生した場合
	 */
	protected Socket getDataSocket() throws IOException, FtpServerException {
		Socket sock = null;
		if (bPassive) {
			sock = datSock;
		} else {
			// Blocks until the server connects to the port announced by PORT.
			sock = datSrv.accept();
		}
		return sock;
	}

	/**
	 * データ読み込み
	 * 
	 * @param out
	 *            出力用ストリーム
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーエラーが発生した場合
	 */
	protected void readDataStream(OutputStream out) throws IOException,
			FtpServerException {
		Socket sock = getDataSocket();
		try {
			InputStream dis = sock.getInputStream();
			byte buf[] = new byte[10240];
			while (true) {
				// read gives -1 at end of stream, and the loop also stops on 0.
				int nRet = dis.read(buf, 0, buf.length);
				if (nRet <= 0)
					break;
				out.write(buf, 0, nRet);
			}
			out.flush();
			dis.close();
		} finally {
			sock.close();
			// The active-mode listener serves one transfer only. Each transfer therefore goes
			// through prepareDataSocket, which opens a new one.
			if (datSrv != null) {
				datSrv.close();
			}
		}
		// Reads the completion reply the server sends after the data connection ends. Callers
		// check it with getResponseCode.
		readResponse();
	}

	/**
	 * データ送信
	 * 
	 * @param in
	 *            入力用ストリーム
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーエラーが発生した場合
	 */
	protected void writeDataStream(InputStream in) throws IOException,
			FtpServerException {
		Socket sock = getDataSocket();
		try {
			OutputStream out = sock.getOutputStream();
			byte buf[] = new byte[10240];
			while (true) {
				int nRet = in.read(buf, 0, buf.length);
				if (nRet <= 0)
					break;
				out.write(buf, 0, nRet);
			}
			out.flush();
			// Closing the data connection marks end of file for the server, so the completion
			// reply read next only arrives after this.
			out.close();
		} finally {
			sock.close();
			if (datSrv != null) {
				datSrv.close();
			}
		}
		readResponse();
	}

	/**
	 * 接続.
	 * 
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws UnknownHostException
	 *             不明なホストに接続しようとした場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void connect() throws IOException, UnknownHostException,
			FtpServerException {
		connect(host, port);
		// Logs in only when both user and password are set. Otherwise the caller calls login
		// itself.
		if (user != null && password != null) {
			login(user, password);
		}
	}

	/**
	 * 接続.
	 * 
	 * @param host
	 *            ホスト名
	 * @param nPort
	 *            ポート番号
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws UnknownHostException
	 *             不明なホストに接続しようとした場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void connect(String host, int nPort) throws IOException,
			UnknownHostException, FtpServerException {
		cmdSock = new Socket(host, nPort);
		os = cmdSock.getOutputStream();
		// Commands and replies use the platform default charset.
		wr = new PrintWriter(new BufferedWriter(new OutputStreamWriter(os)));
		is = cmdSock.getInputStream();
		rd = new BufferedReader(new InputStreamReader(is));
		readResponse();
		// The server greets before any command is sent, and anything but 220 fails the connection.
		switch (getResponseCode()) {
		case 220:
			break;
		default:
			throw new FtpServerException(getResponse());
		}
	}

	/**
	 * 切断.
	 * 
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws UnknownHostException
	 *             不明なホストに接続しようとした場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void disconnect() throws IOException, UnknownHostException,
			FtpServerException {
		// Closes streams and socket without sending QUIT; close() is the method that sends QUIT.
		rd.close();
		rd = null;
		wr.close();
		wr = null;
		cmdSock.close();
		cmdSock = null;
	}

	/**
	 * ログイン.
	 * 
	 * @param user
	 *            ユーザ名
	 * @param password
	 *            パスワード
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void login(String user, String password) throws IOException,
			FtpServerException {
		// A null user sends nothing.
		if (user != null) {
			sendCommand("USER " + user);
			switch (getResponseCode()) {
			case 230: // パスワードなしでログイン済み
				return;
			case 331:
			case 332:
				break;
			default:
				throw new FtpServerException(getResponse());
			}
			// The password goes out after USER is answered 331 or 332. A 332 here means the server
			// wants an account, sent with account().
			sendCommand("PASS " + password);
			switch (getResponseCode()) {
			case 202:
			case 230:
			case 332:
				break;
			default:
				throw new FtpServerException(getResponse());
			}
		}
	}

	/**
	 * アカウント送信.
	 * 
	 * @param acct
	 *            アカウント
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void account(String acct) throws IOException, FtpServerException {
		sendCommand("ACCT " + acct);
		switch (getResponseCode()) {
		case 202:
		case 230:
			break;
		default:
			throw new FtpServerException(getResponse());
		}
	}

	/**
	 * アクティブ接続用ポート開放.
	 * 
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void port() throws IOException, FtpServerException {
		// Port 0 lets the system pick a free port. Backlog 1 suits the single data connection the
		// server makes.
		datSrv = new ServerSocket(0, 1); // 空いている任意のポート
		nDatPort = datSrv.getLocalPort();
		if (bDebug) {
			System.out.println("open local port: " + nDatPort);
		}
		InetAddress addr = cmdSock.getLocalAddress();
		// Java bytes are signed, so octets above 127 come back negative, and adding 256 restores
		// 0..255: byte -64 becomes 192. Indexes 0..3 assume a four-byte IPv4 address.
		int octet1 = addr.getAddress()[0];
		int octet2 = addr.getAddress()[1];
		int octet3 = addr.getAddress()[2];
		int octet4 = addr.getAddress()[3];
		if (octet1 < 0)
			octet1 += 256;
		if (octet2 < 0)
			octet2 += 256;
		if (octet3 < 0)
			octet3 += 256;
		if (octet4 < 0)
			octet4 += 256;
		// The port goes out as high and low byte: 50000 is sent as 195,80, since 195*256+80 =
		// 50000.
		sendCommand("PORT " + octet1 + "," + octet2 + "," + octet3 + ","
				+ octet4 + "," + (nDatPort >> 8) + "," + (nDatPort & 0xFF));
		switch (getResponseCode()) {
		case 200:
			break;
		default:
			throw new FtpServerException(getResponse());
		}
	}

	/**
	 * パッシブ接続用ポート開放.
	 * 
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void passive() throws IOException, FtpServerException {
		// A listener left by an earlier PORT is closed and cleared, so the transfer methods see
		// datSrv as null in passive mode.
		if (datSrv != null) {
			datSrv.close();
			datSrv = null;
		}
		sendCommand("PASV");
		switch (getResponseCode()) {
		case 227:
			String res = getMessage();
			int nStart = res.lastIndexOf('(') + 1;
			int nEnd = res.lastIndexOf(')');
			String adr = res.substring(nStart, nEnd);
			StringTokenizer tok = new StringTokenizer(adr, ",");
			int nNum = tok.countTokens();
			// Anything but six fields is rejected with a 999 text, so FtpServerException can still
			// split it into code and message.
			if (nNum != 6) {
				throw new FtpServerException("999 Illegal address format");
			}
			String buf[] = new String[nNum];
			int i = 0;
			while (tok.hasMoreTokens()) {
				buf[i] = tok.nextToken();
				i++;
			}
			datAddr = InetAddress.getByName(buf[0] + "." + buf[1] + "."
					+ buf[2] + "." + buf[3]);
			nDatPort = (Integer.valueOf(buf[4]) << 8)
					+ Integer.valueOf(buf[5]);
			if (bDebug) {
				System.out.println("open remote port: " + datAddr + ":"
						+ nDatPort);
			}
			break;
		default:
			throw new FtpServerException(getResponse());
		}
	}

	/**
	 * ファイルリスト取得.
	 * 
	 * @return ファイルリスト
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public List<FtpFile> list() throws IOException, FtpServerException {
		Vector<FtpFile> ret = new Vector<FtpFile>();
		// The data connection is set up before LIST is sent. In passive mode it is already
		// connected at this point.
		prepareDataSocket();
		sendCommand("LIST");
		switch (getResponseCode()) {
		case 125:
		case 150:
			// The whole listing is held in memory and decoded with the default charset.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			readDataStream(out);
			out.close();
			switch (getResponseCode()) {
			case 226:
			case 250:
				BufferedReader br = new BufferedReader(new StringReader(out
						.toString()));
				while (true) {
					String line = br.readLine();
					if (line == null)
						break;
					// "total N" のヘッダ行は飛ばす
					if (line.startsWith("total "))
						continue;
					// Every remaining line must split into at least four fields. An empty line or
					// a shorter one throws from FtpFile, and the whole list fails.
					FtpFile file = new FtpFile(line);
					ret.add(file);
				}
				break;
			default:
				throw new FtpServerException(getResponse());
			}
			break;
		default:
			throw new FtpServerException(getResponse());
		}
		return ret;
	}

	/**
	 * ファイル取得.
	 * 
	 * @param file
	 *            ファイル名
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void get(String file) throws IOException, FtpServerException {
		get(file, file);
	}

	/**
	 * ファイル取得.
	 * 
	 * @param remoteFile
	 *            取得ファイル名
	 * @param localFile
	 *            保存ファイル名
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void get(String remoteFile, String localFile) throws IOException,
			FtpServerException {
		// The local file is created or truncated before RETR is sent.
		FileOutputStream out = new FileOutputStream(localFile);
		try {
			get(remoteFile, out);
		} finally {
			out.close();
		}
	}

	/**
	 * ファイル取得.
	 * 
	 * @param remoteFile
	 *            ファイル名
	 * @param out
	 *            保存先ストリーム
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void get(String remoteFile, OutputStream out) throws IOException,
			FtpServerException {
		prepareDataSocket();
		sendCommand("RETR " + remoteFile);
		switch (getResponseCode()) {
		case 125: // データ接続しっぱなしでデータ転送
		case 150: // データ接続確認後、データ転送
			readDataStream(out);
			// Checks the completion reply that readDataStream read after the data ended.
			switch (getResponseCode()) {
			case 226:
			case 250:
				break;
			default:
				throw new FtpServerException(getResponse());
			}
			break;
		default:
			throw new FtpServerException(getResponse());
		}
	}

	/**
	 * ファイル送信.
	 * 
	 * @param file
	 *            ファイル名
	 * 
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void put(String file) throws IOException, FtpServerException {
		put(file, file);
	}

	/**
	 * ファイル送信.
	 * 
	 * @param remoteFile
	 *            送信ファイル名
	 * @param localFile
	 *            保存ファイル名
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void put(String remoteFile, String localFile) throws IOException,
			FtpServerException {
		// Argument order is remote name first, then local path. false selects STOR.
		put(remoteFile, localFile, false);
	}

	/**
	 * ファイル送信.
	 * 
	 * @param remoteFile
	 *            送信ファイル名
	 * @param localFile
	 *            保存ファイル名
	 * @param bUniq
	 *            一意的なファイル名で保存するかどうか(サーバー側の挙動)
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void put(String remoteFile, String localFile, boolean bUniq)
			throws IOException, FtpServerException {
		FileInputStream in = new FileInputStream(localFile);
		try {
			put(remoteFile, in, bUniq);
		} finally {
			in.close();
		}
	}

	/**
	 * ファイル送信.
	 * 
	 * @param remoteFile
	 *            保存ファイル名
	 * @param in
	 *            入力ストリーム
	 * @param bUniq
	 *            一意的なファイル名で保存するかどうか(サーバー側の挙動)
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void put(String remoteFile, InputStream in, boolean bUniq)
			throws IOException, FtpServerException {
		prepareDataSocket();
		if (bUniq) {
			// STOU asks the server to store under a unique name of its choosing.
			sendCommand("STOU " + remoteFile);
		} else {
			sendCommand("STOR " + remoteFile);
		}
		switch (getResponseCode()) {
		case 125:
		case 150:
			writeDataStream(in);
			switch (getResponseCode()) {
			case 226:
			case 250:
				break;
			default:
				throw new FtpServerException(getResponse());
			}
			break;
		default:
			throw new FtpServerException(getResponse());
		}
	}

	/**
	 * ファイル追記保存.
	 * 
	 * @param file
	 *            ファイル名
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void append(String file) throws IOException, FtpServerException {
		append(file, file);
	}

	/**
	 * ファイル追記保存.
	 * 
	 * @param remoteFile
	 *            送信ファイル名
	 * @param localFile
	 *            保存ファイル名
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void append(String remoteFile, String localFile) throws IOException,
			FtpServerException {
		FileInputStream in = new FileInputStream(localFile);
		try {
			append(remoteFile, in);
		} finally {
			in.close();
		}
	}

	/**
	 * ファイル追記保存.
	 * 
	 * @param remoteFile
	 *            保存ファイル名
	 * @param in
	 *            追記ストリーム
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void append(String remoteFile, InputStream in) throws IOException,
			FtpServerException {
		prepareDataSocket();
		sendCommand("APPE " + remoteFile);
		switch (getResponseCode()) {
		case 125:
		case 150:
			writeDataStream(in);
			switch (getResponseCode()) {
			case 226:
			case 250:
				break;
			default:
				throw new FtpServerException(getResponse());
			}
			break;
		default:
			throw new FtpServerException(getResponse());
		}
	}

	/**
	 * ファイル名変更.
	 * 
	 * @param from
	 *            変更元ファイル名
	 * @param to
	 *            変更後ファイル名
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void rename(String from, String to) throws IOException,
			FtpServerException {
		sendCommand("RNFR " + from);
		switch (getResponseCode()) {
		case 350:
			// RNTO is sent only after RNFR returns 350.
			sendCommand("RNTO " + to);
			switch (getResponseCode()) {
			case 250:
				break;
			default:
				throw new FtpServerException(getResponse());
			}
			break;
		default:
			throw new FtpServerException(getResponse());
		}
	}

	/**
	 * 転送アボート.
	 * 
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void abort() throws IOException, FtpServerException {
		sendCommand("ABOR ");
		switch (getResponseCode()) {
		// 225 and 226 both count as success.
		case 225:
		case 226:
			break;
		default:
			throw new FtpServerException(getResponse());
		}
	}

	/**
	 * ファイル削除.
	 * 
	 * @param file
	 *            削除ファイル名
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void delete(String file) throws IOException, FtpServerException {
		sendCommand("DELE " + file);
		switch (getResponseCode()) {
		case 250:
			break;
		default:
			throw new FtpServerException(getResponse());
		}
	}

	/**
	 * ディレクトリ作成.
	 * 
	 * @param dir
	 *            作成ディレクトリ名
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void mkdir(String dir) throws IOException, FtpServerException {
		sendCommand("MKD " + dir);
		switch (getResponseCode()) {
		case 257:
			break;
		default:
			throw new FtpServerException(getResponse());
		}
	}

	/**
	 * ディレクトリ削除.
	 * 
	 * @param dir
	 *            削除ディレクトリ名
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void rmdir(String dir) throws IOException, FtpServerException {
		sendCommand("RMD " + dir);
		switch (getResponseCode()) {
		case 250:
			break;
		default:
			throw new FtpServerException(getResponse());
		}
	}

	/**
	 * SITEコマンド送信
	 * 
	 * @return 応答メッセージ
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public String site() throws IOException, FtpServerException {
		sendCommand("SITE");
		switch (getResponseCode()) {
		case 200:
		case 202:
			return getMessage();
		default:
			throw new FtpServerException(getResponse());
		}
	}

	/**
	 * NOOPコマンド送信
	 * 
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void noop() throws IOException, FtpServerException {
		sendCommand("NOOP");
		switch (getResponseCode()) {
		case 200:
			break;
		default:
			throw new FtpServerException(getResponse());
		}
	}

	/**
	 * OS名取得
	 * 
	 * @return OS名
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public String system() throws IOException, FtpServerException {
		sendCommand("SYST");
		switch (getResponseCode()) {
		case 215:
			return getMessage();
		default:
			throw new FtpServerException(getResponse());
		}
	}

	/**
	 * 接続状況取得
	 * 
	 * @return 応答メッセージ
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public String stat() throws IOException, FtpServerException {
		sendCommand("STAT");
		switch (getResponseCode()) {
		case 211:
		case 212:
		case 213:
			return getMessage();
		default:
			throw new FtpServerException(getResponse());
		}
	}

	/**
	 * 転送タイプ設定
	 * 
	 * @param mode
	 *            転送タイプ
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void type(TransferMode mode) throws IOException, FtpServerException {
		String type;
		switch (mode) {
		case ASCII:
			type = "A";
			break;
		case BINARY:
			type = "I";
			break;
		default:
			throw new IllegalArgumentException();
		}
		sendCommand("TYPE " + type);
		switch (getResponseCode()) {
		case 200:
			break;
		default:
			throw new FtpServerException(getResponse());
		}
	}

	/**
	 * カレントディレクトリ変更.
	 * 
	 * @param dir
	 *            変更ディレクトリ名
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void cd(String dir) throws IOException, FtpServerException {
		sendCommand("CWD " + dir);
		switch (getResponseCode()) {
		case 250:
			break;
		default:
			throw new FtpServerException(getResponse());
		}
	}

	/**
	 * カレントディレクトリの親に移動.
	 * 
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void cdup() throws IOException, FtpServerException {
		sendCommand("CDUP");
		// RFC 959 gives CDUP the replies of CWD, so 250 counts as success too.
		switch (getResponseCode()) {
		case 200:
		case 250:
			break;
		default:
			throw new FtpServerException(getResponse());
		}
	}

	/**
	 * カレントディレクトリ取得.
	 * 
	 * @return カレントディレクトリ名
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public String pwd() throws IOException, FtpServerException {
		sendCommand("PWD");
		switch (getResponseCode()) {
		case 257:
			// Null when the 257 reply holds no quoted name.
			return getDirectoryName();
		default:
			throw new FtpServerException(getResponse());
		}
	}

	/**
	 * ヘルプ取得.
	 * 
	 * @return 応答
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public String help() throws IOException, FtpServerException {
		sendCommand("HELP");
		switch (getResponseCode()) {
		case 211:
		case 214:
			break;
		default:
			throw new FtpServerException(getResponse());
		}
		// Returns the full reply with codes and newlines. site, system and stat instead strip the
		// first code through getMessage.
		return getResponse();
	}

	/**
	 * 切断.
	 * 
	 * @throws IOException
	 *             IOエラーが発生した場合
	 * @throws FtpServerException
	 *             サーバーからエラーを受信した場合
	 */
	public void close() throws IOException, FtpServerException {
		sendCommand("QUIT");
		// The control socket is closed only on 221. Any other reply throws and leaves it open.
		switch (getResponseCode()) {
		case 221:
			cmdSock.close();
			break;
		default:
			throw new FtpServerException(getResponse());
		}
	}
}
