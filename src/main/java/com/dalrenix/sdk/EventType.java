/*
 * Maps event kinds to integer codes and back; fromInt scans every constant and returns Unknown for
 * any unmatched code, so 7 and -1 both give Unknown.
 */
package com.dalrenix.sdk;

/**
 * Represents the options for a event type.
 *
 */
enum EventType {
    AppFirstActivation(1),
    AppLaunched(2),
    ConversionA(3),
    ConversionB(4),
    Custom(5),
    Unknown(-1);

    private int mValue;

    EventType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public static EventType fromInt(int value) {
        for (EventType eventType : EventType.values()) {
            if (eventType.getValue() == value) {
                return eventType;
            }
        }
        return Unknown;
    }
}
