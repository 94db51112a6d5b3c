/*
 * Turns a page's media objects into actions for the reader's action manager. loadOverlays fetches
 * a page's media list once through the content manager and stores it on the page so later calls
 * reuse it. loadMediaObject switches on the media type and hands each object to a per-type loader.
 * Each loader builds an action carrying the object or its target, plus the edition GUID. Link and
 * article objects with no usable target end in handleUnknown, which sends a generic OPEN_MEDIA_OBJ
 * action. Every entry point catches its own errors and reports them through
 * ReaderManager.reportError instead of throwing.
 */
package com.sollario.reader_sdk.component.reader.overlays.medialoader;

import android.app.Activity;
import android.text.TextUtils;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderPage;

import java.util.List;

public class PSMediaLoader extends BaseManager implements IMediaLoader {

    /**
     * Used both as the origin of every action built here and as the source tag of every reported
     * ContentException.
     */
    private final static String TAG = "PS_" + "PSMediaLoader";

    public PSMediaLoader( IReaderManager readerManager) {
        super(readerManager);
    }

    /**
     * Fallback for the link and article loaders when they cannot build a more specific action; the
     * receiver gets the whole media object and decides what to do with it.
     */
    @Override
    public void handleUnknown(MediaObject mediaObject) {
        try {

            //If all else fails handoff the Action
            Action action = new Action(Action.ActionName.OPEN_MEDIA_OBJ, TAG);
            action.addParam(Action.ActionParam.MEDIA_OBJECT, mediaObject);
            action.addParam(Action.ActionParam.EDITION_GUID, mediaObject.getEditionGuid());
            mReaderManager.getActionManager().notify(action);

        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * A null page does nothing at all, so the listener is never called in that case.
     */
    @Override
    public void loadOverlays(final ReaderPage page, final IContentManager.IContentListListener<List<MediaObject>> contentListListener) {
        if (page != null) {
            try {
                // Wraps the caller's listener so delivered content is stored on the page before
                // being forwarded, which is what lets the cached branch below skip the content
                // manager next time. A failure is only forwarded and leaves the page's list unset,
                // so the next call fetches again.
                IContentManager.IContentListListener<List<MediaObject>> interceptorListener = new IContentManager.IContentListListener<List<MediaObject>>() {
                    @Override
                    public void deliverContent(final List<MediaObject> content) {
                        page.setMediaObjects(content);
                        if (contentListListener != null) {
                            contentListListener.deliverContent(content);
                        }
                    }

                    @Override
                    public void failed(final ContentException ex) {
                        if (contentListListener != null) {
                            contentListListener.failed(ex);
                        }
                    }
                };

                List<MediaObject> pageContent = page.getMediaObjects();
                // Any non-null list, including an empty one, counts as already loaded and is
                // delivered synchronously without a fetch.
                if (pageContent != null) {
                    interceptorListener.deliverContent(pageContent);
                } else {
                    ReaderManagerInstance.getInstance().getContentManager().getOverlays(page, interceptorListener);
                }
            } catch (Exception ex) {
                if (contentListListener != null) {
                    contentListListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, ex));
                }
            }
        }
    }

