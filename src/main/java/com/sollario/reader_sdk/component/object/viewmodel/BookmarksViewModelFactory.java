/*
 * Builds BookmarksViewModel instances for a ViewModelProvider, handing each one the application
 * and content manager the factory was made with.
 */
package com.sollario.reader_sdk.component.object.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.sollario.reader_sdk.component.content.IContentManager;

/**
 * Makes BookmarksViewModel with the content manager it reads from.
 */
public class BookmarksViewModelFactory implements ViewModelProvider.Factory {
    private final Application mApplication;
    private final IContentManager mContentManager;

    public BookmarksViewModelFactory(Application application, IContentManager contentManager) {
        mApplication = application;
        mContentManager = contentManager;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // modelClass is not checked, so every call builds a new BookmarksViewModel from the same
        // two stored references.
        return (T) new BookmarksViewModel(mApplication, mContentManager);
    }
}
