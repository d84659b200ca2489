/*
 * Turns one line of a Unix-style directory listing into a file record, and can map the record's
 * type back to its listing letter. parseLine splits the line into tokens and reads them by
 * position. The first token gives the type and the permission string, tokens four and five give
 * owner and group, token six gives the size, and the last token gives the name. The date field is
 * only set through setDate.
 */
package jp.co.telranex.ftp;

import java.util.StringTokenizer;

public class FtpFile {
    public enum Type {
        FIFO,
        CHAR,
        DIR,
        BLOCK,
        REG,
        LINK,
        SOCK,
        DOOR,
        UNKNOWN
    }

    Type type = Type.UNKNOWN;
    String perm;
    String owner;
    String group;

    /**
     * Stays 0 unless parseLine finds a non-negative numeric size or setSize is called.
     */
    long lSize;
    String date;
    String name;

    /**
     * コンストラクタ.
     */
    public FtpFile() {
    }

    /**
     * コンストラクタ.
     *
     * @param line
     *            LIST情報
     */
    public FtpFile(String line) {
        parseLine(line);
    }

    /**
     * LIST情報を解析する.
     *
     * @param line
     *            LIST情報
     */
    public void parseLine(String line) {
        // Runs of spaces and tabs count as one separator, so column widths do not matter;
        // "drwxr-xr-x 2 ftp ftp 4096 Jan 1 10:00 pub" yields nine tokens.
        StringTokenizer tok = new StringTokenizer(line, " \t");
        int nNum = tok.countTokens();
        if (nNum <= 0) {
            throw new IllegalArgumentException("token not found");
        }
        String buf[] = new String[nNum];
        int i = 0;
        while (tok.hasMoreTokens()) {
            buf[i] = tok.nextToken();
            i++;
        }
        // The first character of the mode token selects the type; any other character leaves the
        // type as UNKNOWN.
        switch (buf[0].charAt(0)) {
        case 'p':
            setType(Type.FIFO);
            break; // FIFO
        case 'c':
            setType(Type.CHAR);
            break; // character device
        case 'd':
            setType(Type.DIR);
            break; // directory
        case 'b':
            setType(Type.BLOCK);
            break; // block device
        case '-':
            setType(Type.REG);
            break; // regular file
        case 'l':
            setType(Type.LINK);
            break; // symbolic link
        case 's':
            setType(Type.SOCK);
            break; // socket
        case 'D':
            setType(Type.DOOR);
            break; // Solaris Door
        default:
            break;
        }
        // For "drwxr-xr-x" this stores "rwxr-xr-x".
        setPermission(buf[0].substring(1));
        // Token index 1, the link count, is not read; a line with fewer than four tokens throws
        // ArrayIndexOutOfBoundsException here.
        setOwner(buf[2]);
        setGroup(buf[3]);
        // A non-numeric or negative fifth token leaves the size unchanged.
        long lSize = -1;
        try {
            lSize = Long.valueOf(buf[4]);
        } catch (Exception e) {
        }
        if (lSize >= 0) {
            setSize(lSize);
        }
        // In the example line the name is "pub"; the date tokens before it are not stored.
        setName(buf[nNum - 1]);
    }

    /**
     * 情報表示用タイプ文字列を取得する.
     *
     * @return タイプ文字
     */
    public char getTypeChar() {
        // Uses the same letters as the switch in parseLine, so a parsed line maps back to its mode
        // letter; UNKNOWN gives '?'.
        char cRet;
        switch (type) {
        case FIFO:
            cRet = 'p';
            break;
        case CHAR:
            cRet = 'c';
            break;
        case DIR:
            cRet = 'd';
            break;
        case BLOCK:
            cRet = 'b';
            break;
        case REG:
            cRet = '-';
            break;
        case LINK:
            cRet = 'l';
            break;
        case SOCK:
            cRet = 's';
            break;
        case DOOR:
            cRet = 'D';
            break;
        default:
            cRet = '?';
            break;
        }
        return cRet;
    }

    /**
     * 名前設定.
     *
     * @param name
     *            ファイル名
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 名前取得.
     *
     * @return ファイル名
     */
    public String getName() {
        return name;
    }

    public void setPermission(String perm) {
        this.perm = perm;
    }

    public String getPermission() {
        return perm;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwner() {
        return owner;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setSize(long size) {
        lSize = size;
    }

    public long getSize() {
        return lSize;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
