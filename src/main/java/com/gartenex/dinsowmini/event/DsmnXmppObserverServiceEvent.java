package com.gartenex.dinsowmini.event;

/**
 * EventBus event about the push-observer connection; type 2 asks the screens to subscribe to the
 * robots' push topics again.
 */
public class DsmnXmppObserverServiceEvent {
    private int eventType;

    public DsmnXmppObserverServiceEvent(int eventType) {
        this.eventType = eventType;
    }

    public int getEventType() {
        return eventType;
    }
}
