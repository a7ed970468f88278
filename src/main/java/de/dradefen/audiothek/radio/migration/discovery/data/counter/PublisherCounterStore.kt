/*
 * Stores publisher counts in private SharedPreferences as a single JSON string. The constructor
 * loads any saved data. Each mutating call changes the in-memory PublisherCounterData and then
 * rewrites the whole set with apply(). The station-name variants first look up the publisher and
 * silently do nothing when none is found.
 */
package de.dradefen.audiothek.radio.migration.discovery.data.counter

import android.content.Context
import android.content.SharedPreferences

import org.json.JSONArray

class PublisherCounterStore(private val context: Context) {

    private var counterData: PublisherCounterData
    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE)

    init {
        // The property is given an empty default first, so it always holds a value even when
        // nothing is stored or the load fails.
        counterData = PublisherCounterData()
        loadCounterData()
    }

    fun incrementPublisherByStationName(stationName: String, by: Int = 1) {
        // A new resolver is built on every call.
        val resolver = PublisherResolver(context = context)
        resolver.getPublisherForStationName(stationName)?.let {
            incrementPublisherById(it.publisherId, by)
        }
    }

    fun setFixCounterByStationName(stationName: String, to: Int = 1) {
        val resolver = PublisherResolver(context = context)
        resolver.getPublisherForStationName(stationName)?.let {
            setFixCounterPublisherById(it.publisherId, to)
        }
    }

    fun incrementPublisherById(publisherId: String, by: Int = 1) {
        counterData.incrementPublisherCount(publisherId, by)
        saveCounterData()
    }

    fun setFixCounterPublisherById(publisherId: String, to: Int = 1) {
        counterData.setFixCounter(publisherId, to)
        saveCounterData()
    }

    fun reset() {
        counterData.reset()
        saveCounterData()
    }

    /**
     * Builds a fresh array from the current in-memory counts and does not read preferences.
     */
    fun toJson(): JSONArray {
        return counterData.toJson()
    }

    private fun saveCounterData() {
        val jsonArray = counterData.toJson()
        // apply() updates the preferences in memory at once and writes to disk in the background
        // without reporting failure.
        sharedPreferences.edit().putString(DATA_KEY, jsonArray.toString()).apply()
    }

    private fun loadCounterData() {
        // Returns null on first use, which leaves the empty default in place.
        val jsonString = sharedPreferences.getString(DATA_KEY, null)
        if (jsonString != null) {
            try {
                // Unparseable stored text falls back to empty counts. The bad string stays in
                // preferences until the next save replaces it.
                counterData = PublisherCounterData.fromJson(jsonString) ?: PublisherCounterData()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private const val SHARED_PREFS_NAME = "PublisherCounterPreferences"
        private const val DATA_KEY = "PublisherCounterPrefs"
    }
}
