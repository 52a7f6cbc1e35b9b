// Stand-in for the IM SDK: events the kit posts on its event bus.
package io.rong.imkit.model;

public class Event {

    public static class ConnectEvent {
        private boolean connectStatus;

        public static ConnectEvent obtain(boolean connectStatus) {
            ConnectEvent event = new ConnectEvent();
            event.connectStatus = connectStatus;
            return event;
        }

        public boolean getConnectStatus() {
            return connectStatus;
        }
    }

    /** Posted after the current user's conversations or messages changed. */
    public static class ConversationsChangedEvent {
    }
}
