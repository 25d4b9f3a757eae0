package com.welravo.helper;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Message loop base of the engine and the network controllers. Events are queued and handed one
 * at a time, in order, to handleEvent on the loop's own thread.
 */
public abstract class AppController
{
    public boolean initialized = false;

    protected FileLogger loopLogger = null;
    protected int maxEvents = 0;

    private LinkedBlockingQueue<Object[]> eventQueue = null;
    private Thread loopThread = null;

    /**
     * Handles one queued event on the loop thread.
     */
    public abstract boolean handleEvent(int eventType, int arg, Object obj);

    /**
     * Handles an event that carries no event type. Nothing is done here.
     */
    public boolean handleCustomEvent(Object obj, int type)
    {
        return false;
    }

    /**
     * Starts the loop thread. A loop that is already running is kept and true is returned.
     */
    public synchronized boolean initLoop(FileLogger logger, int maxEvents)
    {
        if (loopThread != null)
            return true;
        this.loopLogger = logger;
        this.maxEvents = maxEvents;
        final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();
        eventQueue = queue;
        loopThread = new Thread(getClass().getSimpleName())
        {
            @Override
            public void run()
            {
                while (true)
                {
                    Object[] event;
                    try
                    {
                        event = queue.take();
                    }
                    catch (InterruptedException e)
                    {
                        return;
                    }
                    if (event.length == 0)
                        return;
                    try
                    {
                        handleEvent((Integer) event[0], (Integer) event[1], event[2]);
                    }
                    catch (Throwable t)
                    {
                        if (loopLogger != null)
                            loopLogger.logError("handleEvent() : " + t);
                    }
                }
            }
        };
        loopThread.setDaemon(true);
        loopThread.start();
        return true;
    }

    public boolean initMsgLoop(FileLogger logger, int maxEvents)
    {
        return initLoop(logger, maxEvents);
    }

    /**
     * Queues an event for handleEvent. Returns false when the loop is not running.
     */
    public boolean postEvent(int eventType, int arg, Object obj)
    {
        LinkedBlockingQueue<Object[]> queue = eventQueue;
        if (queue == null)
            return false;
        return queue.offer(new Object[] { eventType, arg, obj });
    }

    public boolean addEvent(int eventType, int arg, Object obj)
    {
        return postEvent(eventType, arg, obj);
    }

    /**
     * Stops the loop thread; events still queued are dropped.
     */
    public synchronized boolean destroy()
    {
        if (eventQueue != null)
        {
            eventQueue.clear();
            eventQueue.offer(new Object[0]);
        }
        eventQueue = null;
        loopThread = null;
        initialized = false;
        return true;
    }

    public void release()
    {
        destroy();
    }
}
