package com.melnodex.child.story;

import android.app.Application;
import android.content.Context;

/**
 * The application. Holds the application context for code that has none at hand.
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ScreenConfig.init(this);
    }
}
