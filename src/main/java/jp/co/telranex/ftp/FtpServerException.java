/*
 * Reports an FTP reply as an exception: the first three characters become the reply code returned
 * by getResponse, or -1 if they are not a number, and the text from the fifth character on becomes
 * the message.
 */
package jp.co.telranex.ftp;

public class FtpServerException extends Exception {
    private static final long serialVersionUID = 1L;

    // レスポンスコード
    int nResponse = -1;

    /**
     * コンストラクタ
     */
    public FtpServerException() {
    }

    /**
     * コンストラクタ
     *
     * @param msg
     *            FTPレスポンス
     */
    public FtpServerException(String msg) {
        super(msg.substring(4));
        try {
            nResponse = Integer.valueOf(msg.substring(0, 3));
        } catch (Exception e) {
        }
    }

    public int getResponse() {
        return nResponse;
    }
}
