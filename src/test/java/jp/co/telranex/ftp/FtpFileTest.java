/*
 * Checks how FtpFile parses one ls-style line: the type letter, fields split on spaces or tabs, a
 * size that is not a number, and a line too short to parse.
 */
package jp.co.telranex.ftp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rules of FtpFile.parseLine.
 */
public class FtpFileTest {

	@Test
	public void typeLettersRoundTrip() {
		for (char c : "pcdb-lsD".toCharArray()) {
			assertEquals(c, new FtpFile(c + "rw-r--r-- 1 own grp 12 Jan 1 00:00 f").getTypeChar());
		}
		FtpFile f = new FtpFile("xrw-r--r-- 1 own grp 12 Jan 1 00:00 f");
		assertEquals(FtpFile.Type.UNKNOWN, f.getType());
		assertEquals('?', f.getTypeChar());
	}

	@Test
	public void fields() {
		FtpFile f = new FtpFile("-rw-r--r--\t1 own grp 12 Jan 1 00:00 my file");
		assertEquals("rw-r--r--", f.getPermission());
		assertEquals("own", f.getOwner());
		assertEquals("grp", f.getGroup());
		assertEquals(12, f.getSize());
		// Only the last field becomes the name, so "my file" yields "file".
		assertEquals("file", f.getName());
	}

	@Test
	public void nonNumericSizeLeavesZero() {
		assertEquals(0, new FtpFile("-rw-r--r-- 1 own grp big Jan 1 f").getSize());
	}

	@Test(expected = ArrayIndexOutOfBoundsException.class)
	public void fewerThanFourFieldsThrows() {
		new FtpFile("-rw-r--r-- 1 own");
	}
}
