/*
 * Supplies the tabs of the coupon pager: one title and one fragment per tab. The first tab is
 * shown only to users whose stored "acl" preference is "admin". Fragments are created by
 * reflection from ClassTypes entries. instantiateItem records each fragment's tag by position, so
 * callers can fetch the live fragments back from the FragmentManager.
 */
package com.prirolin.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prirolin.fragment.CouponBaseFragment;
import com.prirolin.utils.ClassTypes;
import com.prirolin.utils.PzSharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CouponPagerAdapter extends FragmentPagerAdapter {

    /**
     * The full title set is for admins; the constructor drops the first entry for everyone else,
     * and getCount follows the resulting length.
     */
    private String TITLES[] = new String[]{
            "User Deals",
            "Hot Deals",
            "All Coupons & Deals",
            "Favorites",
            "Near By",
            "My Coupon"
    };


    FragmentManager fragmentManager;

    private SparseArray<String> fragmentArray;


    public CouponPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;

        fragmentArray = new SparseArray<String>();

        // A user whose "acl" is absent or not "admin" (case ignored) sees five tabs instead of
        // six, starting at "Hot Deals".
        if(PzSharedPreferences.getInstance().getStringPreference("acl") == null || PzSharedPreferences.getInstance().getStringPreference("acl").equalsIgnoreCase("admin") == false) {

            TITLES = Arrays.copyOfRange(TITLES, 1, TITLES.length);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public Fragment getItem(int position) {

        // Stays null, and null is returned, when reflection fails; the exceptions are only
        // printed.
        CouponBaseFragment fragment = null;
        try {
            // Each tab maps to ClassTypes "CT_n". Non-admins are shifted by one, so tab 0 uses
            // CT_1 to match the dropped first title. init gets n - 1, the tab's position without
            // User Deals, which is what the tab adapters (CouponAdapter) number their tabs by.
            if(PzSharedPreferences.getInstance().getStringPreference("acl") != null && PzSharedPreferences.getInstance().getStringPreference("acl").equalsIgnoreCase("admin")) {
                fragment = (CouponBaseFragment) ClassTypes.valueOf("CT_" + (position)).getClassName().newInstance();
                fragment.init(position - 1);
            } else {
                fragment = (CouponBaseFragment) ClassTypes.valueOf("CT_" + (position+1)).getClassName().newInstance();
                fragment.init(position);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }


    /**
     * Records the tag of whichever fragment the superclass returns, whether getItem just created
     * it or the superclass found it again in the FragmentManager.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object ret = super.instantiateItem(container, position);
        if(ret instanceof Fragment) {
            Fragment f = (Fragment) ret;
            String tag = f.getTag();
            fragmentArray.put(position, tag);
        }
        return ret;
    }

    /**
     * Returns null for a position that has not been instantiated yet.
     */
    public Fragment getFragment(int position) {
        String tag = fragmentArray.get(position);
        if(tag == null) return null;
        return fragmentManager.findFragmentByTag(tag);
    }

    /**
     * Walks positions from 0 and stops at the first position with no recorded tag. Example: with
     * tags at positions 0 and 2, size() is 2 and position 1 has no tag, so only the fragment at 0
     * is returned.
     */
    public List<Fragment> getFragmentList() {
        List<Fragment> fragmentList = new ArrayList<Fragment>();

        for(int i = 0; i < fragmentArray.size(); i++) {
            String tag = fragmentArray.get(i);

            if(tag == null)
                return fragmentList;

            fragmentList.add(fragmentManager.findFragmentByTag(tag));
        }

        return fragmentList;
    }

    /**
     * Same lookup as getFragment, with the result cast to CouponBaseFragment.
     */
    public CouponBaseFragment getCouponBaseFragment(int position) {
        String tag = fragmentArray.get(position);
        if(tag == null) return null;
        return (CouponBaseFragment) fragmentManager.findFragmentByTag(tag);
    }
}
