/*
 * Declares the image loader. Images go into an ImageView, arrive as ByteContent through a
 * listener, or come back as Drawables. The placeholder, fallback and error images each have a url,
 * a drawable and a scale type to read or set.
 */
package com.sollario.reader_sdk.component.images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.sollario.reader_sdk.component.content.IContentManager.IContentListener;
import com.sollario.reader_sdk.component.listener.Listeners;
import com.sollario.reader_sdk.component.object.content.ByteContent;

/**
 * Loads the reader's images into views, with the placeholder, fallback and error images shown
 * while one loads, when there is none, or when it fails.
 */
public interface IImageManager {

    String getPlaceHolderUrl();

    void setPlaceHolderUrl(String placeholderUrl);

    Drawable getPlaceHolderDrawable();

    ImageView.ScaleType getErrorScaleType();

    void setErrorScaleType(ImageView.ScaleType scaleType);

    /**
     * The four loadImage forms differ only in whether they take ImageOptions and an
     * IContentListener for the loaded bytes.
     */
    void loadImage(ImageView iv, String url);

    void loadImage(ImageView iv, String url, ImageOptions options);

    void loadImage(ImageView iv, String url, IContentListener<ByteContent> imageContentListener);

    void loadImage(ImageView iv, String url, ImageOptions options, IContentListener<ByteContent> imageContentListener);

    /**
     * Takes a Context and a name rather than a url; the second form also takes a listener of
     * ByteContent.
     */
    Drawable getDrawable(Context context, String name);

    Drawable getDrawable(Context context, String name, IContentListener<ByteContent> fallbackListener);

    /**
     * Returns nothing and takes no view, so its result reaches the caller through the listener.
     */
    void downloadImage(Context context, String url, ImageOptions options, IContentListener<ByteContent> imageContentListener);

    void downloadImage(Context context, String url, IContentListener<ByteContent> imageContentListener);

    String getPlaceholderUrl();

    void setPlaceholderUrl(String placeholderUrl);

    Drawable getPlaceholderDrawable();

    ImageView.ScaleType getPlaceholderScaleType();

    void setPlaceholderScaleType(ImageView.ScaleType scaleType);

    String getFallbackUrl();

    void setFallbackUrl(String fallbackPlaceholder);

    /**
     * Fallback and error images load with optional ImageOptions and report through the same
     * listener type as loadImage.
     */
    void loadFallbackDrawable(ImageOptions options, IContentListener<ByteContent> listener);

    void loadFallbackDrawable(IContentListener<ByteContent> listener);

    Drawable getFallbackDrawable();

    ImageView.ScaleType getFallbackScaleType();

    void setFallbackScaleType(ImageView.ScaleType scaleType);

    String getErrorUrl();

    void setErrorUrl(String errorPlaceholder);

    void loadErrorDrawable(ImageOptions options, IContentListener<ByteContent> listener);

    void loadErrorDrawable(IContentListener<ByteContent> listener);

    Drawable getErrorDrawable();

    /**
     * Works on raw bytes with Glide's own RequestOptions and RequestListener instead of
     * ImageOptions.
     */
    void loadBytesAsDrawable(byte[] bytes, RequestOptions requestOptions, RequestListener<Drawable> listener);

    void loadPlaceholder(ImageOptions options, IContentListener<ByteContent> listener);

    /**
     * Unlike loadPlaceholder, takes no options and reports a Drawable through a SimpleResult.
     */
    void loadPlaceHolder(Listeners.SimpleResult<Drawable> listener);

    void tint(ImageView imageView, int color);
}
