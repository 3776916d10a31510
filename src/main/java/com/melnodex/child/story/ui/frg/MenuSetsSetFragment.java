/*
 * Inflates the menu_setset_fragment layout and hands it, with the activity, to a SetSetController
 * that does the work; the controller lives until onDestroy releases it.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.controller.SetSetController;

public class MenuSetsSetFragment extends BaseFragment {
    private SetSetController setSetController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.menu_setset_fragment, container, false);
        setSetController = new SetSetController(root, getActivity());
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is released after the base onDestroy; it is set only in onCreateView, so
        // that method must have run.
        setSetController.release();
    }
}
