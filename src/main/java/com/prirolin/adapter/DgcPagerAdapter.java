/*
 * Supplies four titled fragment pages to a pager. Each page's fragment is created by reflection
 * from the ClassTypes constant named "DT_" plus its position, then initialised with that position.
 * As the pager attaches fragments, their tags are recorded by position, so the lookup methods
 * fetch the live fragment from the fragment manager rather than building a new one. Lookups return
 * null for a position whose page has not been instantiated.
 */
package com.prirolin.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prirolin.fragment.DGCBaseFragment;
import com.prirolin.utils.ClassTypes;

import java.util.ArrayList;
import java.util.List;

public class DgcPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page count and titles both follow this array, so position must stay within 0 to 3.
     */
    private final String[] TITLES = {"Featured", "Favorites", "Near By", "All"};

    private SparseArray<String> fragmentArray;
    FragmentManager fragmentManager;

    public DgcPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
        fragmentArray = new SparseArray<>();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public Fragment getItem(int position) {
        DGCBaseFragment fragment = null;
        try {
            // Position 2 resolves the constant DT_2; its class needs a no-argument constructor and
            // must be a DGCBaseFragment, or the cast throws.
            fragment = (DGCBaseFragment) ClassTypes.valueOf("DT_" + position).getClassName().newInstance();
            fragment.init(position);

        } catch (InstantiationException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }
        // If either reflection exception was caught, the pager receives null here.
        return fragment;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back a fragment the manager already holds instead of calling
        // getItem, so recording the tag here covers both new and restored pages.
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            Fragment f = (Fragment) item;
            String tag = f.getTag();
            fragmentArray.put(position, tag);
        }
        return item;
    }

    public Fragment getFragment(int position) {
        String tag = fragmentArray.get(position);
        if (tag == null)
            return null;
        return fragmentManager.findFragmentByTag(tag);
    }

    public List<Fragment> getFragmentList() {
        List<Fragment> list = new ArrayList<>();
        // Keys are read as 0, 1, 2 up to the stored count, stopping at the first gap: with pages 0
        // and 2 recorded, only page 0 is returned.
        for (int i = 0; i < fragmentArray.size(); i++) {
            String tag = fragmentArray.get(i);
            if (tag == null)
                break;
            list.add(fragmentManager.findFragmentByTag(tag));
        }
        return list;
    }

    public DGCBaseFragment getDgcBaseFragment(int position) {
        String tag = fragmentArray.get(position);
        if (tag == null)
            return null;
        return (DGCBaseFragment) fragmentManager.findFragmentByTag(tag);
    }
}
