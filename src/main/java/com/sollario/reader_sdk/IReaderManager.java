/*
 * Declares the services the SDK exposes: the application context, the database and one getter per
 * manager, covering content, editions, endpoints, cache, bookmarks, speech, parsing, actions and
 * encryption. The edition and endpoint factory methods of ReaderManager take this type, so the
 * managers built there reach their siblings through it.
 */
package com.sollario.reader_sdk;

import android.content.Context;

import com.sollario.reader_sdk.component.action.PSActionManager;
import com.sollario.reader_sdk.component.bookmarks.PSBookmarkManager;
import com.sollario.reader_sdk.component.config.IConfigManager;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.downloads2.IEndpointManager;
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager;
import com.sollario.reader_sdk.component.downloads2.edition.IEditionManager;
import com.sollario.reader_sdk.component.encryption.IEncryptionManager;
import com.sollario.reader_sdk.component.misc.IClassManager;
import com.sollario.reader_sdk.component.object.db.ReaderDatabase;
import com.sollario.reader_sdk.component.parser.PSParserManager;
import com.sollario.reader_sdk.component.text_to_speech.PSTTSManager;

/**
 * The reader SDK: the managers it is made of.
 */
public interface IReaderManager {

    /**
     * The context for SDK-wide resources; ReaderManager returns the Application it was created
     * with.
     */
    Context getApplicationContext();

    ReaderDatabase getDatabase();

    IClassManager getClassManager();

    IConfigManager getConfigManager();

    IContentManager getContentManager();

    IEditionManager getEditionManager();

    IEndpointManager getEndpointManager();

    ICacheManager getCacheManager();

    PSBookmarkManager getBookmarkManager();

    PSTTSManager getTTSManager();

    PSParserManager getParserManager();

    PSActionManager getActionManager();

    IEncryptionManager getEncryptionManager();
}
