package jp.co.telranex.ftp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * In-process Apache FtpServer on 127.0.0.1 with one user, alice/secret, whose home is a folder.
 */
public class TestFtpServer {

	final FtpServer server;
	final Listener listener;

	/**
	 * port 0 は空いている任意のポート。
	 */
	public TestFtpServer(File home, File users, int port) throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(port);
		// The listener is kept so getPort can report the port actually bound, which differs from
		// the one requested when 0 is passed.
		listener = lf.createListener();
		factory.addListener("default", listener);
		PropertiesUserManagerFactory umf = new PropertiesUserManagerFactory();
		// Users are saved to this properties file; each shown test passes a new, empty one.
		umf.setFile(users);
		factory.setUserManager(umf.createUserManager());
		BaseUser user = new BaseUser();
		user.setName("alice");
		user.setPassword("secret");
		user.setHomeDirectory(home.getAbsolutePath());
		// WritePermission lets the account store, append, rename, delete and make or remove
		// directories, as the client tests do.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		server = factory.createServer();
		server.start();
	}

	public int getPort() {
		return listener.getPort();
	}

	public void stop() {
		server.stop();
	}

	public static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
