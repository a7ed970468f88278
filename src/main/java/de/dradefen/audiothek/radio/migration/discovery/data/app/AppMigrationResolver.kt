/*
 * Resolves a migratable app by name or by id by parsing the bundled apps file again on every
 * lookup and returning the first matching entry.
 */
package de.dradefen.audiothek.radio.migration.discovery.data.app

import android.content.Context
import org.json.JSONArray

/**
 * Looks up the apps that can be migrated in the bundled data file assets/migration/apps.json.
 */
class AppMigrationResolver(private val context: Context) {

    fun getAppByName(appName: String): AppMigrationData? {
        // Case is ignored, so "Radio" and "radio" find the same entry, and the earlier entry in
        // the file wins.
        return loadApps().firstOrNull { it.appName.equals(appName, ignoreCase = true) }
    }

    fun getAppById(appId: String): AppMigrationData? {
        return loadApps().firstOrNull { it.appId == appId }
    }

    private fun loadApps(): List<AppMigrationData> {
        val json = context.assets.open(APPS_FILE).bufferedReader().use { it.readText() }
        val apps = JSONArray(json)
        // Each element goes back to a JSON string for AppMigrationData.fromJson, and elements it
        // maps to null are dropped.
        return List(apps.length()) { apps.getJSONObject(it).toString() }
            .mapNotNull { AppMigrationData.fromJson(it) }
    }

    companion object {
        private const val APPS_FILE = "migration/apps.json"
    }
}
