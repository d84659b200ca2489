/*
 * Writes an XML settings file for each test, starts FtpService from it, and checks the status it
 * ends in together with the files in the server's home or in the local folder. A TestFtpServer on
 * port 21 serves the home folder, except in the timeout test, where a bare socket holds that port
 * and never replies. Every settings file names the same host, user, local folder and the files
 * a.txt and b.txt; each test adds its password, action and any extra keys. Status is read as soon
 * as start returns.
 */
package jp.co.telranex.ftp.service;

import static jp.co.telranex.ftp.TestFtpServer.read;
import static jp.co.telranex.ftp.TestFtpServer.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import jp.co.telranex.ftp.TestFtpServer;
import jp.co.telranex.util.config.XmlConfiguration;
import jp.co.telranex.util.daemon.IService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs 10 to 12: FtpService set up from an XML settings file as the daemon's main class does,
 * against FTP on 127.0.0.1:21.
 */
public class FtpServiceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File home;
	File local;
	TestFtpServer server;

	@Before
	public void setUp() throws Exception {
		home = tmp.newFolder("home");
		local = tmp.newFolder("local");
	}

	@After
	public void tearDown() {
		// Only tests that called startServer have a server to stop; the timeout test never starts
		// one.
		if (server != null) {
			server.stop();
		}
	}

	void startServer() throws Exception {
		server = new TestFtpServer(home, tmp.newFile("users.properties"), 21);
	}

	/**
	 * File.list gives no fixed order, so names are sorted before comparing with the expected
	 * array.
	 */
	static String[] sorted(File dir) {
		String[] names = dir.list();
		Arrays.sort(names);
		return names;
	}

	/**
	 * 設定ファイルを書き、ServiceMain と同じ手順でサービスを起動する。
	 */
	FtpService run(String settings) throws Exception {
		// TemporaryFolder.newFile fails if the name already exists, so run can be called only once
		// per test.
		File file = tmp.newFile("ftp.xml");
		// local is the folder put reads from and get saves into; the two file elements name the
		// transfers.
		write(file, "<service><host>127.0.0.1</host><user>alice</user><dir>" + local
				+ "</dir><file>a.txt</file><file>b.txt</file>" + settings + "</service>");
		FtpService service = new FtpService();
		service.setName(file.getName());
		service.init(new XmlConfiguration(file));
		service.start();
		return service;
	}

	@Test
	public void putUploadsUnderFinalNames() throws Exception {
		startServer();
		// The target folder for the remotedir setting is made here, on the server side.
		new File(home, "up").mkdir();
		write(new File(local, "a.txt"), "alpha");
		write(new File(local, "b.txt"), "bravo");
		FtpService service = run("<password>secret</password><action>put</action>"
				+ "<remotedir>up</remotedir><passive>true</passive>");
		// WAIT after start marks a run that ended without error; the later tests expect ERROR for
		// failed runs.
		assertEquals(IService.Status.WAIT, service.getStatus());
		// Exactly these two names in up means no other file was left behind there.
		assertArrayEquals(new String[] { "a.txt", "b.txt" }, sorted(new File(home, "up")));
		assertEquals("bravo", read(new File(home, "up/b.txt")));
	}

	@Test
	public void getDownloadsIntoDir() throws Exception {
		startServer();
		write(new File(home, "a.txt"), "alpha");
		write(new File(home, "b.txt"), "bravo");
		FtpService service = run("<password>secret</password><action>get</action>");
		assertEquals(IService.Status.WAIT, service.getStatus());
		assertArrayEquals(new String[] { "a.txt", "b.txt" }, sorted(local));
		assertEquals("alpha", read(new File(local, "a.txt")));
	}

	@Test
	public void failedLocalRenameEndsInError() throws Exception {
		startServer();
		write(new File(home, "a.txt"), "alpha");
		write(new File(home, "b.txt"), "bravo");
		// A non-empty directory takes the name b.txt in the local folder, so the downloaded b.txt
		// cannot take that name there, and the run is expected to end in ERROR.
		new File(local, "b.txt/x").mkdirs();
		FtpService service = run("<password>secret</password><action>get</action>");
		assertEquals(IService.Status.ERROR, service.getStatus());
	}

	@Test
	public void refusedLoginEndsInError() throws Exception {
		startServer();
		// The server refuses the wrong password; the service must record ERROR rather than throw
		// out of start, since run returns before the status is checked.
		FtpService service = run("<password>wrong</password><action>get</action>");
		assertEquals(IService.Status.ERROR, service.getStatus());
	}

	@Test
	public void startReturnsAfterTimeout() throws Exception {
		// A server that accepts and never answers: start returns after the timeout of 1 s, while the
		// transfer is still running.
		ServerSocket silent = new ServerSocket(21, 1, InetAddress.getByName("127.0.0.1"));
		try {
			FtpService service = run("<password>secret</password><action>get</action>"
					+ "<timeout>1</timeout>");
			assertEquals(IService.Status.RUN, service.getStatus());
		} finally {
			// Closing in finally frees port 21 for the next test even when the assertion fails.
			silent.close();
		}
	}
}
