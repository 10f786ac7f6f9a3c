package de.halfbit.tinybus;

/**
 * Stand-in for the TinyBus event bus library (not served here): the bus's calls the app makes.
 */
public interface Bus {

    void register(Object subscriber);

    void unregister(Object subscriber);

    void post(Object event);
}
