package com.melnodex.child.story;

public class ResourceHelper {

    public static String getString(int resId) {
        return App.getContext().getString(resId);
    }
}
