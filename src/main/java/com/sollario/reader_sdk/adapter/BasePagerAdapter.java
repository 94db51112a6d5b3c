package com.sollario.reader_sdk.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pager adapter over a list of contents. It keeps the fragments the pager holds by position, so
 * getItem hands back the live fragment of a position before it makes a new one.
 */
public abstract class BasePagerAdapter<T, C extends List<T>> extends FragmentStatePagerAdapter {

    protected C mContents;
    protected final SparseArray<String> fragmentIds = new SparseArray<>();
    /**
     * Live fragments by position, added in instantiateItem and removed in destroyItem.
     */
    private final SparseArray<Fragment> mFragments = new SparseArray<>();

    public BasePagerAdapter(FragmentManager fm) {
        // Only the current page is resumed; the others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public BasePagerAdapter(FragmentManager fm, C contents) {
        this(fm);
        mContents = contents;
    }

    public C getContents() {
        return mContents;
    }

    public void setContents(C contents) {
        mContents = contents;
    }

    public abstract Fragment makeFragment(int position);

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Hands back the live fragment when checkValidFrag accepts it; otherwise a new one is
        // made.
        Fragment fragment = mFragments.get(position);
        if (fragment != null && checkValidFrag(fragment)) {
            return fragment;
        }
        return makeFragment(position);
    }

    @Override
    public int getCount() {
        // Null contents mean no pages.
        return mContents == null ? 0 : mContents.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // super may return a restored fragment without calling getItem, so it is recorded here in
        // either case.
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /** A fragment that the adapter no longer holds (after a full reset) is made again. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // Held fragments stay in place even if the contents at their position changed.
        return mFragments.indexOfValue((Fragment) object) >= 0 ? POSITION_UNCHANGED : POSITION_NONE;
    }

    /**
     * The live map itself, not a copy.
     */
    public SparseArray<Fragment> getFragments() {
        return mFragments;
    }

    /**
     * Subclasses may reject a held fragment so getItem makes a new one.
     */
    protected boolean checkValidFrag(Fragment frag) {
        return frag != null;
    }
}
