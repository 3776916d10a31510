package com.melnodex.child.story;

import android.app.Application;
import android.content.Context;

import com.melnodex.child.story.config.DuoConfig;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.util.loadImage.UniversalImageLoader;
import com.melnodex.child.story.util.NetworkStateUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * The application. Holds the application context for code that has none at hand.
 */
public class App extends Application {

    private static App instance;

    /**
     * The default EventBus can be installed only once in a process, while onCreate runs again for
     * each application object the host makes in that process.
     */
    private static boolean eventIndexInstalled = false;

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
        // Before anything registers (UserManager does when first used), so every subscriber
        // is looked up in the index.
        if (!eventIndexInstalled) {
            EventBus.builder().addIndex(new SubscriberIndex()).installDefaultEventBus();
            eventIndexInstalled = true;
        }
        ShareHelper.preInitUmeng();
        ShareHelper.initUmeng();
        ShareHelper.setSessionTimeout(this);
        UniversalImageLoader.init(this);
        // The saved user and its VIP state are in place before the config answer applies the
        // server's.
        UserManager.getInstance().restore(this);
        NetworkStateUtil.watch(this);
        DuoConfig.init();
    }
}
