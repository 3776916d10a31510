/*
 * Gives EventBus a prebuilt table of which methods on each subscriber class receive which event
 * types, so registration can look handlers up by class instead of scanning the class for annotated
 * methods. The static initializer builds every entry once, when the class loads, through putIndex
 * into one shared map. After that, getSubscriberInfo only reads the map, keyed by the exact class
 * object EventBus asks about. Each entry pairs a handler method name with the event class it takes
 * and the thread it runs on.
 */
package com.melnodex.child.story;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

/** Maps each subscriber class to the event handler methods it registers with EventBus. */
public class SubscriberIndex implements org.greenrobot.eventbus.meta.SubscriberInfoIndex {
    /**
     * Keyed by subscriber class with one SubscriberInfo per class; filled only inside the static
     * block below and only read afterwards.
     */
    private static final Map<Class<?>, org.greenrobot.eventbus.meta.SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // A plain HashMap is enough because every write happens during class initialization,
        // before any caller can reach getSubscriberInfo.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, org.greenrobot.eventbus.meta.SubscriberInfo>();

        // The true argument lets EventBus go on from this class to its superclass and query the
        // index again, so handlers declared higher up are also found. GradeChangedMsg is handled
        // under the same method name by two other fragment classes further down.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.melnodex.newstory.ui.frg.audio.NormalTabFrg.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsg_GradeChanged", com.melnodex.child.story.messagemgr.event.SettingEvents.GradeChangedMsg.class, ThreadMode.MAIN),
        }));

        // Every handler in this table uses ThreadMode.MAIN, so EventBus delivers the event on the
        // Android main thread whatever thread posted it.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.melnodex.child.story.ui.frg.AudioHomeFrg.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsg_Download_Update", com.melnodex.child.story.messagemgr.event.DownloadMsgs.DownloadUpdateMsg.class, ThreadMode.MAIN),
        }));

        // EventBus resolves each entry by method name plus event class, so two entries can share a
        // name. Here onDownDel appears twice, once for DownDelMsg and once for DownDelBatchMsg,
        // and each selects the overload whose parameter is that type. Renaming a handler or
        // changing its parameter type without changing its entry here breaks the match for that
        // class.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.melnodex.child.story.ui.view.UserPanelView.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsgAgeConfig", com.melnodex.child.story.messagemgr.event.ConfigEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsgGradeConfig", com.melnodex.child.story.messagemgr.event.GradeConfigEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onHisAdd", com.melnodex.child.story.messagemgr.event.HistoryEvents.HisAddMsg.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onHisDel", com.melnodex.child.story.messagemgr.event.HistoryEvents.HisDelMsg.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDownAdd", com.melnodex.child.story.messagemgr.event.DownloadEvents.DownAddMsg.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDownDel", com.melnodex.child.story.messagemgr.event.DownloadEvents.DownDelMsg.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDownDel", com.melnodex.child.story.messagemgr.event.DownloadEvents.DownDelBatchMsg.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onCollUpdate", com.melnodex.child.story.messagemgr.event.CollectionUpdateEvent.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDownFin", com.melnodex.child.story.messagemgr.event.DownloadEvents.DownFinMsg.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMoveDb", com.melnodex.child.story.messagemgr.event.MoveDbEvent.class, ThreadMode.MAIN),
        }));

        // Subclasses of this base fragment reach onMsg_Skin_Ready through the superclass walk
        // enabled by true, even when they have no entry of their own.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.melnodex.child.story.ui.frg.BaseSwipeTabFragment.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsg_Skin_Ready", com.melnodex.child.story.messagemgr.event.SkinEvents.SkinReadyMsg.class, ThreadMode.MAIN),
        }));

        // Network state changes reach this manager on the main thread, like every other handler
        // here.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.melnodex.child.story.data.user.UserManager.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsg_NetworkStateChanged", com.melnodex.child.story.messagemgr.event.NetworkEvents.NetworkStateChangedMsg.class, ThreadMode.MAIN),
        }));

        // The first entry uses the longer constructor with priority 0 and sticky true, so on
        // registration onGetConfig also receives the most recent GetConfigEvent posted as sticky.
        // The other entries use the short form, which means priority 0 and not sticky.
        // onMsg_Nav_Frg is listed for three different event classes, so three overloads are
        // matched by parameter type.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.melnodex.child.story.ui.activity.MainActivity.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onGetConfig", com.melnodex.child.story.messagemgr.event.GetConfigEvent.class, ThreadMode.MAIN, 0, true),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsg_Skin_Ready", com.melnodex.child.story.messagemgr.event.SkinEvents.SkinReadyMsg.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsg_Nav_Frg", com.melnodex.child.story.messagemgr.event.NavEvents.NavFrgMsg.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsg_Nav_Frg", com.melnodex.child.story.messagemgr.event.SettingEvents.NavFrgAltMsg.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsg_Nav_Frg", com.melnodex.child.story.messagemgr.event.SettingEvents.NavFrgMsg.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsgGradeConfig", com.melnodex.child.story.messagemgr.event.ConfigEvent.class, ThreadMode.MAIN),
        }));

        // Same single grade-change subscription as NormalTabFrg, registered separately because
        // lookups use the exact class as the key.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.melnodex.newstory.ui.frg.audio.RecommendFrg.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsg_GradeChanged", com.melnodex.child.story.messagemgr.event.SettingEvents.GradeChangedMsg.class, ThreadMode.MAIN),
        }));

        // DownUpdateUIMsg goes to onDownUpdateUI here, while VideoDowningFrg below maps the same
        // event class to a handler named onDownUpdate.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.melnodex.child.story.ui.activity.BaseMgtActivity.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDownDel", com.melnodex.child.story.messagemgr.event.DownloadEvents.DownDelMsg.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDownUpdateUI", com.melnodex.child.story.messagemgr.event.DownloadEvents.DownUpdateUIMsg.class, ThreadMode.MAIN),
        }));

        // Download progress and completion events go to this fragment on the main thread.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.melnodex.child.story.ui.frg.down.VideoDowningFrg.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDownUpdate", com.melnodex.child.story.messagemgr.event.DownloadEvents.DownUpdateUIMsg.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDownFin", com.melnodex.child.story.messagemgr.event.DownloadEvents.DownFinMsg.class, ThreadMode.MAIN),
        }));

        // A change of download path is delivered here through onMsg_DloadPathChanged.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.melnodex.child.story.ui.frg.MainRightMenuFrg.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsg_DloadPathChanged", com.melnodex.child.story.messagemgr.event.SettingEvents.DloadPathChangedMsg.class, ThreadMode.MAIN),
        }));

        // SubTabMsg is delivered here, to onMsg_To_Sub_Tab.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.melnodex.newstory.ui.frg.audio.ListenFrg.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsg_To_Sub_Tab", com.melnodex.child.story.messagemgr.event.NavEvents.SubTabMsg.class, ThreadMode.MAIN),
        }));

        // The third class that maps GradeChangedMsg to a handler named onMsg_GradeChanged.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.melnodex.child.story.ui.frg.DuoHomeListViewFrg.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsg_GradeChanged", com.melnodex.child.story.messagemgr.event.SettingEvents.GradeChangedMsg.class, ThreadMode.MAIN),
        }));

        // Holds the largest single mix of event families: navigation, favourites, download
        // deletion and four user-state events.
        putIndex(new org.greenrobot.eventbus.meta.SimpleSubscriberInfo(com.melnodex.child.story.ui.frg.MineTabFrg.class,
            true, new org.greenrobot.eventbus.meta.SubscriberMethodInfo[] {
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsg_Show_Frg", com.melnodex.child.story.messagemgr.event.NavEvents.ShowFrgMsg.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsg_Add_Fav", com.melnodex.child.story.messagemgr.event.FavEvents.AddFavMsg.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsg_Del_Fav", com.melnodex.child.story.messagemgr.event.FavEvents.DelFavMsg.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onDownDel", com.melnodex.child.story.messagemgr.event.DownloadEvents.DownDelMsg.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsg_InfoChanged", com.melnodex.child.story.messagemgr.event.UserEvents.InfoChangedMsg.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsg_Online", com.melnodex.child.story.messagemgr.event.UserEvents.OnlineMsg.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsg_Offline", com.melnodex.child.story.messagemgr.event.UserEvents.OfflineMsg.class, ThreadMode.MAIN),
            new org.greenrobot.eventbus.meta.SubscriberMethodInfo("onMsg_Loginout", com.melnodex.child.story.messagemgr.event.UserEvents.LoginoutMsg.class, ThreadMode.MAIN),
        }));

    }

    /**
     * Registers one subscriber's info under the class it reports; calling it again for the same
     * class would replace the earlier entry, and no class is listed twice in the block above.
     */
    private static void putIndex(org.greenrobot.eventbus.meta.SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Called by EventBus for a subscriber's class and, when the superclass walk is on, for each
     * superclass in turn.
     */
    @Override
    public org.greenrobot.eventbus.meta.SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Exact-match lookup: a subclass gets no entry from its parent's key and is only covered
        // when EventBus asks for the parent class itself.
        org.greenrobot.eventbus.meta.SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            // Null tells EventBus that this index has no entry for the class, for example an
            // unlisted superclass reached during the walk.
            return null;
        }
    }
}
