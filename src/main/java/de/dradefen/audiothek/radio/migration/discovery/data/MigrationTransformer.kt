package de.dradefen.audiothek.radio.migration.discovery.data

import de.dradefen.audiothek.radio.migration.discovery.data.app.AppMigrationStore
import de.dradefen.audiothek.radio.migration.discovery.data.counter.PublisherCounterStore
import org.json.JSONObject

/**
 * Combines the stored app and the publisher counts into the JSON string handed to the provider.
 * Without a stored app the "app" key is left out.
 */
class MigrationTransformer(
    private val migration: AppMigrationStore,
    private val counter: PublisherCounterStore
) {
    fun toJson(): String {
        return JSONObject().apply {
            putOpt(APP_PROP, migration.toJson())
            put(PUBLISHERS_PROP, counter.toJson())
        }.toString()
    }

    companion object {
        private const val APP_PROP = "app"
        private const val PUBLISHERS_PROP = "publishers"
    }
}
