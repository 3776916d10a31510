/*
 * Entry point the screens call to start a list. It writes the list and its book into
 * MediaPlayerHelper, then has PlayService play the chosen item, either by broadcast to a running
 * service or through MainPlayCtrl. play is an alias of setPlaylist.
 */
package com.melnodex.child.story.media;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;

/**
 * Hands a list to PlayService and has it play one item of it.
 */
public class Player {

    private static Player instance;

    private Player() {
    }

    public static Player getInstance() {
        if (instance == null) {
            instance = new Player();
        }
        return instance;
    }

    /**
     * Ignores the activity and returns the same instance as getInstance().
     */
    public static Player getInstance(Activity activity) {
        return getInstance();
    }

    /**
     * Sets the list, its book and the index to play, then plays that item: at once through the
     * play action when the service runs, otherwise once MainPlayCtrl has started and bound it.
     */
    public void setPlaylist(DuoList<CommonBean> list, CommonBean book, int index) {
        MediaPlayerHelper.mChapterList = list;
        MediaPlayerHelper.mCurBook = book;
        // book must not be null. Its rid and request type are copied so that the service's error
        // events can report the request type.
        MediaPlayerHelper.mBookId = book.mRid;
        MediaPlayerHelper.mRequestType = book.mRequestType;
        // The index is written before the broadcast because ACTION_PLAY reads
        // MediaPlayerHelper.mIndex.
        MediaPlayerHelper.mIndex = index;
        if (PlayService.running) {
            MainPlayCtrl.getInstance().connectService();
            App.getContext().sendBroadcast(new Intent(PlayService.ACTION_PLAY));
        } else {
            MainPlayCtrl.getInstance().playAndConnect(true);
        }
    }

    public void play(DuoList<CommonBean> list, CommonBean book, int index) {
        setPlaylist(list, book, index);
    }
}
