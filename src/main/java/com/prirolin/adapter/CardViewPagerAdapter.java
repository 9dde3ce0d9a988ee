/*
 * Feeds a pager one CardViewFragment per card, built from the card at that index together with its
 * card type.
 */
package com.prirolin.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.prirolin.fragment.CardViewFragment;
import com.prirolin.model.Card;

import java.util.List;

public class CardViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Kept as passed, not copied, so the page count follows later changes to this list.
     */
    List<Card> list;

    public CardViewPagerAdapter(FragmentManager fm, List<Card> cardList) {
        super(fm);
        this.list=cardList;
    }

    @Override
    public Fragment getItem(int i) {
        Card card = this.list.get(i);
        String cardType=card.getCardType();
        return CardViewFragment.newInstance(list.get(i),cardType);
    }

    @Override
    public int getCount() {
        return this.list.size();
    }
}
