/*
 * Carries no fields, so an instance's class is its only information and a handler can tell it
 * apart only by type.
 */
package com.zentetor.consumer.fx.utils.TinyBusEvents;

public class NewContentAddedEvent {
    public NewContentAddedEvent() {
    }
}
