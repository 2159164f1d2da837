/*
 * Task contract taking a progress callback and returning a result.
 */
package com.dorlatro.client.gui;

public interface SwingWorkerCallable<T, V> {
    T call(V progressCallback) throws Exception;
}
