/*
 * Keeps an in-memory map from publisher id to an integer count. It supports adding to a count,
 * overwriting it, clearing all counts and reading one. toJson writes the map as an array of
 * objects with "id" and "count" fields, and fromJson reads that same shape back.
 */
package de.dradefen.audiothek.radio.migration.discovery.data.counter

import org.json.JSONArray
import org.json.JSONObject

data class PublisherCounterData(
    private val publisherCounts: MutableMap<String, Int> = mutableMapOf()
) {
    fun incrementPublisherCount(publisherId: String, by: Int) {
        // An absent id starts at by instead of 0. For example, with no entry and by=3 the count
        // becomes 3, and with 2 stored and by=3 it becomes 5. A negative by lowers the count.
        publisherCounts[publisherId] = publisherCounts[publisherId]?.plus(by) ?: by
    }

    fun setFixCounter(publisherId: String, to: Int) {
        publisherCounts[publisherId] = to
    }

    fun reset() {
        publisherCounts.clear()
    }

    fun getPublisherCount(publisherId: String): Int {
        // Ids never counted read as 0 rather than null.
        return publisherCounts[publisherId] ?: 0
    }

    fun toJson(): JSONArray {
        val jsonArray = JSONArray()

        for ((id, count) in publisherCounts) {
            val publisherJson = JSONObject()
            publisherJson.put("id", id)
            publisherJson.put("count", count)
            jsonArray.put(publisherJson)
        }

        return jsonArray
    }

    companion object {
        fun fromJson(jsonText: String): PublisherCounterData? {
            return try {
                val publisherCounts = mutableMapOf<String, Int>()
                val jsonArray = JSONArray(jsonText)

                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val id = jsonObject.getString("id")
                    val count = jsonObject.getInt("count")
                    // If an id appears twice in the array, the later entry overwrites the earlier
                    // one.
                    publisherCounts[id] = count
                }

                PublisherCounterData(publisherCounts)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
