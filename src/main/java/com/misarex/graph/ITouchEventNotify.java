/*
 * Contract for a registry of ITouchEventResponse callbacks notified with a GridChart.
 */
package com.misarex.graph;

public interface ITouchEventNotify {
    public void addNotify(ITouchEventResponse response);
    public void removeNotify(int idx);
    public void notifyEventAll(GridChart gridChart);
    public void removeAllNotify();
}
