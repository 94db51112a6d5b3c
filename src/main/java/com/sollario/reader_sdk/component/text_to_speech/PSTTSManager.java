/*
 * Saves, lists and deletes speech records, one JSON file per guid in a single folder. Each save,
 * delete and listing runs as a task on PSThreadManager's background pool, so listeners are called
 * on a worker thread, not the UI thread. isTTSAudioSaved is the only check that runs on the
 * calling thread.
 */
package com.sollario.reader_sdk.component.text_to_speech;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.IContent;
import com.sollario.reader_sdk.component.object.content.SimpleContent;
import com.sollario.reader_sdk.component.threading.PSThreadManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Saved speech: an article's speech data kept as JSON in the "tts" folder of the files dir, in a
 * file named by its guid (the disk cache's name for the article's share link).
 */
public class PSTTSManager extends BaseManager {
    private static final String TAG = "PS_" + "PSTTSManager";
    private static final String DIR = "tts";

    public PSTTSManager(IReaderManager readerManager) {
        super(readerManager);
    }

    private File file(String guid) {
        return new File(new File(mApplication.getFilesDir(), DIR), guid);
    }

    public boolean isTTSAudioSaved(String guid) {
        // A null or empty guid never counts as saved and never reaches the file system.
        return !TextUtils.isEmpty(guid) && file(guid).exists();
    }

    /** The listener gets the saved file's name as content. */
    public void saveTTSAudio(final TTSData data, final IContentManager.IContentListener<IContent> listener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                File file = file(data.getGuid());
                // This creates the folder on the first save; if the folder already exists, mkdirs
                // returns false, which is ignored.
                file.getParentFile().mkdirs();
                // Files.write truncates an existing file, so saving the same guid again replaces
                // the earlier record.
                Files.write(file.toPath(), new Gson().toJson(data).getBytes(StandardCharsets.UTF_8));
                if (listener != null) listener.deliverContent(saved(data.getGuid()));
            } catch (Throwable t) {
                if (listener != null) listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    /** Fails with NOT_FOUND when nothing is saved for the guid. */
    public void removeTTSAudio(final String guid, final IContentManager.IContentListener<IContent> listener) {
        PSThreadManager.getInstance().submit(() -> {
            // Delete is only tried when the file exists; a delete that returns false is also
            // reported as NOT_FOUND.
            if (isTTSAudioSaved(guid) && file(guid).delete()) {
                if (listener != null) listener.deliverContent(saved(guid));
            } else if (listener != null) {
                listener.failed(new ContentException(ContentException.Reason.NOT_FOUND, TAG));
            }
        });
    }

    public void getAllSavedTTS(final IContentManager.IContentListener<TTSDataList> listener) {
        PSThreadManager.getInstance().submit(() -> {
            try {
                List<TTSData> saved = new ArrayList<>();
                File[] files = new File(mApplication.getFilesDir(), DIR).listFiles();
                // listFiles gives null when the folder does not exist yet, and an empty list is
                // then delivered.
                if (files != null) {
                    for (File file : files) {
                        // A single file that cannot be read or parsed sends the whole call to
                        // failed, with no partial list.
                        saved.add(new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), TTSData.class));
                    }
                }
                listener.deliverContent(new TTSDataList(saved));
            } catch (Throwable t) {
                listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    /**
     * A SimpleContent that carries only the guid as its id, which tells the listener which record
     * was affected.
     */
    private static IContent saved(String guid) {
        SimpleContent content = new SimpleContent();
        content.setId(guid);
        return content;
    }
}
