package com.melnodex.base.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Repeating timer on the main looper. start(ms) calls the listener every ms milliseconds until
 * stop(); calling start again restarts it with the new interval.
 */
public class KwTimer {

    public interface Listener {
        void onTimer();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;
    private int interval;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Re-posted before the callback, so a stop() inside onTimer ends the timer.
            handler.postDelayed(this, interval);
            listener.onTimer();
        }
    };

    public KwTimer(Listener listener) {
        this.listener = listener;
    }

    public void start(int ms) {
        handler.removeCallbacks(tick);
        interval = ms;
        handler.postDelayed(tick, ms);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
