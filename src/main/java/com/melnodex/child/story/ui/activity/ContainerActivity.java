/*
 * Hosts a single album page in its own screen. start packs the album bean and the starting track
 * rid into the intent. onCreate rebuilds the bean from those extras and adds the page to
 * R.id.app_child_layout, the container where HostActivity looks for the page that handles key
 * events.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;

/**
 * A screen of its own for one album page, opened from the collection and history pages.
 */
public class ContainerActivity extends HostActivity {

    /**
     * Extra key for the starting rid. onCreate reads it back with getInt, which gives 0 when the
     * extra is absent.
     */
    private static final String KEY_SOURCE = "source";

    /**
     * Opens the album page of the bean; source is the rid of the track the page starts at (0 for
     * none).
     */
    public static void start(Activity activity, CommonBean bean, int source) {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtras(bean.toBundle());
        intent.putExtra(KEY_SOURCE, source);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // Only on a fresh start: after recreation the fragment manager restores the page itself,
        // and adding it again would stack a second copy on top.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            CommonBean bean = CommonBean.getBeanFmBundle(extras);
            Fragment fragment = AudioHomeToVideoFrgN.newInstance(bean, extras.getInt(KEY_SOURCE));
            Bundle args = bean.toBundle();
            // The page's arguments are the bean's bundle with showstatus set to false.
            args.putBoolean("showstatus", false);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.app_child_layout, fragment).commit();
        }
    }
}
