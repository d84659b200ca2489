package jp.co.telranex.util.daemon;

import java.io.File;

import jp.co.telranex.ftp.service.FtpService;
import jp.co.telranex.util.config.XmlConfiguration;

/**
 * Stand-in for the maker's daemon: reads the settings file named on the command line, creates
 * FtpService, names it after the file, initialises and starts it, then prints it with its status.
 */
public class ServiceMain {

	public static void main(String[] args) throws Exception {
		File file = new File(args[0]);
		FtpService service = new FtpService();
		service.setName(file.getName());
		service.init(new XmlConfiguration(file));
		service.start();
		System.out.println(service);
	}
}
