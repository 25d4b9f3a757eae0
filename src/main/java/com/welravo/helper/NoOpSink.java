package com.welravo.helper;

// Sink that ignores all events.
public class NoOpSink {
    /**
     * Every argument is ignored, so events passed here are discarded.
     */
    public void onEvent(int stream_id, int stream_type, Object event, Object user) {
    }
}
