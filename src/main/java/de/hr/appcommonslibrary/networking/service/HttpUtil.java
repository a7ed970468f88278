package de.hr.appcommonslibrary.networking.service;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Opens HTTP connections with the timeouts every request of the app uses.
 */
public class HttpUtil {

private static final int TIMEOUT_MILLIS = 15000;
private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

/**
 * Reads a loaded body into what the caller needs.
 */
public interface BodyReader<T> {
	T read (byte[] body) throws Exception;
}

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

/**
 * Loads the body of a GET request and reads it off the main thread, then hands the result, or null
 * when loading or reading failed, to onResult on the main thread.
 */
public static <T> void getAsync (String url, BodyReader<T> reader, Consumer<T> onResult) {
	EXECUTOR.execute(() -> {
		T result = null;
		try {
			result = reader.read(get(url));
		} catch (Exception e) {
			e.printStackTrace();
		}
		T loaded = result;
		MAIN_HANDLER.post(() -> onResult.accept(loaded));
	});
}

}
