/*
 * Runs edition downloads on the thread manager, at most one per edition guid, and keeps the
 * running ones in a concurrent map that other threads read to attach listeners, list downloads or
 * cancel them. get() registers an entry and queues download(). download() fetches and stores the
 * feed entry, streams the zip through fetch() while reporting progress, unpacks it with unzip()
 * and stores the pages, and then finish() removes the entry and tells the listeners. A cancel only
 * changes the entry's state; the worker notices at its next checkCancelled() and unwinds through
 * the same cleanup as any other failure.
 */
package com.sollario.reader_sdk.component.downloads2.edition;

import android.text.TextUtils;

import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSContentManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.DownloadEntry;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.component.object.content.ReaderPage;
import com.sollario.reader_sdk.component.object.db.ReaderDatabase;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.utilities.Listeners;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads an edition: its entry from the feed, then its zip ("andZipUrl"), which holds the
 * page files and "pages.json" listing them. The zip goes to editions/&lt;guid&gt;.zip in the files
 * dir and is unpacked into editions/&lt;guid&gt;/; the edition and its pages are then stored as
 * downloaded. Progress counts the zip's bytes up to 90, and 100 once stored.
 */
public class PSEditionManager extends BaseManager implements IEditionManager {
    private static final String TAG = "PS_" + "PSEditionManager";
    static final String EDITIONS_DIR = "editions";
    static final String PAGES_FILE = "pages.json";
    /**
     * Used for both the connect timeout and the read timeout, so a server that stops sending for
     * 30 seconds in the middle of a body fails the read instead of blocking the worker.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * QUEUED and DOWNLOADING come from get() and download(), EXTRACTING comes at 90 percent, and
     * SUCCESS, FAILED or CANCELLED end the entry. Once CANCELLED is set, progress() and finish()
     * leave it in place.
     */
    public enum PSDownloadState {
        QUEUED, DOWNLOADING, EXTRACTING, SUCCESS, FAILED, CANCELLED
    }

    /**
     * Running downloads by edition guid. get() adds an entry with putIfAbsent, and finish()
     * removes it only while the guid still maps to that same entry.
     */
    private final ConcurrentHashMap<String, DownloadEntry> mDownloads = new ConcurrentHashMap<>();

    /**
     * The listener is told once the editions that an earlier run left half downloaded are
     * cleared away.
     */
    public PSEditionManager(IReaderManager readerManager, final Listeners.CompleteFailedListener listener) {
        super(readerManager);
        PSThreadManager.getInstance().submit(() -> {
            try {
                // Runs on a worker thread. An edition listed here whose guid is in mDownloads is
                // skipped, so a get() that started before this task ran keeps its row and files.
                for (ReaderEdition edition : db().readerEditionDao().getEditions(false)) {
                    if (!mDownloads.containsKey(edition.getId())) deleteEdition(edition.getId());
                }
                if (listener != null) listener.complete();
            } catch (Throwable t) {
                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
                if (listener != null) listener.failed();
            }
        });
    }

    protected ReaderDatabase db() {
        return mReaderManager.getDatabase();
    }

    /**
     * Only builds the path filesDir/editions/<guid>; nothing is created on disk. download() puts
     * the zip next to this directory as <guid>.zip.
     */
    public static File getEditionDir(File filesDir, String editionGuid) {
        return new File(new File(filesDir, EDITIONS_DIR), editionGuid);
    }

    @Override
    public ConcurrentHashMap<String, DownloadEntry> getDownloads() {
        return mDownloads;
    }

    /**
     * ConcurrentHashMap.get throws NullPointerException for a null key, so a null guid is answered
     * with null before the lookup.
     */
    public DownloadEntry getEntry(String editionGuid) {
        return editionGuid == null ? null : mDownloads.get(editionGuid);
    }

    public ContentOptions getOptions(String editionGuid) {
        DownloadEntry entry = getEntry(editionGuid);
        return entry == null ? null : entry.getContentOptions();
    }

    /**
     * True from the moment get() registers the entry until finish() removes it, so it also covers
     * failed and cancelled downloads that are still unwinding.
     */
    @Override
    public boolean isInProgress(String editionGuid) {
        return getEntry(editionGuid) != null;
    }

    /**
     * The new listener is told the current percent and state at once, so a listener that joins
     * late does not wait for the next change. Nothing happens when no download is running for the
     * guid.
     */
    @Override
    public void addDownloadListener(String editionGuid, IContentManager.IContentProgressListener listener) {
        DownloadEntry entry = getEntry(editionGuid);
        if (entry != null && listener != null) {
            entry.getListeners().add(listener);
            listener.progressUpdate(editionGuid, entry.getProgress(), entry.getState());
        }
    }

