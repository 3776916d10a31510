/*
 * Builds the three tab pages inside the BaseMgtActivity shell and shows one at a time by hiding
 * the others rather than replacing them, so each page keeps its state while hidden. TAGS, TAB_IDS
 * and pages share one index order (coll, down, his), and currentTab indexes all three. On
 * recreation the pages come back from the FragmentManager by tag instead of being built again.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.frg.coll.CollAudioFrg;
import com.melnodex.child.story.ui.frg.down.AudioDownCollFrg;
import com.melnodex.child.story.ui.frg.down.AudioHisFrg;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;

import java.util.Arrays;
import java.util.List;

/**
 * The collection screen the mine tab opens: the tabs 收藏, 下载 and 历史 over the collected albums,
 * the downloaded albums and the albums played.
 */
public class CollActivity extends BaseMgtActivity {

    /**
     * Must stay in the same order as the pages built in onCreate; showTab reads TAB_IDS by page
     * index.
     */
    private static final String[] TAGS = {"coll", "down", "his"};
    private static final int[] TAB_IDS = {R.id.coll_tab_coll, R.id.coll_tab_down, R.id.coll_tab_his};

    private List<BaseManageFrg> pages;
    private int currentTab = 0;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, CollActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle(getString(R.string.coll_title));
        // Inflated after super.onCreate has set activity_mgt, which holds mgt_content.
        getLayoutInflater().inflate(R.layout.activity_coll, (ViewGroup) findViewById(R.id.mgt_content));
        FragmentManager manager = getSupportFragmentManager();
        if (savedInstanceState == null) {
            pages = Arrays.<BaseManageFrg>asList(CollAudioFrg.newInstance(), AudioDownCollFrg.newInstance(),
                    AudioHisFrg.newInstance());
            FragmentTransaction transaction = manager.beginTransaction();
            for (int i = 0; i < pages.size(); i++) {
                transaction.add(R.id.coll_pages, pages.get(i), TAGS[i]);
            }
            transaction.commit();
        } else {
            // The FragmentManager has already restored the pages under their tags during
            // super.onCreate, so building new instances would duplicate them.
            pages = Arrays.asList((BaseManageFrg) manager.findFragmentByTag(TAGS[0]),
                    (BaseManageFrg) manager.findFragmentByTag(TAGS[1]),
                    (BaseManageFrg) manager.findFragmentByTag(TAGS[2]));
        }
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int tab = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
        }
        // Runs on every create, so after a recreate the screen starts again on the first tab.
        showTab(0);
    }

    /**
     * Leaves select mode on the page shown, then shows the tab's page.
     */
    private void selectTab(int tab) {
        // Called before currentTab changes, so setEditMode acts on the page being left.
        setEditMode(false);
        showTab(tab);
    }

    private void showTab(int tab) {
        currentTab = tab;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            findViewById(TAB_IDS[i]).setSelected(i == tab);
            if (i == tab) {
                transaction.show(pages.get(i));
            } else {
                // Hidden pages stay added, so switching back does not rebuild them.
                transaction.hide(pages.get(i));
            }
        }
        transaction.commit();
    }

    @Override
    protected BaseManageFrg getCurrentPage() {
        return pages.get(currentTab);
    }

    @Override
    protected List<BaseManageFrg> getPages() {
        return pages;
    }
}
