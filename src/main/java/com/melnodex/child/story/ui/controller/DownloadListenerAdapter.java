/*
 * Mirrors download events onto list rows. Each callback looks up the row at the event bean's
 * mPosition through ItemProvider. It updates mDlProgress and mDownload only if that row still
 * holds the same mRid, then asks the provider to redraw the row.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayStateNotifier;

public class DownloadListenerAdapter implements PlayStateNotifier.DownloadListener {
    private ItemProvider itemProvider;

    public DownloadListenerAdapter(ItemProvider provider) {
        itemProvider = provider;
    }

    @Override
    public void onDownloadProgress(int cur, int total, CommonBean bean) {
        if (itemProvider == null) {
            return;
        }
        CommonBean bookBean = itemProvider.getItem(bean.mPosition);
        // The mRid check skips events whose position now holds a different item.
        if (bookBean != null && bookBean.mRid == bean.mRid) {
            if (cur == 0) {
                bookBean.mDlProgress = 1;
            } else {
                // The percent is clamped to 1..100, so a started download never shows 0. For
                // example, 30 of 120 gives 25, and a cur of 0 gives 1.
                bookBean.mDlProgress = Math.min(100, Math.max(1, (int) ((cur * 100.0f / total))));
            }
            // mDownload stays 0 while in progress; only onDownloadDone sets it to 1 with progress
            // 100.
            bookBean.mDownload = 0;
            notifyItemChanged(bean.mPosition);

        }
    }

    @Override
    public void onDownloadFailed(CommonBean bean) {
        if (itemProvider == null) {
            return;
        }
        CommonBean bookBean = itemProvider.getItem(bean.mPosition);
        if (bookBean != null && bookBean.mRid == bean.mRid) {
            // Back to not started, so the row offers the download again.
            bookBean.mDlProgress = 0;
            bookBean.mDownload = 0;
            notifyItemChanged(bean.mPosition);
        }
    }

    @Override
    public void onDownloadDone(CommonBean bean) {
        if (itemProvider == null) {
            return;
        }
        CommonBean bookBean = itemProvider.getItem(bean.mPosition);
        if (bookBean != null && bookBean.mRid == bean.mRid) {
            bookBean.mDlProgress = 100;
            bookBean.mDownload = 1;
            notifyItemChanged(bean.mPosition);
        }
    }

    private void notifyItemChanged(int position) {
        if (itemProvider != null) {
            itemProvider.notifyItemChanged(position);
        }
    }

    public interface ItemProvider {
        void notifyItemChanged(int position);
        CommonBean getItem(int position);
    }
}
