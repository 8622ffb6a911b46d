package io.mimi.music.utils.subscribers;

/**
 * Declares no methods and adds no behaviour of its own.
 */
public interface Subscriber {
    // Marker for classes whose methods subscribe to bus events.
}
