/*
 * Reads an input stream line by line into one string, adding a newline after each line, and closes
 * the stream in a finally block. The reader uses the platform default charset. A read failure is
 * swallowed, and the method returns whatever text was read before it.
 */
package es.melvono.lorlavan.mPOS.movil.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class InputStreamManager {

	public static String getFromInpuntStream(InputStream is) {
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append('\n');
			}
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}
}
