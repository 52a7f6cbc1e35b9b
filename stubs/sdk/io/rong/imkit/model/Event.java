// Stand-in for the IM SDK: events the kit posts on its event bus.
package io.rong.imkit.model;

public class Event {

    public static class ConnectEvent {
        public static ConnectEvent obtain(boolean connectStatus) {
            return new ConnectEvent();
        }
    }

    /** Posted after the current user's conversations or messages changed. */
    public static class ConversationsChangedEvent {
    }
}