    /**
     * The entry is built before the guid check so that an empty guid can still fail the listener
     * with INVALID_EDITION; that entry is never registered in the map.
     */
    @Override
    public void get(final String editionGuid, final String pubGuid, final IContentManager.IContentProgressListener listener) {
        final DownloadEntry entry = new DownloadEntry();
        entry.setEditionGuid(editionGuid);
        entry.setPubGuid(pubGuid);
        ContentOptions options = new ContentOptions();
        options.uniqueId = pubGuid;
        entry.setContentOptions(options);
        if (listener != null) entry.getListeners().add(listener);
        if (TextUtils.isEmpty(editionGuid)) {
            if (listener != null) listener.failed(new ContentException(ContentException.Reason.INVALID_EDITION, TAG));
            return;
        }
        // putIfAbsent does the check and the insert as one atomic step. A second request for a
        // running guid only joins the existing entry as a listener and starts no second download.
        if (mDownloads.putIfAbsent(editionGuid, entry) != null) {
            addDownloadListener(editionGuid, listener);
            return;
        }
        // QUEUED at 0 is sent on the caller's thread before the worker is queued, so listeners get
        // it before any update from download().
        progress(entry, 0, PSDownloadState.QUEUED);
        PSThreadManager.getInstance().submit(() -> download(entry));
    }

