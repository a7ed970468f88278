package de.hr.appcommonslibrary.networking.service;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens HTTP connections with the timeouts every request of the app uses.
 */
public class HttpUtil {

private static final int TIMEOUT_MILLIS = 15000;

public static HttpURLConnection createHttpURLConnection (String url, String method) throws IOException {
	HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
	connection.setRequestMethod(method);
	connection.setConnectTimeout(TIMEOUT_MILLIS);
	connection.setReadTimeout(TIMEOUT_MILLIS);
	return connection;
}

/**
 * The body of a GET request; an answer other than 200 throws an HttpException.
 */
public static byte[] get (String url) throws IOException {
	HttpURLConnection connection = createHttpURLConnection(url, "GET");
	try {
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new HttpException("HTTP error", connection.getResponseCode());
		}
		try (InputStream inputStream = connection.getInputStream()) {
			return inputStream.readAllBytes();
		}
	} finally {
		connection.disconnect();
	}
}

}
