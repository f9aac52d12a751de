/*
 * One shared Observable that hands each broadcast string to its registered observers.
 */
package com.norlatro.layout.util.notify;

import java.util.Observable;

public class MessageNotifier extends Observable {
    /**
     * Volatile so a thread that skips the lock still sees a fully built instance.
     */
    private static volatile MessageNotifier instance;

    private MessageNotifier() {
    }

    public static MessageNotifier getInstance() {
        if (instance == null) {
            synchronized (MessageNotifier.class) {
                if (instance == null) {
                    instance = new MessageNotifier();
                }
            }
        }
        return instance;
    }

    public void broadcast(String message) {
        // Without this mark, notifyObservers returns without calling any observer.
        setChanged();
        notifyObservers(message);
    }
}
