package de.dradefen.audiothek.radio.migration.discovery.analyzer

/**
 * Data class representing an analyzer result for a publisher.
 *
 * @property publisherId The publisher's unique identifier.
 * @property count The number of occurrences for the publisher.
 */
data class RadioAppAnalyzerResult(val publisherId: String, val count: Int)
