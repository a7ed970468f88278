package de.dradefen.audiothek.radio.migration.discovery.data.app

import org.json.JSONArray
import org.json.JSONObject

/**
 * Represents app migration data, including app name, ID, and a list of publisher IDs.
 *
 * @property appName The name of the app.
 * @property appId The unique identifier of the app.
 * @property publisherIds The list of publisher IDs associated with the app.
 */
data class AppMigrationData(
    val appName: String,
    val appId: String,
    val publisherIds: List<String>
) {

    /**
     * Converts the AppMigrationData object to a JSON object.
     *
     * @return A JSON object representing the AppMigrationData.
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put(APP_NAME_PROP, appName)
            put(APP_ID_PROP, appId)
            // Publisher IDs are always written as a JSON array.
            put(PUBLISHER_IDS_PROP, JSONArray().apply { publisherIds.forEach { put(it) } })
        }
    }

    companion object {
        private const val APP_NAME_PROP = "name"
        private const val APP_ID_PROP = "id"
        private const val PUBLISHER_IDS_PROP = "publisherIds"

        /**
         * Creates an AppMigrationData object from a JSON string.
         *
         * @param jsonText The JSON string to parse.
         * @return An AppMigrationData object created from the JSON string, or null if parsing fails.
         */
        fun fromJson(jsonText: String): AppMigrationData? {
            return try {
                val json = JSONObject(jsonText)
                // getString throws if "id" or "name" is missing; the catch below turns that into a
                // null result.
                val appId = json.getString(APP_ID_PROP)
                val appName = json.getString(APP_NAME_PROP)
                val rawPublisherIdsData = json.opt(PUBLISHER_IDS_PROP)
                // Accepts a JSON array, or a string such as "[a, b]" that is unwrapped, split on
                // commas and trimmed to ["a", "b"]. A missing key or any other type gives an empty
                // list.
                val publisherIds = when (rawPublisherIdsData) {
                    is JSONArray -> List(rawPublisherIdsData.length()) { rawPublisherIdsData.getString(it) }
                    is String -> rawPublisherIdsData.removeSurrounding("[", "]").split(",").map { it.trim() }
                    else -> listOf()
                }
                AppMigrationData(appName = appName, appId = appId, publisherIds = publisherIds)
            } catch (e: Exception) {
                // Any parse failure is printed and reported as null, never thrown.
                e.printStackTrace()
                null
            }
        }
    }
}
