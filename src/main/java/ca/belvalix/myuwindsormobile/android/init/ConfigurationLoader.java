/*
 * Reads a JSON configuration from the given stream into one string. If the stream reports no
 * available bytes, it reads the bundled default_config.json asset instead. On an I/O error it logs
 * the error and returns null.
 */
package ca.belvalix.myuwindsormobile.android.init;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ConfigurationLoader {

	private static final String LOG_TAG = "ConfigurationLoader";

	public static String getConfigurationString(Context c,
			InputStream configurationStream) {
		BufferedReader reader = null;
		String json = null;

		try {

			// A zero from available() is treated as an empty stream, and that stream is closed
			// before the asset stream replaces it.
			if (configurationStream.available() == 0) {
				// empty configuration stream, load default configuration instead
				configurationStream.close();
				configurationStream = c.getAssets().open(
						"default_config.json");
			}

			reader = new BufferedReader(new InputStreamReader(
					configurationStream));
			StringBuffer jsonbuf = new StringBuffer();
			// readLine strips line terminators, so the lines are joined with no separator and the
			// JSON ends up on a single line.
			while (reader.ready()) {
				jsonbuf.append(reader.readLine());
			}
			json = jsonbuf.toString();
			return json;

		} catch (IOException e) {
			Log.e(LOG_TAG, "Error reading JSON config from assets file.");
			e.printStackTrace();
			return null;
		} finally {
			// clean up
			try {
				reader.close();
			} catch (Exception ex) {
			}

			try {
				configurationStream.close();
			} catch (Exception ex) {
			}
		}
	}

}
