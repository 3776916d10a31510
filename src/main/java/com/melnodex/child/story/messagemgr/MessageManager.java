/*
 * Main-thread notification hub. addObserver files observers in a list per MessageID, asyncNotify
 * later runs one Caller over that list on the main thread, and postDelayed schedules a Runner
 * there. The map of lists is the only shared state, and the delivery loop reads it on the main
 * thread.
 */
package com.melnodex.child.story.messagemgr;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Observers registered per MessageID, notified on the main thread, plus delayed tasks run there.
 */
public class MessageManager {

    private static final MessageManager INSTANCE = new MessageManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final EnumMap<MessageID, List<Object>> observers = new EnumMap<MessageID, List<Object>>(MessageID.class);

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    public void addObserver(MessageID id, Object observer) {
        List<Object> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<Object>();
            observers.put(id, list);
        }
        // No duplicate check: an object added twice is notified twice, and removeObserver takes
        // out one copy per call.
        list.add(observer);
    }

    public void removeObserver(MessageID id, Object observer) {
        List<Object> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    /**
     * Posts to the main thread, then runs caller once per observer registered under id, with ob
     * set to that observer. The observers are copied first, so one may remove itself in call().
     */
    public <T> void asyncNotify(final MessageID id, final Caller<T> caller) {
        mainHandler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                List<Object> list = observers.get(id);
                // No observer was ever added under id.
                if (list == null) {
                    return;
                }
                for (Object observer : new ArrayList<Object>(list)) {
                    // The cast is unchecked, so every observer filed under id must be of the
                    // caller's type. One Caller object is reused for all observers, so call() must
                    // use observer while it runs.
                    caller.observer = (T) observer;
                    caller.call();
                }
            }
        });
    }

    /** Runs runner on the main thread after delayMillis. */
    public void postDelayed(int delayMillis, final Runner runner) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runner.call();
            }
        }, delayMillis);
    }

    /** One notification, called once for each observer; observer is the one being notified. */
    public abstract static class Caller<T> {
        protected T observer;

        public abstract void call();
    }

    /** A task for postDelayed. */
    public interface Runner {
        void call();
    }
}
