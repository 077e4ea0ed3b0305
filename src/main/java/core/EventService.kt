/*
 * Builds named events whose parameters keep the order they were added in. Sending one writes a
 * debug line under the tag Event, as the name and then the map, e.g. X
 * {isCardValidationSuccess=true}.
 */
package core

import logging.Logger

/** The SDK's analytics events; with no analytics server here, a sent event goes to the log. */
class EventService {

    class Event(val name: String) {
        val params: MutableMap<String, Any?> = LinkedHashMap()

        fun addParam(key: String, value: Any?) {
            params[key] = value
        }

        fun put(key: String, value: Any?) = addParam(key, value)
    }

    fun createEvent(name: String) = Event(name)

    fun sendEvent(event: Event) {
        Logger.log("Event", "${event.name} ${event.params}", null)
    }

    fun send(event: Event) = sendEvent(event)
}
