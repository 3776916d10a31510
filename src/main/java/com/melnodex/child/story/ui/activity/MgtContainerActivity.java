/*
 * Hosts a single download-management page. startAudioDownload puts the album bean into the intent.
 * onCreate titles the screen with the album name and adds an AudioDownFrg that receives the same
 * extras. getCurrentPage and getPages hand that one page to BaseMgtActivity.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.frg.down.AudioDownFrg;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;

import java.util.Collections;
import java.util.List;

/**
 * A management screen of one page: the downloaded tracks of an album (AudioDownFrg), which play
 * from their files.
 */
public class MgtContainerActivity extends BaseMgtActivity {

    /**
     * Assigned in both branches of onCreate, so after recreation it refers to the restored
     * fragment.
     */
    private BaseManageFrg page;

    /**
     * Opens the downloaded tracks of the album bean.
     */
    public static void startAudioDownload(Activity activity, CommonBean bean) {
        Intent intent = new Intent(activity, MgtContainerActivity.class);
        intent.putExtras(bean.toBundle());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The title is read from the intent on every creation, recreation included.
        setPageTitle(CommonBean.getBeanFmBundle(extras).mName);
        if (savedInstanceState == null) {
            page = AudioDownFrg.newInstance();
            // The page receives the whole set of intent extras, the same bundle the bean was read
            // from.
            page.setArguments(extras);
            getSupportFragmentManager().beginTransaction().add(R.id.mgt_content, page).commit();
        } else {
            page = (BaseManageFrg) getSupportFragmentManager().findFragmentById(R.id.mgt_content);
        }
    }

    @Override
    protected BaseManageFrg getCurrentPage() {
        return page;
    }

    @Override
    protected List<BaseManageFrg> getPages() {
        // An immutable one-element list: the single page is both the current page and all of the
        // pages.
        return Collections.singletonList(page);
    }
}
