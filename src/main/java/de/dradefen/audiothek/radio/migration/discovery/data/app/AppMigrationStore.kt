package de.dradefen.audiothek.radio.migration.discovery.data.app

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

/**
 * Handles the storage and retrieval of AppMigrationData using SharedPreferences.
 *
 * @param context The application context.
 */
class AppMigrationStore(context: Context) {
    companion object {
        private const val DATA_KEY = "AppMigrationData"
        private const val SHARED_PREFS_NAME = "AppMigrationPreferences"
    }

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(
        SHARED_PREFS_NAME, Context.MODE_PRIVATE
    )
    private var appData: AppMigrationData? = null

    /**
     * Loads the saved data so toJson reflects data stored in earlier launches.
     */
    init {
        loadAppMigrationData()
    }

    /**
     * Updates the AppMigrationData and saves it to SharedPreferences.
     *
     * @param migrationData The new AppMigrationData to be stored.
     */
    fun updateAppData(migrationData: AppMigrationData?) {
        // Clearing first matters because saveAppMigrationData writes nothing for null, so a null
        // argument leaves no stored entry.
        this.clearAppMigrationData()
        this.appData = migrationData
        this.saveAppMigrationData()
    }

    /**
     * Returns the AppMigrationData as a JSON object.
     *
     * @return A JSON representation of the AppMigrationData.
     */
    fun toJson(): JSONObject? {
        return this.appData?.toJson()
    }

    private fun saveAppMigrationData() {
        this.appData?.let {
            val data = it.toJson()
            // apply() writes in the background; the in-memory appData is already current.
            sharedPreferences.edit().putString(DATA_KEY, data.toString()).apply()
        }
    }

    private fun loadAppMigrationData() {
        // With nothing saved, appData stays null.
        val jsonString = sharedPreferences.getString(DATA_KEY, null) ?: return
        try {
            // A corrupt entry yields null here, leaving appData empty.
            this.appData = AppMigrationData.fromJson(jsonString)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun clearAppMigrationData() {
        sharedPreferences.edit().remove(DATA_KEY).apply()
        this.appData = null
    }
}
