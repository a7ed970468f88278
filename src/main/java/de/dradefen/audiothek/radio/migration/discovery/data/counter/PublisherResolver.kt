/*
 * Finds the publisher that a station name belongs to by reading the bundled publishers file on
 * each call and matching the name against every publisher's station list.
 */
package de.dradefen.audiothek.radio.migration.discovery.data.counter

import android.content.Context
import org.json.JSONArray

/**
 * Maps station names to their publisher, from the bundled data file assets/migration/publishers.json.
 */
class PublisherResolver(private val context: Context) {

    data class Publisher(val publisherId: String, val stationNames: List<String>)

    fun getPublisherForStationName(stationName: String): Publisher? {
        /**
         * Only the given name is trimmed, and case is ignored, so " hr3 " matches a listed "HR3".
         * The first publisher that lists the name wins.
         */
        return loadPublishers().firstOrNull { publisher ->
            publisher.stationNames.any { it.equals(stationName.trim(), ignoreCase = true) }
        }
    }

    private fun loadPublishers(): List<Publisher> {
        val json = context.assets.open(PUBLISHERS_FILE).bufferedReader().use { it.readText() }
        val publishers = JSONArray(json)
        // Each element needs an "id" string and a "stationNames" array, because org.json's
        // getString and getJSONArray throw a JSONException when either is missing.
        return List(publishers.length()) { index ->
            val publisher = publishers.getJSONObject(index)
            val stationNames = publisher.getJSONArray("stationNames")
            Publisher(
                publisherId = publisher.getString("id"),
                stationNames = List(stationNames.length()) { stationNames.getString(it) }
            )
        }
    }

    companion object {
        private const val PUBLISHERS_FILE = "migration/publishers.json"
    }
}
