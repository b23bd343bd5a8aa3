package com.app.coffindancer.data

/**
 * An end clip: duration in seconds, its path, and its raw resource id (-1 for a downloaded clip).
 */
data class AddVideo(val duration: Double, val path: String, val rawIdRes: Int, val selected: Boolean)
