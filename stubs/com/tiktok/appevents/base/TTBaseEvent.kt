// Stand-in for the TikTok Business SDK's events: a name, an event id and string properties.
package com.tiktok.appevents.base

enum class EventName { REGISTRATION, LOGIN }

class TTBaseEvent(val eventName: String, val eventId: String, val properties: Map<String, String>) {
  class Builder(private val eventName: String, private val eventId: String) {
    private val properties = linkedMapOf<String, String>()

    fun addProperty(key: String, value: String) = apply { properties[key] = value }
    fun build() = TTBaseEvent(eventName, eventId, properties.toMap())
  }

  companion object {
    fun newBuilder(eventName: String, eventId: String) = Builder(eventName, eventId)
  }
}
