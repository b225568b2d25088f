/*
 * Static helpers for the stores: the base directory from a system property, three-digit file
 * numbering, reading whole files, finding the highest-numbered file in a folder, and building a
 * request's public URL. The numbering helpers pair up: formatNumber builds names like 007, and the
 * directory scans parse them back by dropping the last four characters.
 */
package at.gv.egiz.strafregister.not.store.config;

import asit.not.NotificationException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

public class Utils {

	public static String getPublicURL(HttpServletRequest req) {
		StringBuffer url = new StringBuffer();
		url.append(req.getScheme());
		url.append("://");
		url.append(req.getServerName());
		url.append(":");
		url.append(req.getServerPort());
		url.append(req.getContextPath());
		return url.toString();
	}

	public static String getBaseDirectory() throws NotificationException {
		String baseDir = System.getProperty("egiz.bescheide.configuration");
		if (baseDir == null)
			throw new NotificationException("[ Bescheide ] Basisdateiwert wurde nicht angegeben.");
		return baseDir;
	}
	
	/**
	 * Pads to at least three digits: 7 gives "007", 42 gives "042", 1234 gives "1234". Negative
	 * numbers take the first branch, so -1 gives "00-1".
	 */
	public static String formatNumber(long number) {
		if ( number < 10 )
			return "00"+number;
		if ( number < 100 )
			return "0"+number;
		return String.valueOf(number);
	}
	
	public static byte[] readFileContent(File file) throws IOException {
		InputStream is = new FileInputStream(file);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		int cnt = -1;
		// The loop stops when read returns -1 at end of file. The buffer is never empty, so read
		// does not return 0.
		while ( (cnt = is.read(buffer)) > 0 ) 
			bos.write(buffer, 0, cnt);
		is.close();
		bos.close();
		return bos.toByteArray();
	}

	
	/**
	 * Strips the last four characters as the extension and parses the rest as an int. Names of
	 * four characters or fewer, or names that do not parse, are skipped. For example, 001.xml,
	 * 012.xml and notes.txt give 012.xml. On a tie, such as 12.xml and 012.xml, the file listed
	 * first wins. Returns null if dir is not a readable directory or nothing parses.
	 */
	public static File getHighestNumberInDirectory(File dir) {
		File[] files = dir.listFiles();
		if ( files == null ) return null;
		int maxNumber = -1;
		File retFileName = null;
		for ( int i = 0; i < files.length; i++ ) {
			File file = files[i];
			if ( file.getName().length() > 4 ) {
				String name = file.getName().substring(0, file.getName().length()-4);
				System.out.println("NAME: "+ name);
				try {
					int number = Integer.parseInt(name);
					if ( number > maxNumber ) {
						maxNumber = number;
						retFileName = file;
					}
				}
				catch (Exception e ) {
					
				}
			}
		}
		return retFileName;
	}
	
	/**
	 * Same scan as above, but it returns the number itself, and -1 when nothing matches.
	 */
	public static int getHighestInDirectory(File dir) {
		File[] files = dir.listFiles();
		if ( files == null ) return -1;
		int maxNumber = -1;
		for ( int i = 0; i < files.length; i++ ) {
			File file = files[i];
			if ( file.getName().length() > 4 ) {
				String name = file.getName().substring(0, file.getName().length()-4);
				System.out.println("NAME: "+ name);
				try {
					int number = Integer.parseInt(name);
					if ( number > maxNumber ) {
						maxNumber = number;
					}
				}
				catch (Exception e ) {
					
				}
			}
		}
		return maxNumber;
	}
	/**
	 * Manual check that prints the file chosen from a fixed local folder.
	 */
	public static void main(String[] args) {
		System.out.println("HIGHEST NUMBER: "+Utils.getHighestNumberInDirectory(new File("c:/temp/test")));
	}
}
