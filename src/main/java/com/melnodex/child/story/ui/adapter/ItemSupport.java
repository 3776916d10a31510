/*
 * Row views for list adapters, built from a holder template. A Builder is given a template holder,
 * and build either reuses a convert view whose tag already holds a holder of the same class or
 * inflates the template's layout. For a new row it asks the template for a fresh holder, has that
 * holder find its views, and stores it in the row's tag. The caller gets back an ItemViewWrapper
 * with the view and holder, casts the holder to its own type and fills it, for example through an
 * ItemBinder.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;

/**
 * Row views of the list adapters: a holder template names the row layout and finds its views, the
 * wrapper inflates a row (or reuses the convert view) and keeps its holder in the row's tag, and
 * the adapter binds a bean to the holder.
 */
public class ItemSupport {

    /** Binds bean, the item at pos, to the views of holder. */
    public interface ItemBinder<H, T> {
        /**
         * Called with the holder from the row's wrapper, so the holder's views are already found.
         */
        void bind(H holder, T bean, int pos);
    }

    /** The views of one row. A template makes a new holder for every row it inflates. */
    public abstract static class ItemHolder {
        /**
         * build inflates this layout for every new row, so it must contain every id that findViews
         * looks up.
         */
        protected abstract int getLayoutId();

        /**
         * The template itself is never bound; each inflated row gets its own instance from this
         * method, so a reused row never shares views with another.
         */
        protected abstract ItemHolder newHolder();

        /**
         * Called once per inflated row, before the holder goes into the row's tag.
         */
        protected abstract void findViews(View root);
    }

    public static class Holders {

        /** A row of the playing queue (item_playing_list). */
        public static class AudioItemHolder extends ItemHolder {
            public TextView indexText;
            public ImageView playingIcon;
            public TextView nameText;
            public View downloadButton;
            public TextView progressText;

            @Override
            protected int getLayoutId() {
                return R.layout.item_playing_list;
            }

            @Override
            protected ItemHolder newHolder() {
                return new AudioItemHolder();
            }

            @Override
            protected void findViews(View root) {
                indexText = root.findViewById(R.id.tv_index);
                playingIcon = root.findViewById(R.id.iv_playing);
                nameText = root.findViewById(R.id.tv_name);
                downloadButton = root.findViewById(R.id.download_btn);
                progressText = root.findViewById(R.id.tv_progress);
            }
        }

        /** A row with a favourite button (item_favorite_list). */
        public static class FavoriteItemHolder extends ItemHolder {
            public TextView indexText;
            public TextView nameText;
            public ImageView favoriteButton;

            @Override
            protected int getLayoutId() {
                return R.layout.item_favorite_list;
            }

            @Override
            protected ItemHolder newHolder() {
                return new FavoriteItemHolder();
            }

            @Override
            protected void findViews(View root) {
                indexText = root.findViewById(R.id.tv_index);
                nameText = root.findViewById(R.id.tv_name);
                favoriteButton = root.findViewById(R.id.fav_btn);
            }
        }
    }

    /** A row view and its holder. */
    public static class ItemViewWrapper {
        private View view;
        /**
         * Typed as Object because a reused row's tag is returned as it is; callers cast it to
         * their holder class.
         */
        private Object holder;

        private ItemViewWrapper(View view, Object holder) {
            this.view = view;
            this.holder = holder;
        }

        public View getView() {
            return view;
        }

        public Object getHolder() {
            return holder;
        }

        /**
         * withTemplate must be called before build, because build reads the template's class and
         * layout.
         */
        public static class Builder<H extends ItemHolder> {
            private H template;

            /** Rows are made from the layout of this holder template. */
            public Builder<H> withTemplate(H template) {
                this.template = template;
                return this;
            }

            /**
             * Reuses convertView when its tag is a holder of the template's class, otherwise
             * inflates a new row into parent's layout params.
             */
            public ItemViewWrapper build(Context context, View convertView, ViewGroup parent) {
                // Exact class comparison, not instanceof: a row tagged with a FavoriteItemHolder
                // given to a builder whose template is an AudioItemHolder is not reused and a
                // fresh row is inflated, so a holder never lands on the wrong layout.
                if (convertView != null && convertView.getTag() != null
                        && convertView.getTag().getClass() == template.getClass()) {
                    return new ItemViewWrapper(convertView, convertView.getTag());
                }
                // attachToRoot is false, so the row takes the parent's layout params but is not
                // added to it; the list adds the returned view itself.
                View view = LayoutInflater.from(context).inflate(template.getLayoutId(), parent, false);
                ItemHolder holder = template.newHolder();
                holder.findViews(view);
                // The tag is what the reuse check above reads on the next call for this view.
                view.setTag(holder);
                return new ItemViewWrapper(view, holder);
            }
        }
    }
}
