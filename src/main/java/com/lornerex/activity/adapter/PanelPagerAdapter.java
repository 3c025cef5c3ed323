/*
 * Supplies the three pages of the panel pager; each page is a fragment that knows only its index.
 * On creation, the fragment picks its title from TITLES and its action list from
 * CON_MyApplication, then fills a grid with ActionAdapter.
 */
package com.lornerex.activity.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.drabenia.customnavbar.CON_MyApplication;
import com.drabenia.customnavbar.R;
import com.lornerex.datamodel.ActionItem;

import java.util.ArrayList;

import app.core.adapter.ActionAdapter;

/**
 * The pages of PanelSettingActivity: the popup's main, setting and favorites pages, each a grid of
 * its actions.
 */
public class PanelPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page order follows this array: 0 main, 1 setting, 2 favorites, and its length is the page
     * count.
     */
    private static final int[] TITLES = {R.string.panel_page_main, R.string.panel_page_setting,
            R.string.panel_page_favor};

    public PanelPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The index travels in the arguments bundle, which the framework restores when it
        // recreates the fragment, rather than in a constructor field.
        PanelPageFragment fragment = new PanelPageFragment();
        Bundle args = new Bundle();
        args.putInt("page", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    /** One page: its title and the grid of its actions from CON_MyApplication. */
    public static class PanelPageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The arguments are always set by getItem, so the "page" key is there.
            int page = getArguments().getInt("page");
            View view = inflater.inflate(R.layout.panel_page_layout, container, false);
            ((TextView) view.findViewById(R.id.panel_page_title)).setText(TITLES[page]);
            // The cast holds only if the application class is CON_MyApplication.
            CON_MyApplication app = (CON_MyApplication) getActivity().getApplicationContext();
            // Any index other than 0 or 1 falls through to the favorites list.
            ArrayList<ActionItem> actions = page == 0 ? app.getMainActions()
                    : page == 1 ? app.getSettingActions() : app.getFavorActions();
            ((GridView) view.findViewById(R.id.panel_page_grid)).setAdapter(new ActionAdapter(getActivity(), 0, actions));
            return view;
        }
    }
}
