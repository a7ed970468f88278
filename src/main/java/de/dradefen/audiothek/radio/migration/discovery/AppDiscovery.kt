/*
 * Keeps one shared instance that records which app's migration data applies and tallies publisher
 * counts, then merges both into a JSON string. The init methods resolve an AppMigrationData and
 * hand it to a store that persists it; the counter methods forward to a publisher counter store;
 * transformToProviderJson reads both stores.
 */
package de.dradefen.audiothek.radio.migration.discovery

import android.content.Context
import de.dradefen.audiothek.radio.migration.discovery.data.MigrationTransformer
import de.dradefen.audiothek.radio.migration.discovery.data.app.AppMigrationResolver
import de.dradefen.audiothek.radio.migration.discovery.data.app.AppMigrationStore
import de.dradefen.audiothek.radio.migration.discovery.data.counter.PublisherCounterStore

/**
 * Main class for app migration handling. It facilitates the initialization of app migration data,
 * publisher counters, and the transformation of data to JSON format. Implements the singleton pattern.
 */
class AppDiscovery private constructor(private val context: Context) {
    companion object {
        @Volatile
        private var instance: AppDiscovery? = null

        fun get(context: Context): AppDiscovery {
            return instance ?: synchronized(this) {
                // Double-checked locking: the volatile field is rechecked inside the lock so only
                // one instance is built; it keeps the application context, not the caller's.
                instance ?: AppDiscovery(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * Created on first use without locking; its constructor loads any data already saved in
     * SharedPreferences.
     */
    private val migration: AppMigrationStore by lazy(LazyThreadSafetyMode.NONE) { AppMigrationStore(context) }
    private val counter: PublisherCounterStore by lazy(LazyThreadSafetyMode.NONE) { PublisherCounterStore(context) }

    fun initAppByName(appName: String) {
        val migrationData = AppMigrationResolver(context).getAppByName(appName)
        // A null result clears previously saved data, because the store removes its key first and
        // saves nothing for null.
        this.migration.updateAppData(migrationData)
    }

    fun initAppById(appId: String) {
        val migrationData = AppMigrationResolver(context).getAppById(appId)
        this.migration.updateAppData(migrationData)
    }

    fun incrementPublisherById(publisherId: String, by: Int = 1) {
        this.counter.incrementPublisherById(publisherId, by)
    }

    fun incrementPublisherByStationName(stationName: String, by: Int = 1) {
        this.counter.incrementPublisherByStationName(stationName, by)
    }

    fun setFixCountPublisherByStationName(stationName: String, to: Int) {
        this.counter.setFixCounterByStationName(stationName, to)
    }

    fun setFixCountPublisherBySId(publisherId: String, to: Int) {
        this.counter.setFixCounterPublisherById(publisherId, to)
    }

    fun resetPublisherCounter() {
        this.counter.reset()
    }

    fun transformToProviderJson(): String {
        // A new transformer each call, so the JSON reflects both stores' current state.
        return MigrationTransformer(migration, counter).toJson()
    }
}
