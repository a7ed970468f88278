/*
 * Holds service endpoint strings that Jackson binds from a JSON configuration object, with every
 * field defaulting to null so that a missing key or section simply stays null. Per-station
 * sections share one shape, six keys named after the stations, and each offers getForStation to
 * turn a Station.StationID into that station's entry. Any lookup can return null, so callers must
 * handle a missing value.
 */
package de.hr.hrradio.base.service

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import de.hr.hrradio.commons.radiostations.Station

/**
 * With ignoreUnknown set, Jackson skips JSON keys that have no matching property here instead of
 * failing the whole binding; every nested class repeats this.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ServiceUrlConfig {
    var playlistWS: String? = null
    var playlistWSv2: String? = null
    var weatherForecast: String? = null
    var transport: Transport? = null

    /**
     * One StationSet type backs streams, epg, epgDay, today and contact, each bound from its own
     * JSON object with the six station keys.
     */
    var streams: StationSet? = null
    var regioStreams: RegioStreamSet? = null
    var epg: StationSet? = null
    var epgDay: StationSet? = null
    var today: StationSet? = null
    var contact: StationSet? = null

    var infoDocuments: InfoDocuments? = null
    /**
     * This top-level key is separate from InfoDocuments.contactEmail, and each binds
     * independently.
     */
    var contactEmail: String? = null
    var news: String? = null
    var ardOffboarding: ArdOffboarding? = null

    @JsonIgnoreProperties(ignoreUnknown = true)
    inner class StationSet {
        var hr1: String? = null
        var hr2: String? = null
        var hr3: String? = null
        var hr4: String? = null
        var hrinfo: String? = null
        var youfm: String? = null

        /**
         * Maps each of the six listed IDs to the field of the same name, for example HR3 to hr3. A
         * null ID or any other enum value reaches else and yields null, and a key absent from the
         * JSON also yields null.
         */
        fun getForStation(stationID: Station.StationID?): String? {
            return when (stationID) {
                Station.StationID.HR1 -> hr1
                Station.StationID.HR2 -> hr2
                Station.StationID.HR3 -> hr3
                Station.StationID.HR4 -> hr4
                Station.StationID.HRINFO -> hrinfo
                Station.StationID.YOUFM -> youfm
                else -> null
            }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class RegioStream {
        var id: String? = null
        var name: String? = null
        var url: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    inner class RegioStreamSet {
        /**
         * Each list holds one station's regional variants. A missing key leaves null, which
         * differs from an empty JSON array.
         */
        var hr1: List<RegioStream>? = null
        var hr2: List<RegioStream>? = null
        var hr3: List<RegioStream>? = null
        var hr4: List<RegioStream>? = null
        var hrinfo: List<RegioStream>? = null
        var youfm: List<RegioStream>? = null

        /**
         * Same six-way lookup as StationSet.getForStation, returning the whole list, or null for
         * an unlisted ID or a missing key.
         */
        fun getForStation(stationID: Station.StationID?): List<RegioStream>? {
            return when (stationID) {
                Station.StationID.HR1 -> hr1
                Station.StationID.HR2 -> hr2
                Station.StationID.HR3 -> hr3
                Station.StationID.HR4 -> hr4
                Station.StationID.HRINFO -> hrinfo
                Station.StationID.YOUFM -> youfm
                else -> null
            }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    inner class Transport {
        var allRoutes: String? = null
        var messages: String? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    inner class InfoDocuments {
        var imprint: String? = null
        var imprintWeb: String? = null
        var faq: String? = null
        var contactEmail: String? = null
        var openSource: String? = null
        var hsAppPromo: String? = null
        var feedbackForm: String? = null
        var sleeptimer: String? = null
        var regionalStreams: String? = null
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    class ArdOffboarding {
        /**
         * configs holds per-platform values and teasers per-station values, and either may be
         * null.
         */
        var configs: ArdOffboardingConfigs? = null
        var teasers: ArdOffboardingTeasers? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ArdOffboardingConfigs {
        /**
         * The annotations fix the JSON key names, so the key must be written exactly as iOS,
         * whatever name the accessor would otherwise give.
         */
        @JsonProperty("android")
        var android: ArdOffboardingConfig? = null
        @JsonProperty("iOS")
        var iOS: ArdOffboardingConfig? = null
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ArdOffboardingConfig {
        var hr1: String? = null
        var hr2: String? = null
        var hr3: String? = null
        var hr4: String? = null
        var hrinfo: String? = null
        var youfm: String? = null

        /**
         * Same station lookup as above. A caller picks the platform first through
         * ArdOffboardingConfigs and then the station here.
         */
        fun getForStation(stationID: Station.StationID?): String? {
            return when (stationID) {
                Station.StationID.HR1 -> hr1
                Station.StationID.HR2 -> hr2
                Station.StationID.HR3 -> hr3
                Station.StationID.HR4 -> hr4
                Station.StationID.HRINFO -> hrinfo
                Station.StationID.YOUFM -> youfm
                else -> null
            }
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    class ArdOffboardingTeasers {
        var hr1: String? = null
        var hr2: String? = null
        var hr3: String? = null
        var hr4: String? = null
        var hrinfo: String? = null
        var youfm: String? = null

        /**
         * Same station lookup, with null for a null ID, an unlisted ID or an absent key.
         */
        fun getForStation(stationID: Station.StationID?): String? {
            return when (stationID) {
                Station.StationID.HR1 -> hr1
                Station.StationID.HR2 -> hr2
                Station.StationID.HR3 -> hr3
                Station.StationID.HR4 -> hr4
                Station.StationID.HRINFO -> hrinfo
                Station.StationID.YOUFM -> youfm
                else -> null
            }
        }
    }
}
