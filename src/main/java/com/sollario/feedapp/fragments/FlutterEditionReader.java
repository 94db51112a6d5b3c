/*
 * Customises the PDF edition reader for the Flutter app. Sharing is dropped when the reader
 * plugin's flag says so, and the bookmark prompt icons are loaded from the Flutter asset bundle.
 * The icon folder comes from the reader plugin if one is set. Each icon falls back to the default
 * readerui folder when the chosen folder lacks that file.
 */
package com.sollario.feedapp.fragments;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.sollario.feedapp.ReaderPluginLauncher;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.fragment.reader.PSPdfReader;
import com.pdftron.pdf.utils.StateListDrawableBuilder;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.loader.FlutterLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class FlutterEditionReader extends PSPdfReader {

    private static final String TAG = "PS_FlutterEditionReader";

    @Override
    public void sharePageAction(Action pageAction) {
        // When disableNativeShare is set, the share action is dropped entirely rather than handed
        // to the base reader.
        if (!ReaderPluginLauncher.disableNativeShare) {
            super.sharePageAction(pageAction);
        }
    }

    @Override
    protected void setupPagePromptIcons() {
        try {
            String iconFolder = "assets/readerui";
            if (!TextUtils.isEmpty(ReaderPluginLauncher.iconFolder)) {
                iconFolder = ReaderPluginLauncher.iconFolder;
            }

            final AssetManager assets = ReaderManagerInstance.getInstance().getApplicationContext().getAssets();

            final FlutterLoader flutterLoader = FlutterInjector.instance().flutterLoader();
            // Flutter assets are packed under a prefixed path, so each Flutter asset path is
            // turned into its AssetManager key before it is listed or opened.
            String iconFolderKey = flutterLoader.getLookupKeyForAsset(iconFolder);
            // Lists the file names in the chosen folder, which are used only to check which icons
            // the folder provides.
            ArrayList<String> assetsArray = new ArrayList<>(Arrays.asList(assets.list(iconFolderKey)));

            Drawable mActiveDrawable;
            Drawable mInactiveDrawable;
            // load active icon
            if (assetsArray.contains("bookmark_active.png")) {
                mActiveDrawable = getDrawableFromAssets(flutterLoader.getLookupKeyForAsset(iconFolder + "/bookmark_active.png"), assets);
            } else {
                // Fallback for a custom folder that lacks the icon; the default folder is expected
                // to contain it.
                mActiveDrawable = getDrawableFromAssets(flutterLoader.getLookupKeyForAsset("assets/readerui/bookmark_active.png"), assets);
            }

            if (assetsArray.contains("bookmark_inactive.png")) {
                mInactiveDrawable = getDrawableFromAssets(flutterLoader.getLookupKeyForAsset(iconFolder + "/bookmark_inactive.png"), assets);
            } else {
                mInactiveDrawable = getDrawableFromAssets(flutterLoader.getLookupKeyForAsset("assets/readerui/bookmark_inactive.png"), assets);
            }

            // The active icon is shown for the selected state of the page prompt, and the inactive
            // one by default.
            mPageSelectPrompt.setSelectedIconDrawable(mActiveDrawable);
            mPageSelectPrompt.setDefaultIconDrawable(mInactiveDrawable);

        } catch (Throwable t) {
            // Any failure, such as a missing reader instance or folder, is reported through
            // ReaderManager instead of being thrown.
            ContentException contentException = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            contentException.setInternalException(t);
            ReaderManager.reportError(contentException);
        }
    }

    /**
     * Decodes the asset at the given AssetManager path into a bitmap and wraps it as the normal
     * state of a StateListDrawable; returns null on an IOException.
     */
    protected Drawable getDrawableFromAssets(String imageUri, AssetManager assetManager) {
        try {
            AssetFileDescriptor afd = assetManager.openFd(imageUri);
            InputStream ims = afd.createInputStream();

            // load image as Drawable
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
            StateListDrawable stateListDrawable = new StateListDrawableBuilder().setNormalDrawable(bitmapDrawable).build();
            afd.close();
            return stateListDrawable;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
