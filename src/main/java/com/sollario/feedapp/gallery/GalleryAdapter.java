/*
 * Feeds a FragmentStatePagerAdapter with one image fragment per entry of the list given at
 * construction. Only the current fragment is resumed, and fragments that are not needed are
 * destroyed with their state saved. A null list gives zero pages.
 */
package com.sollario.feedapp.gallery;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.sollario.feedapp.models.Image;

import java.util.List;

/**
 * One GalleryImageFragment per image.
 */
public class GalleryAdapter extends FragmentStatePagerAdapter {

    private final List<Image> images;

    public GalleryAdapter(FragmentManager fragmentManager, List<Image> images) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.images = images;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return GalleryImageFragment.getInstance(images.get(position));
    }

    @Override
    public int getCount() {
        return images != null ? images.size() : 0;
    }
}
