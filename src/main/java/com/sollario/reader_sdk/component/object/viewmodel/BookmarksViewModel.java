/*
 * ViewModel exposing bookmarked reader pages as LiveData, obtained from an injected content
 * manager. Every query passes true as its final flag to select bookmarked content, and update
 * writes a changed page back through the same manager.
 */
package com.sollario.reader_sdk.component.object.viewmodel;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;

import java.util.List;

public class BookmarksViewModel extends AndroidViewModel {

    private IContentManager mContentManager;

    public BookmarksViewModel (Application application, IContentManager contentManager) {
        super(application);
        mContentManager = contentManager;
    }

    /**
     * A factory is required because the constructor needs an IContentManager; the provider returns
     * the same instance for the activity's lifetime.
     */
    public static BookmarksViewModel create(AppCompatActivity activity, BookmarksViewModelFactory factory) {
        return ViewModelProviders.of(activity, factory).get(BookmarksViewModel.class);
    }

    public LiveData<List<ReaderPage>> getLiveBookmarksForEdition(final ReaderEdition edition, final String pageType){
        // edition must be non-null because its id is read directly.
        return mContentManager.getLivePageListFromDb(edition.getId(), pageType, true);
    }

    public LiveData<List<ReaderPage>> getLiveBookmarksForEdition(final String editionId, final String pageType){
        return mContentManager.getLivePageListFromDb(editionId, pageType, true);
    }

    public LiveData<List<ReaderPage>> getLiveBookmarksForPageType(final String pageType){
        return mContentManager.getLivePageListFromDb2(pageType, true);
    }

    public LiveData<List<ReaderPage>> getLiveBookmarksForEditionGuid(final String guid){
        return mContentManager.getLivePageListFromDb(guid, true);
    }

    public LiveData<List<ReaderPage>> getLiveBookmarks(){
        return mContentManager.getLivePageListFromDb(true);
    }

    public void update(ReaderPage popup) {
        // The second argument is passed as null.
        mContentManager.updatePage(popup, null);
    }
}