    /**
     * The checks run in order, so a colon wins over an at sign: a target holding both becomes
     * OPEN_URI, one with only an at sign becomes OPEN_EMAIL, and "12" becomes GOTOPAGE with page
     * 12.
     */
    @Override
    public <T extends PageCollection> void loadLinkMediaObject(final Activity activity, MediaObject mediaObject, final T edition) {
        try {
            String url = mediaObject.getTarget();
            if (!TextUtils.isEmpty(url)) {
                Action action = new Action();
                if (url.contains(":")) {
                    action.setName(Action.ActionName.OPEN_URI);
                    action.addParam(Action.ActionParam.URI, url);
                } else if (url.contains("@")) {
                    action.setName(Action.ActionName.OPEN_EMAIL);
                    action.addParam(Action.ActionParam.EMAIL, url);
                } else if (TextUtils.isDigitsOnly(url)) {
                    action.setName(Action.ActionName.GOTOPAGE);
                    // A digit string too large for an int makes parseInt throw; the catch below
                    // reports it and handleUnknown is not reached.
                    action.addParam(Action.ActionParam.PAGE_NUM, Integer.parseInt(url));
                }
                // When no branch matched, the action has neither a name nor params, so control
                // drops to handleUnknown; an empty or null target takes the same path.
                if (action.getName() != null && action.getParams().size() > 0) {
                    action.addParam(Action.ActionParam.EDITION_GUID,edition.getEditionGuid());
                    action.setOrigin(TAG);
                    mReaderManager.getActionManager().notify(action);
                    return;
                }
            }

            //If all else fails handoff the Action
            handleUnknown(mediaObject);
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * Opens the article as a popup keyed by the id from getArticleIdFromMediaObject; an empty or
     * null id goes to handleUnknown instead.
     */
    @Override
    public <T extends PageCollection> void loadArticleMediaObject(final Activity activity, MediaObject mediaObject, final T edition) {
        try {
            Action action = new Action(Action.ActionName.OPEN_POPUP, TAG);
            String articleId = getArticleIdFromMediaObject(mediaObject);
            if (!TextUtils.isEmpty(articleId)) {
                action.addParam(Action.ActionParam.POPUP_ID, articleId);
                action.addParam(Action.ActionParam.EDITION_GUID,edition.getEditionGuid());
                mReaderManager.getActionManager().notify(action);
            } else {
                //If all else fails handoff the Action
                handleUnknown(mediaObject);
            }
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
    }

    /**
     * Prefers the file field. When that is empty or the marker "NO_AUDIO", the tracking value is
     * used with every "mo_" and "li_" removed, so "mo_1234" gives "1234". If tracking is empty
     * too, the file value itself is returned, possibly empty or null; null is also returned after
     * an error is reported.
     */
    @Override
    public String getArticleIdFromMediaObject(MediaObject mediaObject) {
        try {
            // Assign the file ID
            String articleId = mediaObject.getFile();

            // Check the article ID and Tracking IDs
            if (TextUtils.isEmpty(articleId) || articleId.equals("NO_AUDIO")) {
                String tracking = mediaObject.getTracking();
                if (!TextUtils.isEmpty(tracking)) {
                    articleId = tracking.replace("mo_", "").replace("li_", "");
                }
            }
            return articleId;
        } catch (Throwable t){
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
        }
        return null;
    }

    /**
     * The OVideo, gallery and video loaders share one shape: an action named for the type that
     * carries the whole media object and the edition GUID.
     */
    @Override
    public <T extends PageCollection> void loadOVideoMediaObject(Activity activity, MediaObject mediaObject, final T edition) {
        try {
            Action action = new Action(Action.ActionName.OPEN_OVIDEO, TAG);
            action.addParam(Action.ActionParam.MEDIA_OBJECT, mediaObject);
            action.addParam(Action.ActionParam.EDITION_GUID,edition.getEditionGuid());
            mReaderManager.getActionManager().notify(action);
        } catch (Exception e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION,TAG,e));
        }
    }

    @Override
    public <T extends PageCollection> void loadGalleryMediaObject(Activity activity, MediaObject mediaObject, final T edition) {
        try {
            Action action = new Action(Action.ActionName.OPEN_GALLERY, TAG);
            action.addParam(Action.ActionParam.MEDIA_OBJECT, mediaObject);
            action.addParam(Action.ActionParam.EDITION_GUID,edition.getEditionGuid());
            mReaderManager.getActionManager().notify(action);
        } catch (Exception e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION,TAG,e));
        }
    }

    @Override
    public <T extends PageCollection> void loadVideoMediaObject(Activity activity, MediaObject mediaObject, final T edition) {
        try {
            Action action = new Action(Action.ActionName.OPEN_VIDEO, TAG);
            action.addParam(Action.ActionParam.MEDIA_OBJECT, mediaObject);
            action.addParam(Action.ActionParam.EDITION_GUID,edition.getEditionGuid());
            mReaderManager.getActionManager().notify(action);
        } catch (Exception e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION,TAG,e));
        }
    }

    /**
     * lastModified is used only for audio, where it is passed into the media file endpoint; a null
     * media object or an empty media type does nothing.
     */
    @Override
    public <T extends PageCollection> void loadMediaObject(final Activity activity, MediaObject mediaObject, final T edition, long lastModified) {
        if (mediaObject != null) {
            try {
                String mediaType = mediaObject.getMediaType();
                if (!TextUtils.isEmpty(mediaType)) {
                    switch (mediaType) {
                        case "OGALLERY": {
                            loadGalleryMediaObject(activity, mediaObject, edition);
                            break;
                        }
                        // These three type names all share the plain video loader.
                        case "VIDEO":
                        case "VIMEO":
                        case "BRIGHTCOVE": {
                            loadVideoMediaObject(activity, mediaObject,edition);
                            break;
                        }
                        case "ARTICLE": {
                            loadArticleMediaObject(activity, mediaObject,edition);
                            break;
                        }
                        // Closes a view named by the media object's string form instead of opening
                        // anything.
                        case "VIDEOCLOSE": {
                            Action action = new Action(Action.ActionName.CLOSE_VIEW, TAG);
                            action.addParam(Action.ActionParam.CUSTOM_VIEW, mediaObject.toString());
                            action.addParam(Action.ActionParam.EDITION_GUID,edition.getEditionGuid());
                            mReaderManager.getActionManager().notify(action);
                            break;
                        }
                        case "AUDIO": {
                            if (!TextUtils.isEmpty(mediaObject.getFile())) {
                                String url = ReaderManagerInstance.getInstance().getEndpointManager().getMediaFileEndpoint(mediaObject, lastModified).toString();
                                if (!TextUtils.isEmpty(url)) {
                                    // Forces an mp3 suffix, so "clip" becomes "clip.mp3" while
                                    // "clip.mp3" is left alone; the MIME type set below matches
                                    // it.
                                    if (!url.endsWith(".mp3")) {
                                        url += ".mp3";
                                    }
                                    Action action = new Action(Action.ActionName.OPEN_URI, TAG);
                                    action.addParam(Action.ActionParam.URI, url);
                                    action.addParam(Action.ActionParam.MIME_TYPE, "audio/mpeg");
                                    action.addParam(Action.ActionParam.EDITION_GUID,edition.getEditionGuid());
                                    ReaderManagerInstance.getInstance().getActionManager().notify(action);
                                    // This break sits inside both checks, so with an empty file or
                                    // an empty URL the AUDIO block ends without breaking and runs
                                    // the OVIDEO case below.
                                    break;
                                }
                            }
                        }
                        // audio without a usable file falls through to the OVideo handler
                        case "OVIDEO": {
                            loadOVideoMediaObject(activity, mediaObject,edition);
                            break;
                        }
                        // Any other type is treated as a target string and classified by
                        // loadLinkMediaObject.
                        default: {
                            loadLinkMediaObject(activity, mediaObject,edition);
                        }
                    }
                }
            } catch (Throwable t) {
                ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            }
        }
    }
}
