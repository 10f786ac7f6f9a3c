package com.dalrenix.sdk;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Builds the events that PPEventsManager posts: the event type and name, with the custom
 * identifiers and the description of the next event written as JSON objects.
 */
class FieldPrototypeFactory {

    private final HashMap<String, String> mCustomIdentifiers = new HashMap<String, String>();
    /**
     * Held by reference: later changes the caller makes to this map show up in the next event.
     */
    private HashMap<String, String> mEventDescriptionMap;

    PPEvent getFields(EventType eventType) {
        return getFields(eventType, null);
    }

    PPEvent getFields(EventType eventType, String eventName) {
        // Both maps are serialized at each call, so an event carries the identifiers and
        // description of that moment.
        return new PPEvent(eventType, eventName, toJson(mCustomIdentifiers), toJson(mEventDescriptionMap));
    }

    void setEventDescriptionMap(HashMap<String, String> eventDescriptionMap) {
        mEventDescriptionMap = eventDescriptionMap;
    }

    void addCustomIdentifiers(String platformName, String uniqueUserStringID) {
        // A second identifier for the same platform replaces the first.
        mCustomIdentifiers.put(platformName, uniqueUserStringID);
    }

    /**
     * Replaces all previous identifiers.
     */
    void setCustomIdentifiers(HashMap<String, String> identifiersMap) {
        mCustomIdentifiers.clear();
        if (identifiersMap != null) {
            mCustomIdentifiers.putAll(identifiersMap);
        }
    }

    /**
     * An empty or missing map gives "", which the event's serializer leaves out.
     */
    private static String toJson(HashMap<String, String> map) {
        return map == null || map.isEmpty() ? "" : new Gson().toJson(map);
    }
}
