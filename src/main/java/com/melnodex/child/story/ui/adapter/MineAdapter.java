/*
 * Draws the entries of the Mine page from CommonBean items, choosing icon, subtitle and badge by
 * mRequestType. reloadData rebuilds the list with the fixed favourites entry first, followed by
 * the audio list from DataMgr's collection manager, and hands it to setData. getView reuses the
 * holder stored in the view tag. For type 35 it refreshes FlowPackageManager each time the row is
 * drawn, to decide which badge to show.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FlowPackageManager;
import com.melnodex.child.story.store.mgr.DataMgr;

import core.android.common.util.StringUtils;

/*
* “我的”页面中的入口列表，如收藏、关注、流量包等
 */
public class MineAdapter extends BaseListAdapter<CommonBean> {
    public MineAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MineViewHolder holder = null;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the root's layout params come from
            // the item layout.
            convertView = inflater().inflate(R.layout.item_list_mine,parent,false);
            holder = new MineViewHolder();
            holder.nameText = convertView.findViewById(R.id.song_name);
            holder.artistText = convertView.findViewById(R.id.song_artist);
            holder.coverImage = convertView.findViewById(R.id.item_cover);
            holder.markImage = convertView.findViewById(R.id.mark_new);
            convertView.setTag(holder);
        }
        // Read from the tag on both paths, since a newly inflated view has just had its holder
        // set.
        holder = (MineViewHolder) convertView.getTag();
        if(items == null || items.size() == 0){
            return convertView;
        }
        CommonBean item = getItem(position);
        holder.nameText.setText(item.mName);
        holder.coverImage.setImageResource(iconForType(item.mRequestType));
        // Types 20 and 35 to 38 keep the item's own mSummary as the subtitle; every other type
        // gets a collection label from typeLabel. Type 18 yields the picture-book collection text,
        // and an unknown type yields an empty string, which hides the subtitle below.
        String subtitle =  item.mSummary;
        if (item.mRequestType != 20
                && item.mRequestType != 35
                && item.mRequestType != 36
                && item.mRequestType != 37
                && item.mRequestType != 38) {
            subtitle = typeLabel(item);
        }

        if (!StringUtils.isEmpty(subtitle)) {
            holder.artistText.setText(subtitle);
            holder.artistText.setVisibility(View.VISIBLE);
        } else {
            holder.artistText.setVisibility(View.GONE);
        }
        // The badge is hidden first so a recycled row does not keep a badge from a previous entry;
        // only type 35 can show it again.
        holder.markImage.setVisibility(View.GONE);
        if (item.mRequestType == 35) {
            FlowPackageManager.getInstance().refresh();
            // Overflow is checked before open, so when both hold, the overflow badge wins.
            if(FlowPackageManager.getInstance().isOverflow()){
                holder.markImage.setImageResource(R.drawable.icon_flow_pkg_overflow);
                holder.markImage.setVisibility(View.VISIBLE);
            }else if (FlowPackageManager.getInstance().isOpen()) {
                holder.markImage.setImageResource(R.drawable.icon_flow_pkg_open);
                holder.markImage.setVisibility(View.VISIBLE);
            } else {
                holder.markImage.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Reads the entries again: the favourites entry (type 20, opening the collection page), then
     * the collected albums, latest first.
     */
    @Override
    public void reloadData() {
        DuoList<CommonBean> list = new DuoList<CommonBean>();
        // Type 20 is the favourites entry, and its summary is shown as the subtitle because of the
        // type check in getView.
        CommonBean fav = new CommonBean(20, 0, context.getString(R.string.mine_fav), null);
        fav.mSummary = context.getString(R.string.mine_fav_summary);
        list.add(fav);
        list.appendList(DataMgr.getInstance().getCollMgr().getList(DataMgr.TYPE_AUDIO));
        setData(list);
    }

    /**
     * Type 37 and any unlisted type share the default icon.
     */
    private int iconForType(int type) {
        switch (type) {
            case 20:
                return R.drawable.icon_mine_fav;
            case 35:
                return R.drawable.icon_mine_flow_package;
            case 38:
                return R.drawable.icon_mine_attention;
            case 36:
                return R.drawable.my_media_work;
            default:
                return R.drawable.icon_mine_like;
        }
    }

    /**
     * Maps the type of a collected item to a label: courseware, picture-book, audio or video
     * collection. A null item or any other type gets an empty string.
     */
    private String typeLabel(CommonBean item) {
        if (item == null) {
            return "";
        }
        switch (item.mRequestType) {
            case 29:
                return "课件合集";
            case 18:
                return "绘本合集";
            case 1:
                return "音频合集";
            case 15:
                return "视频合集";
        }
        return "";
    }

    private static class MineViewHolder {
        private TextView nameText;
        private TextView artistText;
        private ImageView coverImage;
        private ImageView markImage;
    }
}
