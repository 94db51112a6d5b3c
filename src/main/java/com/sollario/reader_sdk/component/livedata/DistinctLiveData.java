package com.sollario.reader_sdk.component.livedata;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

/**
 * A LiveData that passes on a value of its source only when it differs from the last one passed.
 */
public abstract class DistinctLiveData<T> {

    protected abstract LiveData<T> load();

    protected abstract boolean equals(T newObj, T lastObj);

    public LiveData<T> asLiveData() {
        final MediatorLiveData<T> distinct = new MediatorLiveData<>();
        // Each asLiveData() call runs load() again, and each result keeps its own last value.
        distinct.addSource(load(), new androidx.lifecycle.Observer<T>() {
            private boolean mInitialised;
            private T mLast;

            @Override
            public void onChanged(T value) {
                // The first value always passes, null included, since mLast alone can't tell
                // "nothing yet" from a null value.
                if (!mInitialised || !DistinctLiveData.this.equals(value, mLast)) {
                    mInitialised = true;
                    mLast = value;
                    // postValue lets values come from any thread. Several posted before the main
                    // thread runs collapse into the last one.
                    distinct.postValue(value);
                }
            }
        });
        return distinct;
    }
}
