/*
 * Callback that receives a GridChart when it is notified.
 */
package com.misarex.graph;

public interface ITouchEventResponse {
    public void notifyEvent(GridChart gridChart);
}
