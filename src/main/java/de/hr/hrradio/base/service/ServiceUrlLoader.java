package de.hr.hrradio.base.service;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.function.Consumer;

import de.hr.appcommonslibrary.networking.service.HttpUtil;
import de.hr.appcommonslibrary.networking.view.DataLoadingManager;
import de.hr.hrradio.R;

/**
 * Loads the service configuration, which holds the URLs of every other request, off the main
 * thread and keeps the last one loaded in URL_CONFIG.
 */
public class ServiceUrlLoader {

    public static ServiceUrlConfig URL_CONFIG;

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private static ServiceUrlLoader instance;

    public static synchronized ServiceUrlLoader getInstance() {
        if (instance == null) {
            instance = new ServiceUrlLoader();
        }
        return instance;
    }

    /**
     * The manager, if any, shows progress while loading and its error when loading failed. On
     * success URL_CONFIG is set and onLoaded, if any, runs on the main thread.
     */
    public void loadServiceUrls(Activity activity, @Nullable Runnable onLoaded, @Nullable DataLoadingManager dataLoadingManager) {
        String url = activity.getString(R.string.service_url_config);
        if (dataLoadingManager != null) {
            dataLoadingManager.showProgress();
        }
        loadJson(url, ServiceUrlConfig.class, config -> {
            if (config == null) {
                if (dataLoadingManager != null) {
                    dataLoadingManager.showError();
                }
                return;
            }
            URL_CONFIG = config;
            if (dataLoadingManager != null) {
                dataLoadingManager.showContent();
            }
            if (onLoaded != null) {
                onLoaded.run();
            }
        });
    }

    /**
     * Reads the JSON at the URL into the type off the main thread, then hands the result, or null
     * when loading failed, to onResult on the main thread.
     */
    public static <T> void loadJson(String url, Class<T> type, Consumer<T> onResult) {
        HttpUtil.getAsync(url, body -> OBJECT_MAPPER.readValue(body, type), onResult);
    }
}
