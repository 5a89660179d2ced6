/*
 * Pages over a caller-supplied list of FlashcardFragment objects: page i is list.get(i), and the
 * page count is the list size. The list must therefore hold one ready fragment per page.
 */
package com.quarevex.Flashcard.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quarevex.Flashcard.fragment.FlashcardFragment;

import java.util.ArrayList;

public class FlashcardAdapter extends FragmentPagerAdapter {
    private ArrayList<FlashcardFragment> list;

    public FlashcardAdapter(FragmentManager fm, ArrayList<FlashcardFragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int i) {
        return list.get(i);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
