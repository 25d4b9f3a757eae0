/*
 * Watches published ids for a timeout. enqueue adds an id to the work queue and the pending set,
 * and one background thread takes ids in order and waits up to five seconds. If cancel has not
 * removed the id by then, the thread posts an update_err_status event and counts a publish
 * failure. getInstance creates and starts the singleton, and shutdown stops it with a sentinel.
 */
package com.welravo.instavoice.mqtt;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.network.UiEvent;

import java.util.concurrent.LinkedBlockingQueue;

public class MqttMessageQueue extends Thread {

    LinkedBlockingQueue<String> queue;
    LinkedBlockingQueue<String> pendingIds;
    Object lock;

    /**
     * Static, so it is shared across instances; run resets it to false when a thread starts.
     */
    static boolean stopped = false;

    private static MqttMessageQueue instance;

    public MqttMessageQueue() {
        queue = new LinkedBlockingQueue<String>();
        pendingIds = new LinkedBlockingQueue<String>();
        lock = new Object();
    }

    public static MqttMessageQueue getInstance() {
        if (instance == null) {
            instance = new MqttMessageQueue();
            instance.start();
        }
        return instance;
    }

    public static void shutdown() {
        if (instance != null && !stopped) {
            synchronized (instance) {
                try {
                    // The sentinel unblocks a take on an empty queue. notify wakes a thread inside
                    // wait, which then sees stopped as true because this monitor is held until
                    // stopped is set.
                    instance.enqueue("stop");
                    instance.notify();
                    stopped = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            instance = null;
        }
    }

    public void enqueue(String Id) {
        // One lock keeps both collections in step with cancel and with the timeout check in run.
        synchronized (lock) {
            queue.add(Id);
            pendingIds.add(Id);
        }
    }

    public void cancel(String uuid) {
        synchronized (lock) {
            queue.remove(uuid);
            pendingIds.remove(uuid);
        }
    }

    @Override
    public void run() {
        stopped = false;
        while (!stopped) {
            try {
                String uuid = queue.take();
                if ("stop".equals(uuid)) {
                    break;
                }
                // Ids wait in turn, so two ids enqueued together are checked about 5 and 10
                // seconds later.
                synchronized (this) {
                    try {
                        wait(5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (stopped) {
                    break;
                }
                // still pending after the wait: report it as failed
                synchronized (lock) {
                    if (pendingIds.contains(uuid)) {
                        UiEvent ev = new UiEvent();
                        ev.action = "update_err_status";
                        ev.uuid = uuid;
                        Engine.getInstance().addEngineEvent(1, 148, ev);
                        MqttIntentService.publishFailureCount++;
                        pendingIds.remove(uuid);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        pendingIds.clear();
        queue.clear();
    }
}
