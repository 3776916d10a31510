/*
 * Shows favourites as numbered rows with a toggle button. getView gets or recycles a row through
 * ItemSupport's wrapper, built from a FavoriteItemHolder template, and then calls bind to fill it.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;

public class FavoriteListAdapter extends BaseListAdapter<CommonBean>
        implements ItemSupport.ItemBinder<ItemSupport.Holders.FavoriteItemHolder, CommonBean> {

    private ItemSupport.Holders.FavoriteItemHolder itemTemplate = new ItemSupport.Holders.FavoriteItemHolder();

    public FavoriteListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int pPos, View pConvertView, ViewGroup pParent) {
        ItemSupport.ItemViewWrapper pWrap = new ItemSupport.ItemViewWrapper.Builder<>().withTemplate(itemTemplate).build(context, pConvertView, pParent);

        // With no data the wrapped view is returned unbound.
        if(items == null || items.size() == 0){
            return pWrap.getView();
        }
        CommonBean song = getItem(pPos);
        bind((ItemSupport.Holders.FavoriteItemHolder) pWrap.getHolder(), song, pPos);
        return pWrap.getView();
    }

    @Override
    public void bind(ItemSupport.Holders.FavoriteItemHolder pHolder, CommonBean pBean, int pPos) {
        // Numbers start at 1: position 0 shows "1" followed by two spaces.
        String indexTxt = pPos + 1 + "  ";
        pHolder.indexText.setText(indexTxt);
        pHolder.nameText.setText(pBean.mName);

        pHolder.favoriteButton.setImageResource(pBean.mIsFavorite ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
        // The position is stored as the button tag so the shared clickListener can tell which row
        // was tapped.
        pHolder.favoriteButton.setTag(pPos);
        pHolder.favoriteButton.setOnClickListener(clickListener);
    }
}
