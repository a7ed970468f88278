/*
 * Checks, under Robolectric with the application context, that the migration discovery stores the
 * current app, counts visits per publisher and renders both into one provider JSON. The stores
 * keep their data in shared preferences. Each test therefore reads back through a fresh store
 * instance, which shows that the values were persisted rather than held only in memory.
 */
package de.dradefen.audiothek.radio.migration.discovery

import android.content.Context
import org.robolectric.RuntimeEnvironment
import de.dradefen.audiothek.radio.migration.discovery.data.app.AppMigrationData
import de.dradefen.audiothek.radio.migration.discovery.data.app.AppMigrationStore
import de.dradefen.audiothek.radio.migration.discovery.data.counter.PublisherCounterStore
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDiscoveryTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun storesTheAppAndCountsPublishersIntoTheProviderJson() {
        val discovery = AppDiscovery.get(context)
        // Clears the counters first so the expected counts come only from the calls below.
        discovery.resetPublisherCounter()
        discovery.initAppByName("you fm")
        discovery.incrementPublisherByStationName("hr3")
        discovery.incrementPublisherById("hr", by = 2)
        discovery.setFixCountPublisherBySId("swr", 7)

        val json = JSONObject(discovery.transformToProviderJson())
        assertEquals("de.konsole_labs.hr.android.youfm", json.getJSONObject("app").getString("id"))
        // hr3 counts toward publisher hr, so 1 from the station name plus 2 by id gives 3, while
        // swr holds the fixed 7.
        assertEquals("[{\"id\":\"hr\",\"count\":3},{\"id\":\"swr\",\"count\":7}]", json.getJSONArray("publishers").toString())

        discovery.initAppById("de.unknown.app")
        // An unknown app id leaves the JSON without an app key instead of keeping the earlier app.
        assertEquals(false, JSONObject(discovery.transformToProviderJson()).has("app"))
    }

    @Test
    fun theStoredAppSurvivesANewStoreUntilCleared() {
        val store = AppMigrationStore(context)
        store.updateAppData(AppMigrationData("hr1", "de.konsole_labs.hr.android.hr1", listOf("hr")))
        assertEquals("hr1", AppMigrationStore(context).toJson()!!.getString("name"))

        store.updateAppData(null)
        assertNull(AppMigrationStore(context).toJson())
    }

    @Test
    fun countersCountByStationSetResetAndSurviveANewStore() {
        val counter = PublisherCounterStore(context)
        counter.incrementPublisherByStationName("YOU FM")
        counter.incrementPublisherByStationName("Radio Unbekannt")
        counter.setFixCounterByStationName("SWR3", 5)
        // YOU FM also counts toward hr, a station that no publisher owns adds nothing, and SWR3 is
        // set to 5 under swr.
        assertEquals("[{\"id\":\"hr\",\"count\":1},{\"id\":\"swr\",\"count\":5}]", PublisherCounterStore(context).toJson().toString())

        counter.reset()
        assertEquals("[]", PublisherCounterStore(context).toJson().toString())
    }

    @Test
    fun aCorruptStoredCounterEntryReadsAsNoCounts() {
        // Writes straight into the preference file the store reads, planting an entry that has no
        // count.
        context.getSharedPreferences("PublisherCounterPreferences", Context.MODE_PRIVATE).edit()
            .putString("PublisherCounterPrefs", "[{\"id\":\"hr\"}]").commit()
        assertEquals("[]", PublisherCounterStore(context).toJson().toString())
    }

    @Test
    fun appDataReadsPublisherIdsFromAnArrayOrAStringAndNeedsAnId() {
        assertEquals(listOf("hr", "swr"), AppMigrationData.fromJson("""{"name":"a","id":"b","publisherIds":["hr","swr"]}""")!!.publisherIds)
        // The same ids also parse from one bracketed, comma-separated string.
        assertEquals(listOf("hr", "swr"), AppMigrationData.fromJson("""{"name":"a","id":"b","publisherIds":"[hr, swr]"}""")!!.publisherIds)
        // Without an id no data is built.
        assertNull(AppMigrationData.fromJson("""{"name":"a","publisherIds":[]}"""))
    }
}
