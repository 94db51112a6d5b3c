/*
 * Supplies one PuzzleFragment per list item to a ViewPager. It keeps a position-indexed map of the
 * fragments currently instantiated so callers can reach the page at a given position. Only the
 * current page is resumed; the others stay at most started, which is the span in which
 * PuzzleFragment listens for print events.
 */
package com.sollario.feedapp.puzzle;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sollario.feedapp.model.Item;

import java.util.List;

public class PuzzlePagerAdapter extends FragmentStatePagerAdapter {

    protected SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private List<Item> puzzleList;
    private AppCompatActivity activity;
    private String fontName;
    private String paletteName;

    public PuzzlePagerAdapter(FragmentManager fragmentManager, AppCompatActivity activity, List<Item> puzzleList, String fontName, String paletteName) {
        // Caps off-screen pages at STARTED, so only the visible page reaches RESUMED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.puzzleList = puzzleList;
        this.activity = activity;
        this.fontName = fontName;
        this.paletteName = paletteName;
    }

    @Override
    public Fragment getItem(int position) {
        Item puzzle = puzzleList.get(position);
        Fragment puzzleFragment;

        // A null list entry gets a blank Fragment so the page count still matches the list size.
        if (puzzle != null) {
            puzzleFragment = new PuzzleFragment(activity, puzzle, position, fontName, puzzle.getPuzzleid(), paletteName);
        } else {
            puzzleFragment = new Fragment();
        }
        registeredFragments.put(position, puzzleFragment);
        return puzzleFragment;
    }

    @Override
    public int getCount() {
        return (puzzleList != null) ? puzzleList.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The state adapter can restore a saved fragment without calling getItem, so the map is
        // updated here as well.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // Dropped before the superclass destroys the page, so the map never hands out a
            // destroyed fragment.
            registeredFragments.remove(position);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        super.destroyItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        try {
            // Returns null for a negative position, an empty map, or a position with no live
            // fragment.
            if (registeredFragments != null && registeredFragments.size() > 0 && position >= 0) {
                return registeredFragments.get(position);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }
}
