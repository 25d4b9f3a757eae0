/*
 * Compresses everything readable from an input stream into an in-memory GZIP byte array, reading
 * 32768 bytes at a time; the input stream itself is left open.
 */
package com.welravo.instavoice.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

	private static String charsetName = "UTF-8";

	private static int bufferSize = 32768;

	public static byte[] gzipCompress(InputStream is) throws IOException {
			GZIPOutputStream gos = null;
			byte[] compressed = null;

			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream(is.available());
				gos = new GZIPOutputStream(bos);

				byte[] data = new byte[bufferSize];
				int    rb = 0;
				while ((rb = is.read(data, 0, data.length)) > 0) {
					gos.write(data, 0, rb);
				}

				// finish writes the GZIP trailer, so it must come before toByteArray; exceptions
				// other than IOException are only printed, and the method then returns null.
				gos.finish();
				compressed = bos.toByteArray();
      } catch (IOException e) {
				throw e;
      } catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (gos != null) {
          gos.close();
        }
      }

		return compressed;
	}
}
