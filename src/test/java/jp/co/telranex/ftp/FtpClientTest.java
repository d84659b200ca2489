/*
 * Exercises FtpClient end to end against a TestFtpServer whose home folder is seeded fresh for
 * each test, and checks results both through the client's replies and by reading the server's
 * files directly. setUp builds the folder and the server and points a client at the server's port.
 * tearDown stops the server, so a test may leave its connection open. The data tests run their
 * body twice, active then passive, reconnecting each time. One test instead talks to a
 * hand-written socket peer to check how replies are grouped and how commands are framed.
 */
package jp.co.telranex.ftp;

import static jp.co.telranex.ftp.TestFtpServer.read;
import static jp.co.telranex.ftp.TestFtpServer.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs 1 to 9 against an in-process Apache FtpServer; the data jobs in active and passive mode.
 */
public class FtpClientTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	TestFtpServer server;
	File home;
	FtpClient ftp;

	@Before
	public void setUp() throws Exception {
		home = tmp.newFolder("home");
		// The seed files hold five bytes each, which the list test reads back as the size of
		// a.txt.
		write(new File(home, "a.txt"), "alpha");
		write(new File(home, "b.txt"), "bravo");
		new File(home, "sub").mkdir();
		// Port 0 lets the server take any free port; the client learns it through getPort on the
		// next lines, so no fixed port is needed.
		server = new TestFtpServer(home, tmp.newFile("users.properties"), 0);
		ftp = new FtpClient("127.0.0.1", "alice", "secret");
		ftp.setPort(server.getPort());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Wraps text as UTF-8 bytes for the put and append overloads that take a stream.
	 */
	static InputStream stream(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void loginAndAccount() throws Exception {
		// Here connect with host and port is followed by a separate login, while the other tests
		// call connect() alone, which, as refusedLoginThrows530 shows, already logs in with the
		// constructor's user.
		ftp.connect("127.0.0.1", server.getPort());
		ftp.login("alice", "secret");
		assertEquals(230, ftp.getResponseCode());
		ftp.account("acct");
		assertEquals("/", ftp.pwd());
	}

	@Test
	public void refusedLoginThrows530() throws Exception {
		// Only the password differs from setUp, so the 530 out of connect() comes from the login
		// step, not from opening the connection.
		ftp.setPassword("wrong");
		try {
			ftp.connect();
			fail("login accepted");
		} catch (FtpServerException e) {
			assertEquals(530, e.getResponse());
		}
	}

	@Test
	public void multiLineGreetingAndCrLf() throws Exception {
		// Backlog 1 on loopback only: the peer serves exactly one connection.
		final ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		Thread thr = new Thread() {
			@Override
			public void run() {
				try (Socket sock = peer.accept()) {
					sock.getOutputStream().write("220-hello\r\n220-welcome\r\n220 ready\r\n"
							.getBytes(StandardCharsets.US_ASCII));
					// Reads the client's next command byte by byte up to its first '\n', so
					// received holds exactly one command with its line ending.
					int c;
					while ((c = sock.getInputStream().read()) >= 0) {
						received.write(c);
						if (c == '\n')
							break;
					}
					// Answers that one command so noop gets a reply and the thread can end.
					sock.getOutputStream().write("200 ok\r\n".getBytes(StandardCharsets.US_ASCII));
				} catch (Exception e) {
				}
			}
		};
		thr.start();
		ftp.setTimeout(1);
		ftp.connect("127.0.0.1", peer.getLocalPort());
		// Continuation lines repeat the code with '-'; the reply ends at "220 ".
		assertEquals("220-hello\n220-welcome\n220 ready\n", ftp.getResponse());
		ftp.noop();
		// Joining before reading received ensures the thread's writes are complete and visible
		// here.
		thr.join();
		peer.close();
		// Shows the client ends commands with CR LF and sent nothing between the greeting and
		// NOOP.
		assertEquals("NOOP\r\n", received.toString("US-ASCII"));
	}

	@Test
	public void list() throws Exception {
		for (boolean passive : new boolean[] { false, true }) {
			ftp.setPassive(passive);
			ftp.connect();
			// TreeMap sorts by name, so the assertion does not depend on the order in which the
			// server lists entries.
			Map<String, FtpFile> files = new TreeMap<String, FtpFile>();
			for (FtpFile file : ftp.list()) {
				files.put(file.getName(), file);
			}
			assertEquals("[a.txt, b.txt, sub]", files.keySet().toString());
			// '-' is the type letter of a plain file, and 5 is the length of "alpha".
			assertEquals('-', files.get("a.txt").getTypeChar());
			assertEquals(5, files.get("a.txt").getSize());
			assertEquals(FtpFile.Type.DIR, files.get("sub").getType());
			ftp.disconnect();
		}
	}

	@Test
	public void get() throws Exception {
		for (boolean passive : new boolean[] { false, true }) {
			ftp.setPassive(passive);
			ftp.connect();
			// get(file) saves under the remote name, in the working directory (target/).
			ftp.get("a.txt");
			// a.txt lands in the process's working directory, not the temporary folder, hence the
			// delete after the loop.
			assertEquals("alpha", read(new File("a.txt")));
			// The local name carries the mode so the two passes write different files.
			File local = new File(tmp.getRoot(), "b-" + passive);
			ftp.get("b.txt", local.getPath());
			assertEquals("bravo", read(local));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ftp.get("a.txt", out);
			assertEquals("alpha", out.toString("UTF-8"));
			ftp.disconnect();
		}
		new File("a.txt").delete();
	}

	@Test
	public void put() throws Exception {
		for (boolean passive : new boolean[] { false, true }) {
			ftp.setPassive(passive);
			ftp.connect();
			// Names end in "a" or "p" per mode, so the passive pass never meets files the active
			// pass created.
			String suffix = passive ? "p" : "a";
			// put(file) reads the local file of the same name, in the working directory (target/).
			write(new File("c" + suffix), "charlie");
			ftp.put("c" + suffix);
			assertEquals("charlie", read(new File(home, "c" + suffix)));
			new File("c" + suffix).delete();
			File local = tmp.newFile("local" + suffix);
			write(local, "delta");
			ftp.put("d" + suffix, local.getPath());
			assertEquals("delta", read(new File(home, "d" + suffix)));
			// With false the stream is stored under the given name, as the read below confirms.
			ftp.put("e" + suffix, stream("echo"), false);
			assertEquals("echo", read(new File(home, "e" + suffix)));
			// STOU stores under a new name of the server's choosing, beside the existing one.
			int before = home.list().length;
			ftp.put("e" + suffix, local.getPath(), true);
			assertEquals(before + 1, home.list().length);
			assertEquals("echo", read(new File(home, "e" + suffix)));
			ftp.disconnect();
		}
	}

	@Test
	public void append() throws Exception {
		for (boolean passive : new boolean[] { false, true }) {
			ftp.setPassive(passive);
			ftp.connect();
			// The passes append "+false" then "+true", so the final "alpha+false+true" also proves
			// both appends went to the end of the file.
			ftp.append("a.txt", stream("+" + passive));
			ftp.disconnect();
		}
		assertEquals("alpha+false+true", read(new File(home, "a.txt")));
		File local = tmp.newFile("x");
		write(local, "X");
		// The loop ended with a disconnect, so a new connection is needed for the path overload.
		ftp.connect();
		ftp.append("b.txt", local.getPath());
		assertEquals("bravoX", read(new File(home, "b.txt")));
	}

	@Test
	public void renameAndDelete() throws Exception {
		ftp.connect();
		ftp.rename("a.txt", "z.txt");
		ftp.delete("b.txt");
		assertEquals("alpha", read(new File(home, "z.txt")));
		assertEquals(false, new File(home, "a.txt").exists());
		assertEquals(false, new File(home, "b.txt").exists());
		try {
			// Deleting a name that does not exist must raise FtpServerException carrying reply
			// code 450.
			ftp.delete("missing.txt");
			fail("deleted a missing file");
		} catch (FtpServerException e) {
			assertEquals(450, e.getResponse());
		}
	}

	@Test
	public void directories() throws Exception {
		ftp.connect();
		ftp.mkdir("newdir");
		assertTrue(new File(home, "newdir").isDirectory());
		// pwd reports paths relative to the user's home, which the server shows as "/".
		ftp.cd("newdir");
		assertEquals("/newdir", ftp.pwd());
		ftp.cdup();
		assertEquals("/", ftp.pwd());
		ftp.rmdir("newdir");
		assertEquals(false, new File(home, "newdir").exists());
	}

	@Test
	public void serverInformation() throws Exception {
		ftp.connect();
		assertTrue(ftp.system().startsWith("UNIX"));
		ftp.stat();
		// HELP answers in several lines, all read as one reply up to the closing "214 " line.
		String help = ftp.help();
		assertTrue(help, help.startsWith("214-") && help.contains("\n214 "));
		ftp.site();
		ftp.noop();
		ftp.type(FtpClient.TransferMode.ASCII);
		ftp.type(FtpClient.TransferMode.BINARY);
		// After ABOR with no transfer running, a NOOP answered with 200 shows the control
		// connection still works.
		ftp.abort();
		ftp.noop();
		assertEquals(200, ftp.getResponseCode());
	}

	@Test
	public void close() throws Exception {
		ftp.connect();
		// 221 is the reply a server gives when it closes the control connection; disconnect then
		// releases the client's side.
		ftp.close();
		assertEquals(221, ftp.getResponseCode());
		ftp.disconnect();
	}
}