    protected void download(DownloadEntry entry) {
        String guid = entry.getEditionGuid();
        File editionDir = getEditionDir(mApplication.getFilesDir(), guid);
        File zip = new File(editionDir.getParentFile(), guid + ".zip");
        // Every step that touches the network, disk or database can throw, and every throw lands
        // in the single catch, which removes the zip and the edition's row and files and then
        // fails the listeners.
        try {
            ReaderEdition stored = db().readerEditionDao().getEdition(guid);
            // An edition already stored as downloaded is reported as an ALREADY_DOWNLOADED
            // failure. This return skips the catch block, so nothing is deleted.
            if (stored != null && stored.isDownloaded()) {
                finish(entry, null, new ContentException(ContentException.Reason.ALREADY_DOWNLOADED, TAG));
                return;
            }
            // The feed entry is read into memory by calling fetch() with no stream, which reports
            // no progress; only the zip's bytes move the percent.
            String editionJson = new String(fetch(mReaderManager.getEndpointManager().getEditionEndpoint(guid).toString(), null, entry), StandardCharsets.UTF_8);
            ReaderEdition edition = PSContentManager.parseEdition(new JSONObject(editionJson));
            // Without a zip url there is nothing to download, so the edition is rejected before
            // any row is written.
            if (edition == null || TextUtils.isEmpty(edition.getZipUrl())) {
                throw new ContentException(ContentException.Reason.INVALID_EDITION, TAG);
            }
            edition.setEditionGuid(guid);
            // The requested guid replaces whatever the feed entry carried, and an empty
            // publication id falls back to the one passed to get().
            if (TextUtils.isEmpty(edition.getPublicationId())) edition.setPublicationId(entry.getPubGuid());
            // The row is stored before the zip is fetched. If any later step fails, the catch
            // removes it again through deleteEdition().
            db().readerEditionDao().upsert(edition);

            progress(entry, 0, PSDownloadState.DOWNLOADING);
            entry.setZipLocation(zip.getAbsolutePath());
            // Creates the editions directory if it is missing, because FileOutputStream fails when
            // the parent directory does not exist.
            zip.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(zip)) {
                fetch(edition.getZipUrl(), out, entry);
            }
            // 90 marks the end of the byte transfer. Extraction and storing share the last ten
            // percent, and 100 is sent only by finish().
            progress(entry, 90, PSDownloadState.EXTRACTING);
            unzip(zip, editionDir, entry);
            // The zip is deleted once it is unpacked, but its name is still stored in the row as
            // the file name.
            zip.delete();

            List<ReaderPage> pages = PSContentManager.parsePages(edition,
                    new JSONObject(new String(java.nio.file.Files.readAllBytes(new File(editionDir, PAGES_FILE).toPath()), StandardCharsets.UTF_8)));
            for (ReaderPage page : pages) {
                page.setContentDir(editionDir.getAbsolutePath());
                page.setIsDownloaded(true);
                page.setIsFromZip(true);
            }
            // This is the last cancel check before page rows are written; a cancel that arrives
            // after it no longer stops the download.
            checkCancelled(entry);
            db().readerPageDao().insertPages(pages);
            edition.setContentDir(editionDir.getAbsolutePath());
            edition.setFileName(zip.getName());
            edition.setPageCount(pages.size());
            edition.setIsDownloaded(true);
            edition.setIsFromZip(true);
            // Rewrites the row that was upserted earlier, now with the content directory, the page
            // count and the downloaded flags.
            db().readerEditionDao().replace(edition);
            finish(entry, edition, null);
        } catch (Throwable t) {
            zip.delete();
            // The state is read before deleteEdition and finish run. A cancel turns a plain I/O or
            // parse error into CANCELLED, while a ContentException, including the one
            // checkCancelled throws, keeps its own reason.
            boolean cancelled = entry.getState() == PSDownloadState.CANCELLED;
            ContentException e = t instanceof ContentException ? (ContentException) t
                    : new ContentException(cancelled ? ContentException.Reason.CANCELLED : ContentException.Reason.CONNECTION_ERROR, TAG, t);
            deleteEdition(guid);
            finish(entry, null, e);
        }
    }

    /**
     * Reads the url into the stream (or answers its body when there is none), with the feed's
     * headers, stopping when the download is cancelled or the server stalls past the timeout.
     */
    protected byte[] fetch(String url, OutputStream out, DownloadEntry entry) throws IOException, ContentException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestProperty("feed-version", "3.0");
        connection.setRequestProperty("Device-Type", RequestQueueSingleton.DEVICE_TYPE);
        try {
            int status = connection.getResponseCode();
            // Any status outside 200 to 299 fails the request: 404 becomes NOT_FOUND, and every
            // other status, such as 500, becomes CONNECTION_ERROR.
            if (status < 200 || status >= 300) {
                throw new ContentException(status == 404 ? ContentException.Reason.NOT_FOUND : ContentException.Reason.CONNECTION_ERROR,
                        TAG, new IOException("HTTP " + status + " for " + url));
            }
            // This is -1 when the server sends no length, and then no percent is reported while
            // the bytes arrive.
            long total = connection.getContentLengthLong();
            // With no target stream the body is collected in memory and returned; with a stream
            // nothing is kept and null is returned.
            java.io.ByteArrayOutputStream body = out == null ? new java.io.ByteArrayOutputStream() : null;
            OutputStream target = out == null ? body : out;
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[16 * 1024];
                long read = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Checked once per buffer of up to 16 KiB, so a cancel stops the transfer at
                    // the next chunk that arrives.
                    checkCancelled(entry);
                    target.write(buffer, 0, count);
                    read += count;
                    // Scales the bytes read to 0 to 90. For example, 5 MB read out of 10 MB gives
                    // 5 * 90 / 10 = 45. The multiplication is done in long before the cast, and
                    // progress() drops repeated percents, so growth of less than one percent sends
                    // nothing.
                    if (out != null && total > 0) progress(entry, (int) (read * 90 / total), PSDownloadState.DOWNLOADING);
                }
            }
            return body == null ? null : body.toByteArray();
        } finally {
            // Runs in finally, so the connection is released on success, on an HTTP error and on a
            // cancel.
            connection.disconnect();
        }
    }

    /**
     * Rebuilds the edition directory from nothing, writes each zip entry beneath it, and checks
     * for a cancel before each entry.
     */
    private void unzip(File zip, File dir, DownloadEntry entry) throws IOException, ContentException {
        // Removes whatever an earlier attempt left, so the directory holds only this zip's
        // content.
        deleteRecursively(dir);
        dir.mkdirs();
        // The trailing separator makes the prefix test exact: editions/e1/ does not match a file
        // under editions/e10/.
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            ZipEntry zipEntry;
            byte[] buffer = new byte[16 * 1024];
            while ((zipEntry = in.getNextEntry()) != null) {
                checkCancelled(entry);
                File file = new File(dir, zipEntry.getName());
                // An entry name such as ../other.txt resolves outside the directory and stops the
                // extraction with an IOException, which download() reports as a failure.
                if (!file.getCanonicalPath().startsWith(root)) throw new IOException("Entry outside the edition: " + zipEntry.getName());
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Creates the parent directories of a file whose directory entry comes later in
                // the zip or is not there at all.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies exactly one file.
                    int count;
                    while ((count = in.read(buffer)) != -1) out.write(buffer, 0, count);
                }
            }
        }
    }

    /**
     * Throws only for CANCELLED. The exception already has the CANCELLED reason, so download()'s
     * catch passes it on unchanged.
     */
    private void checkCancelled(DownloadEntry entry) throws ContentException {
        if (entry.getState() == PSDownloadState.CANCELLED) {
            throw new ContentException(ContentException.Reason.CANCELLED, TAG);
        }
    }

    /**
     * Notifies the listeners on the calling thread. That is the worker thread for every update
     * except the QUEUED one that get() sends.
     */
    protected void progress(DownloadEntry entry, int percent, PSDownloadState state) {
        // Once an entry is cancelled, its percent and state stay as they are and listeners hear
        // nothing more until finish().
        if (entry.getState() == PSDownloadState.CANCELLED) return;
        // Only a repeated DOWNLOADING update at the same percent is dropped. A change of state
        // still notifies even at the same percent, as QUEUED 0 followed by DOWNLOADING 0 does.
        if (percent == entry.getProgress() && state == entry.getState() && state == PSDownloadState.DOWNLOADING) return;
        entry.setProgress(percent);
        entry.setState(state);
        for (IContentManager.IContentProgressListener listener : entry.getListeners()) {
            listener.progressUpdate(entry.getEditionGuid(), percent, state);
        }
    }

    /**
     * The entry is removed before the listeners are notified, so a listener that checks
     * isInProgress or calls get() again from its callback sees no running download.
     */
    private void finish(DownloadEntry entry, ReaderEdition edition, ContentException error) {
        // The two-argument remove leaves the map unchanged if the guid now maps to a different
        // entry.
        mDownloads.remove(entry.getEditionGuid(), entry);
        if (edition != null) {
            progress(entry, 100, PSDownloadState.SUCCESS);
        } else if (entry.getState() != PSDownloadState.CANCELLED) {
            entry.setState(PSDownloadState.FAILED);
        }
        for (IContentManager.IContentProgressListener listener : entry.getListeners()) {
            if (edition != null) listener.deliverContent(edition);
            else listener.failed(error);
        }
    }

    @Override
    public void cancelDownload(String pubGuid, String editionGuid) {
        DownloadEntry entry = getEntry(editionGuid);
        if (entry != null) {
            entry.setState(PSDownloadState.CANCELLED);
        }
    }

    /**
     * Gives the download of the entry's edition the entry's state; a cancelled one stops.
     */
    public void cancelDownload(String pubGuid, DownloadEntry downloadEntry) {
        // Finds the running entry by the given entry's guid, which may be a different object, and
        // copies the given state onto it. Only CANCELLED makes the worker stop.
        DownloadEntry entry = downloadEntry == null ? null : getEntry(downloadEntry.getEditionGuid());
        if (entry != null) {
            entry.setState(downloadEntry.getState());
        }
    }

    @Override
    public void remove(final String editionGuid, final IContentManager.IContentListener<PageCollection> listener) {
        DownloadEntry running = getEntry(editionGuid);
        // A running download is marked cancelled right away, before the background deletion, so
        // its worker unwinds instead of going on to write rows.
        if (running != null) running.setState(PSDownloadState.CANCELLED);
        PSThreadManager.getInstance().submit(() -> {
            try {
                ReaderEdition edition = db().readerEditionDao().getEdition(editionGuid);
                // The database lookup runs before the empty-guid test. Either case answers
                // NOT_FOUND and deletes nothing.
                if (TextUtils.isEmpty(editionGuid) || edition == null) {
                    if (listener != null) listener.failed(new ContentException(ContentException.Reason.NOT_FOUND, TAG));
                    return;
                }
                deleteEdition(editionGuid);
                // The listener gets the row that was read before the deletion.
                if (listener != null) listener.deliverContent(edition);
            } catch (Throwable t) {
                if (listener != null) listener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        });
    }

    /** Deletes the edition's row, its pages but bookmarked ones, and its files. */
    protected void deleteEdition(String editionGuid) {
        // Deletes the files first, then the pages, then the row. It only acts on whatever is
        // present, so it serves partial downloads as well as complete ones.
        deleteRecursively(getEditionDir(mApplication.getFilesDir(), editionGuid));
        new File(new File(mApplication.getFilesDir(), EDITIONS_DIR), editionGuid + ".zip").delete();
        for (ReaderPage page : db().readerPageDao().getPages(editionGuid)) {
            // Bookmarked pages stay in the database with no files behind them, so bookmarks
            // outlive the edition.
            if (page.isBookmarked()) {
                page.setIsDownloaded(false);
                page.setContentDir(null);
                db().readerPageDao().replace(page);
            } else {
                db().readerPageDao().delete(page);
            }
        }
        ReaderEdition edition = db().readerEditionDao().getEdition(editionGuid);
        if (edition != null) db().readerEditionDao().delete(edition);
    }

    /**
     * listFiles returns null for a plain file or a missing path, which ends the recursion.
     * Children are deleted first because File.delete fails on a directory that is not empty, and
     * failed deletes are ignored.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        file.delete();
    }
}
