/*
 * Loads images into ImageView instances and fetches raw image bytes. It combines an in-memory LRU
 * bitmap cache, a download cache, a content manager for remote fetches, and Glide for decoding and
 * display. The public loadImage runs on a worker thread: it picks a placeholder, then finds the
 * image in memory, in the download cache, over the network or as a drawable resource name. It then
 * hands the data to a private loadImage, which builds the Glide request and starts it on the UI
 * thread. Each step compares a URL tag on the view, so results for a view since tagged with
 * another URL are dropped. Placeholder, fallback and error drawables fetched by URL are kept in
 * shared fields for later loads and getters, and failures go through a listener that shows the
 * fallback image before telling the caller.
 */
package com.sollario.reader_sdk.component.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide.RequestOptionsFactory;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.IContentManager.IContentListener;
import com.sollario.reader_sdk.component.downloads2.cache.CachedObject;
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager;
import com.sollario.reader_sdk.component.downloads2.cache.ICacheManager.CacheDaoListener;
import com.sollario.reader_sdk.component.encryption.IEncryptionManager;
import com.sollario.reader_sdk.component.encryption.PSEncryptionManager;
import com.sollario.reader_sdk.component.images.glide.GlideApp;
import com.sollario.reader_sdk.component.images.glide.GlideRequest;
import com.sollario.reader_sdk.component.images.glide.GlideRequests;
import com.sollario.reader_sdk.component.listener.Listeners;
import com.sollario.reader_sdk.component.object.content.ByteContent;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.threading.PSThreadManager;
import com.sollario.reader_sdk.util.PSUtils;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.NetworkUtils;

import java.io.ByteArrayOutputStream;

/**
 * Image manager built from the reader manager's cache, content and encryption managers. Its
 * loading methods report every internal exception through ReaderManager.reportError or a listener
 * instead of throwing to the caller.
 */
public class PSImageManager extends BaseManager implements IImageManager {

	private static final String TAG = "PS_" + "PSImageManager";

	/**
	 * Bitmaps keyed by URL, sized in kilobytes. Filled by addToMemCache after successful loads;
	 * read by both loadImage and downloadImage when ImageOptions.useMemCache is set.
	 */
	private final LruCache<String, Bitmap> mMemCache;

	/**
	 * Collaborators taken from the reader manager once, in the constructor. If an earlier getter
	 * there throws, the later fields stay null.
	 */
	private ICacheManager mCacheManager;
	private IContentManager mContentManager;
	private IEncryptionManager mEncryptionManager;

    /**
     * URL and drawable pairs for placeholder, fallback and error images. downloadImageResource
     * writes both fields of a pair when a fetched drawable is ready. The getters and the
     * placeholder choice in loadImage read them.
     */
    protected String mPlaceHolderUrl;
    protected Drawable mPlaceHolder;
	protected String mFallbackUrl;
	protected Drawable mFallback;
	protected String mErrorUrl;
	protected Drawable mError;

	/**
	 * Defaults used by the private loadImage when ImageOptions gives no error or placeholder scale
	 * type. The fallback one is only read and written through its getter and setter here.
	 */
	private ScaleType mErrorScaleType = ScaleType.FIT_CENTER;
	private ScaleType mFallbackScaleType = ScaleType.FIT_CENTER;
	private ScaleType mPlaceholderScaleType = ScaleType.FIT_CENTER;

	/**
	 * Base options for every Glide request made here: no disk cache, no Glide memory cache and
	 * immediate priority. Caching is done only by mMemCache and the cache manager.
	 */
	private RequestOptions mDefaultRequestOptions;

	/**
	 * Screen bounds used to cap decoded sizes; index 0 is compared with image width and index 1
	 * with height.
	 */
	private int[] mScreenSize;
	
	/**
	 * Sets up the memory cache first, so it exists even if reading the collaborators or the screen
	 * size fails. Those failures are reported and the constructor still completes.
	 */
	public PSImageManager(IReaderManager vendorManager) {
		super(vendorManager);
		// Get memory class of this device, exceeding this amount will throw an
		// OutOfMemory exception.
		final long memClass = Runtime.getRuntime().maxMemory() / 1024;

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = (int) (memClass / 8);

		// The cache limit and sizeOf both use kilobytes. For example, with maxMemory of 256 MB the
		// limit is 262144 / 8 = 32768 KB, and a 1080x1920 ARGB_8888 bitmap weighs 8294400 / 1024 =
		// 8100 KB, so about four such bitmaps fit before the least recently used is evicted.
		mMemCache = new LruCache<String, Bitmap>(cacheSize){
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				try {
					// Integer division rounds small bitmaps down to zero. A 10x10 ARGB_8888 bitmap
					// is 400 bytes, giving 0, so it is counted as 1 KB.
					int bytes = bitmap.getByteCount() / 1024;
					return bytes == 0?1:bytes;
				} catch (Throwable e) {
					ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
				}

				// Only reached when reading the byte count threw; the error is reported and the
				// entry weighs nothing.
				return 0;
			}
		};
		
		try {
			mScreenSize = DeviceUtils.getScreenSize(mApplication);
			mCacheManager = vendorManager.getCacheManager();
			mContentManager = vendorManager.getContentManager();
			mEncryptionManager = vendorManager.getEncryptionManager();

            // Per-call options from RequestOptionsBuilder are applied on top of these in each
            // request.
            mDefaultRequestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).priority(Priority.IMMEDIATE).skipMemoryCache(true);
		} catch (Throwable e) {
			ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
		}
	}

	@Override
	public String getPlaceHolderUrl() {
		return mPlaceHolderUrl;
	}

	@Override
	public void setPlaceHolderUrl(String placeholderUrl) {
		mPlaceHolderUrl = placeholderUrl;
	}

	@Override
	public Drawable getPlaceHolderDrawable() {
		return mPlaceHolder;
	}

	@Override
	public ScaleType getErrorScaleType() {
		return mErrorScaleType;
	}

	@Override
	public void setErrorScaleType(ScaleType scaleType) {
		mErrorScaleType = scaleType;
	}

    /**
     * Adds only if the key is absent, so the first bitmap stored under a URL stays until evicted
     * and later loads of that URL do not replace it.
     */
    public void addToMemCache(String key, Bitmap bitmap) {
		try {
			// Holding the cache lock makes the absent-check and put one step for concurrent
			// callers of this method. getBitmapFromMemCache reads without the lock.
			synchronized (mMemCache) {
                if (getBitmapFromMemCache(key) == null) {
                    mMemCache.put(key, bitmap);
                }
			}
		} catch (Throwable e) {
			ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
		}
    }

    /**
     * Returns true only when the view's URL tag equals imgUrl. Loading code calls this before and
     * after each asynchronous step, so a result for a view whose tag has since changed is
     * discarded. A view with no tag never loads.
     */
    public boolean checkTag(View v, String imgUrl) {
		try {
			Object tag = v.getTag(com.sollario.reader_sdk.R.id.tag_imageUrl);

			if (tag != null) {
				if (tag.equals(imgUrl)) {
					return true;
				} else {
					Log.e(TAG, "Tag does not match: " + imgUrl);
					return false;
				}
			} else {
				Log.e(TAG, "Missing tag on image, expected: " + imgUrl);
				return false;
			}
		} catch (Throwable e) {
			ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
			return false;
		}
    }

    /**
     * LruCache.get also marks the entry as most recently used, which delays its eviction.
     */
    public Bitmap getBitmapFromMemCache(String key) {
		return mMemCache.get(key);

    }

	/**
	 * Uses default ImageOptions and no caller listener.
	 */
	@Override
	public void loadImage(final ImageView iv, final String url) {
		try {
			loadImage(iv, url, new ImageOptions());
		} catch (Throwable e) {
			ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
		}
	}

	@Override
	public void loadImage(final ImageView iv, final String url, final ImageOptions options) {
		try {
			loadImage(iv, url, options, null);
		} catch (Throwable e) {
			ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
		}
	}

	/**
	 * Uses default ImageOptions and passes the caller's listener through.
	 */
	@Override
	public void loadImage(final ImageView iv, final String url, final IContentListener<ByteContent> imageContentListener) {
		try {
			loadImage(iv, url, new ImageOptions(), imageContentListener);
		} catch (Throwable e) {
			ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
		}
	}

	/**
	 * Main entry point. Everything runs on a worker thread, so the call returns at once. The view
	 * must already carry the URL tag, or nothing is loaded and no listener is called. Results and
	 * failures reach imageContentListener through fallbackListener.
	 */
	@Override
	public void loadImage(final ImageView iv, final String url, final ImageOptions options,
						  final IContentListener<ByteContent> imageContentListener) {
		PSThreadManager.getInstance().submit(() -> {
			// The drawable the view shows before loading starts. It is compared later to tell
			// whether a real image has since replaced it.
			Drawable layoutPlaceholder = iv.getDrawable();

			// Options for placeholder downloads: always stored in the memory cache, and shown with
			// the caller's placeholder scale type.
			final ImageOptions placeholderOptions = new ImageOptions();
			placeholderOptions.useMemCache = true;
			placeholderOptions.placeholderScaleType = options.placeholderScaleType;
			// One builder shared by all callbacks below. A placeholder set after an asynchronous
			// download only affects requests built afterwards.
			final RequestOptionsBuilder requestOptionsBuilder = new RequestOptionsBuilder();

			// An explicit drawable in the options wins over the resource id; the same rule applies
			// to fallback and error.
			Drawable placeholder = (options.placeholder != null ? options.placeholder :
					ContextCompat.getDrawable(mApplication, options.placeholderResource));
			Drawable fallback = (options.fallback != null ? options.fallback :
					ContextCompat.getDrawable(mApplication, options.fallbackResource));
			Drawable error = (options.error != null ? options.error :
					ContextCompat.getDrawable(mApplication, options.errorResource));

			requestOptionsBuilder.fallback(fallback);
			requestOptionsBuilder.error(error);
			requestOptionsBuilder.priority(options.mPriority);

			//Listener with ability to hijack the image content results
			final IContentListener<ByteContent> fallbackListener = new IContentListener<ByteContent>() {
				@Override
				public void deliverContent(final ByteContent content) {
					try {
						if (imageContentListener != null) {
							imageContentListener.deliverContent(content);
						}
					} catch (Throwable e) {
						ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
					}
				}

				@Override
				public void failed(final ContentException ex) {
					try {
						// If a real image replaced the starting drawable, it is kept and the
						// fallback is only recorded for later builds. Otherwise the fallback
						// drawable is loaded now with placeholder scaling.
						if (hasImage(iv) && iv.getDrawable() != layoutPlaceholder) {
							requestOptionsBuilder.fallback(fallback);
						} else {
							loadImage(iv, url, requestOptionsBuilder.build(), placeholderOptions, fallback, null, RESOURCE_TYPE.PLACEHOLDER);
						}
						if (imageContentListener != null) {
							imageContentListener.failed(ex);
						}
					} catch (Throwable e) {
						ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
					}
				}
			};

			try {
				// A tag mismatch skips the whole load silently, including the caller's listener.
				if (checkTag(iv, url)) {
					boolean placeholderMatches = false;
					// A placeholder drawable is shown at once on the UI thread, unless it is
					// already the view's current drawable.
					if (placeholder != null && placeholder != layoutPlaceholder) {
						// Placeholder drawable
						PSThreadManager.getInstance().submitOnUiThread(() -> iv.setImageDrawable(placeholder));
						placeholderMatches = true;
					}

					RequestListener placeholderListener = null;
					// With no drawable shown above, a placeholder is looked for by URL instead.
					if (!placeholderMatches) {
						// Placeholder listener, reports failures to the fallback listener
						placeholderListener = new RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(final GlideException e, final Object model,
														final Target<Drawable> target, final boolean isFirstResource) {
								// A failed placeholder load counts as a failed image load and
								// triggers the fallback handling.
								fallbackListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
								return false;
							}

							@Override
							public boolean onResourceReady(final Drawable resource, final Object model,
														   final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {

								Log.d(TAG, "onResourceReady: placeholder " + url + " " + isFirstResource);
								return false;
							}
						};

						// placeholder url
						String placeholderUrl;
						// Choosing the placeholder URL: a URL in the options is used unless it
						// equals the stored placeholder URL and that drawable is already loaded.
						// With no URL in the options, the stored URL is used only while its
						// drawable is still missing. For example, options URL "a" with a stored
						// "a" and a loaded drawable gives no download.
						if (!TextUtils.isEmpty(options.placeholderUrl)) {
							if (options.placeholderUrl.equals(getPlaceholderUrl()) && getPlaceholderDrawable() != null) {
								placeholderUrl = null;
							} else {
								placeholderUrl = options.placeholderUrl;
							}
						} else if (!TextUtils.isEmpty(getPlaceholderUrl()) && getPlaceholderDrawable() == null) {
							placeholderUrl = getPlaceholderUrl();
						} else {
							placeholderUrl = null;
						}

						// A cached bitmap becomes the request's placeholder at once; otherwise the
						// placeholder is downloaded and applied when it arrives.
						if (!TextUtils.isEmpty(placeholderUrl)) {
							Bitmap bitmap = getBitmapFromMemCache(placeholderUrl);
							if (bitmap != null) {
								requestOptionsBuilder.placeholder(new BitmapDrawable(iv.getResources(), bitmap));
							} else {
								final RequestListener listener = placeholderListener;
								downloadImageResource(placeholderUrl, placeholderOptions, loadedPlaceholder -> {
									// The tag is checked again because the download may finish
									// after the view was given another URL.
									if (checkTag(iv, url)) {
										if (loadedPlaceholder == null) {
											fallbackListener.failed(new ContentException(ContentException.Reason.INVALID_IMAGE, TAG));
										} else {
											// Load the placeholder
											if (hasImage(iv) && iv.getDrawable() != layoutPlaceholder) {
												requestOptionsBuilder.placeholder(loadedPlaceholder);
											} else {
												loadImage(iv, url, requestOptionsBuilder.build(), placeholderOptions, loadedPlaceholder, listener, RESOURCE_TYPE.PLACEHOLDER);
											}
										}
									}
								}, RESOURCE_TYPE.PLACEHOLDER);
							}
						}
					}

					// Image Bitmap from mem cache
					Bitmap fallbackBitmap = (options.useMemCache ? getBitmapFromMemCache(url) : null);
					// Cache miss or cache not used: the data comes from a URL or, for strings that
					// are not valid URLs, from a drawable resource name.
					if (fallbackBitmap == null) {
						if (PSUtils.isValidUrl(url)) {
							IContentListener<ByteContent> contentListener = new IContentListener<ByteContent>() {
								@Override
								public void deliverContent(final ByteContent content) {
									try {
										// Null content and content without bytes are both reported
										// as an invalid image.
										if (content != null) {
											byte[] img = content.getContent();
											if (img != null) {

												RequestListener requestListener = new RequestListener<Bitmap>() {
													@Override
													public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

														try {
															fallbackListener.failed(new ContentException(ContentException.Reason.CONNECTION_ERROR, TAG, e));
														} catch (Throwable ex) {
															fallbackListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
														}
														return false;
													}

													@Override
													public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
														try {
															// The cache key is the view's current tag, not url.
															// After a retry without the lm parameter the tag
															// holds the stripped URL, so the bitmap is cached
															// under it.
															if (target instanceof ViewTarget) {
																View view = ((ViewTarget) target).getView();
																String imgUrl = (String) view.getTag(com.sollario.reader_sdk.R.id.tag_imageUrl);

																if (!TextUtils.isEmpty(imgUrl)) {
																	// The cache receives a bitmap created from Glide's
																	// result rather than the result object itself.
																	if (options.useMemCache) {
																		addToMemCache(imgUrl, Bitmap.createBitmap(resource));
																	}
																	// The caller hears of success only when the view
																	// still has a non-empty tag.
																	fallbackListener.deliverContent(content);
																}
															}
														} catch (Throwable e) {
															fallbackListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
														}
														return false;
													}
												};

												// Raw bytes go to the private loadImage, which
												// decrypts them if needed and caps their size to the
												// screen.
												loadImage(iv, url, requestOptionsBuilder.build(), options, img, requestListener, RESOURCE_TYPE.NORMAL);

											} else {
												fallbackListener.failed(new ContentException(ContentException.Reason.INVALID_IMAGE, TAG));
											}
										} else {
											fallbackListener.failed(new ContentException(ContentException.Reason.INVALID_IMAGE, TAG));
										}
									} catch (Throwable e) {
										fallbackListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
									}
								}

								@Override
								public void failed(ContentException ex) {
									try {
										// A url with the lm query parameter is retried once without
										// it, and the view tag is updated to match first, so the
										// tag check of the retry passes.
										String lm = Uri.parse(url).getQueryParameter("lm");
										if (lm != null) {
											// Retry without the last-modified query parameter
											String withoutLm = PSUtils.stripLastModified(url, lm);
											iv.setTag(com.sollario.reader_sdk.R.id.tag_imageUrl, withoutLm);

											loadImage(iv, withoutLm, options, imageContentListener);

										} else {
											Log.e(TAG, "Failed to load image: " + url);
											fallbackListener.failed(ex);
										}
									} catch (Throwable e) {
										fallbackListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
									}
								}
							};

							// With checkForDownloaded, the download cache is asked first and the
							// network is used only when it has nothing usable.
							if (options.checkForDownloaded) {

								CacheDaoListener cacheListener = new CacheDaoListener() {
									@Override
									public void success(CachedObject object) {
										try {
											if (object != null) {
												// A cached copy is refetched only when it is
												// expired, the device is online and it did not come
												// from a zip. Offline, an expired copy is still
												// shown.
												if (NetworkUtils.isConnected(mApplication) && object.isExpired() && !object.isFromZip()) {
													mContentManager.getImage(url, new ContentOptions(options), contentListener);
													return;
												}

												// Bytes held in the cached object are used first;
												// otherwise they are read from disk when the object
												// records a directory. If both give nothing, the
												// image is fetched.
												object.setIsFromCache(true);

												if (object.data != null) {
													ByteContent content = new ByteContent(object);
													contentListener.deliverContent(content);
													return;
												} else if (!TextUtils.isEmpty(object.getDirPath())) {
													object.data = mCacheManager.getCachedBytesFromDisk(object);

													if (object.data != null) {
														ByteContent content = new ByteContent(object);
														contentListener.deliverContent(content);
														return;
													}
												}
											}
											//Fetch the image either from downloader or new remote image
											mContentManager.getImage(url, new ContentOptions(options), contentListener);
										} catch (Throwable e) {
											fallbackListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
										}
									}

									@Override
									public void failure(String message, ContentException e) {
										try {
											//Fetch the image either from downloader or new remote image
											mContentManager.getImage(url, new ContentOptions(options), contentListener);
										} catch (Throwable e2) {
											fallbackListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e2));
										}
									}
								};

								// The cache listener's failure path also falls back to fetching
								// the image.
								mCacheManager.getCachedObjectByUrl(url, cacheListener);
							} else {
								// Without checkForDownloaded the image is always requested from
								// the content manager.
								mContentManager.getImage(url, new ContentOptions(options), contentListener);
							}
						} else {
							// A string that is not a valid URL is looked up as a drawable resource
							// name in the view's context.
							Context context = iv.getContext();
							Drawable drawable = getDrawable(context, url, fallbackListener);

							if (drawable != null) {
								RequestListener requestListener = new RequestListener<Drawable>() {
									@Override
									public boolean onLoadFailed(final GlideException e, final Object model,
																final Target<Drawable> target, final boolean isFirstResource) {
										try {
											fallbackListener.failed(new ContentException(ContentException.Reason.INVALID_IMAGE, TAG, e));
										} catch (Throwable ex) {
											fallbackListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
										}
										return false;
									}

									@Override
									public boolean onResourceReady(final Drawable resource, final Object model,
																   final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {
										try {
											// Resource images carry no bytes, so success is
											// delivered as null content.
											fallbackListener.deliverContent(null);
										} catch (Throwable e) {
											fallbackListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
										}
										return false;
									}
								};
								loadImage(iv, url, requestOptionsBuilder.build(), options, drawable, requestListener, RESOURCE_TYPE.FALLBACK);
							} else {
								fallbackListener.deliverContent(null);
							}
						}
					} else {
						// Image Bitmap from memory cache
						RequestListener requestListener = new RequestListener<Bitmap>() {
							@Override
							public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
								try {
									fallbackListener.failed(new ContentException(ContentException.Reason.CONNECTION_ERROR, TAG, e));
								} catch (Throwable ex) {
									fallbackListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
								}
								return false;
							}

							@Override
							public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
								try {
									fallbackListener.deliverContent(null);
								} catch (Throwable e) {
									fallbackListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
								}
								return false;
							}
						};
						// A cached bitmap is loaded at its own size; the screen cap applies only
						// to byte data.
						loadImage(iv, url, requestOptionsBuilder.build(), options, fallbackBitmap, requestListener, RESOURCE_TYPE.NORMAL);
					}
				}

			} catch (Throwable e) {
				try {
					fallbackListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
				} catch (Throwable e2) {
					ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e2));
				}
			}
		});
    }

	/**
	 * Builds and starts the Glide request for one kind of data: byte[], Bitmap or Drawable. Any
	 * other type starts no request. The context must not be destroyed and the tag must still match
	 * uri, or nothing happens.
	 */
	private void loadImage(final ImageView iv, final String uri, final RequestOptions requestOptions,  final ImageOptions imageOptions,
			final Object imgData, final RequestListener<?> glideListener, final RESOURCE_TYPE resourceType) {
		try {
			Context context = iv.getContext();
			if (!PSUtils.isDestroyed(context)) {

				if (checkTag(iv, uri)) {
					// The scale type is set on the UI thread through the view's queue, since this
					// method may run on a worker thread.
					iv.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (imageOptions != null) {
									// Options scale types win over the manager's defaults. For
									// example, ERROR with no errorScaleType uses mErrorScaleType,
									// while FALLBACK with none leaves the view's current scale
									// type unchanged.
									if (resourceType == RESOURCE_TYPE.ERROR) {
										if (imageOptions.errorScaleType != null) {
											iv.setScaleType(imageOptions.errorScaleType);
										} else {
											iv.setScaleType(mErrorScaleType);
										}
									} else if (resourceType == RESOURCE_TYPE.PLACEHOLDER) {
										if (imageOptions.placeholderScaleType != null) {
											iv.setScaleType(imageOptions.placeholderScaleType);
										} else {
											iv.setScaleType(mPlaceholderScaleType);
										}
									} else if (resourceType == RESOURCE_TYPE.FALLBACK) {
										if (imageOptions.mFallbackScaleType != null) {
											iv.setScaleType(imageOptions.mFallbackScaleType);
										}
									} else {
										if (imageOptions.loadedScaleType != null) {
											iv.setScaleType(imageOptions.loadedScaleType);
										} else {
											iv.setScaleType(ScaleType.FIT_CENTER);
										}
									}
								} else {
									iv.setScaleType(ScaleType.FIT_CENTER);
								}
							} catch (Throwable e) {
								ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
								exception.setInternalException(e);
								ReaderManager.reportError(exception);
							}
						}
					});

					// Manager defaults first, then the per-call options, so per-call placeholder,
					// fallback, error and priority are added to them.
					GlideRequests glideContext = GlideApp.with(context).setDefaultRequestOptions(mDefaultRequestOptions)
                            .applyDefaultRequestOptions(requestOptions);
					GlideRequest glideRequest = null;

					if (imgData instanceof byte[]) {
						byte[] imgBytes = (byte[]) imgData;
						// Encrypted bytes are decrypted with a key derived from the page GUID
						// found in the uri, before decoding.
						if (imageOptions != null && imageOptions.isEncrypted) {
							imgBytes = mEncryptionManager.decryptImage(imgBytes,
									PSEncryptionManager.getDecryptionKey(PSEncryptionManager.getPageGuidFromUri(uri)));
						}

						// A bounds-only decode reads the width and height without allocating
						// pixels. BitmapFactory sets outWidth to -1 when the data cannot be
						// decoded.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length, options);

						int imageWidth = options.outWidth;
						int imageHeight = options.outHeight;

						// Scale down to fit within the screen, keeping the aspect ratio
						if (imageWidth >= mScreenSize[0] || imageHeight >= mScreenSize[1]) {
							float widthRatio = (float) mScreenSize[0] / imageWidth;
							float heightRatio = (float) mScreenSize[1] / imageHeight;

							if (widthRatio <= heightRatio) {
								double aspect = (double) imageHeight / imageWidth;
								imageWidth = mScreenSize[0];
								imageHeight = (int) Math.round(imageWidth * aspect);
							} else {
								double aspect = (double) imageWidth / imageHeight;
								imageHeight = mScreenSize[1];
								imageWidth = (int) Math.round(imageHeight * aspect);
							}
						}

						// A zero or negative size means the bounds decode failed, so no request is
						// built and the listener is told that the load failed.
						if (imageWidth > 0 && imageHeight > 0) {
							// override makes Glide decode at the capped size rather than the full
							// source size.
							glideRequest = glideContext.asBitmap().addListener((RequestListener<Bitmap>) glideListener)
									.load(imgBytes).override(imageWidth, imageHeight);
						} else {
							Log.e(TAG, "loadImage - bitmap width: " + imageWidth + " height: " + imageHeight);
							// The failure is delivered by hand because no Glide request exists to
							// report it.
							if (glideListener != null) {
								((RequestListener<Bitmap>) glideListener).onLoadFailed(
										new GlideException("Cannot decode image bounds"), uri, null, true);
							}
						}
					} else if (imgData instanceof Bitmap) {
						Bitmap bitmap = (Bitmap) imgData;

						// A recycled bitmap cannot be drawn, so no request is made and no callback
						// runs.
						if (!bitmap.isRecycled()) {
							glideRequest = glideContext.asBitmap().addListener((RequestListener<Bitmap>) glideListener)
									.load(bitmap).override(Target.SIZE_ORIGINAL);
						}
					} else if (imgData instanceof Drawable) {
						Drawable drawable = (Drawable) imgData;

						glideRequest = glideContext.asDrawable().addListener((RequestListener<Drawable>) glideListener)
								.load(drawable).override(Target.SIZE_ORIGINAL);
					}

					if (glideRequest != null) {
						// Every request is downsampled to fit the view's center and fades in.
						final GlideRequest request = glideRequest.downsample(DownsampleStrategy.FIT_CENTER)
								.transition(GenericTransitionOptions.with(android.R.anim.fade_in));

						// into must run on the UI thread. The context and tag are checked again
						// there, because the view may have been rebound while the request was
						// being built.
						PSThreadManager.getInstance().submitOnUiThread(() -> {
							try {
								if (!PSUtils.isDestroyed(context) && checkTag(iv, uri)) {
								    request.into(iv);
								}
							} catch (Throwable e) {
								ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
							}
						});
					}
				}
			}
		} catch (Throwable e) {
			ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
		}
	}

	@Override
	public Drawable getDrawable(final Context context, final String name) {
		return getDrawable(context, name, null);
	}

	@Override
	public Drawable getDrawable(final Context context, final String name, IContentListener<ByteContent> fallbackListener) {
		try {
			int resourceId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());

			if (resourceId > 0) {
				Drawable drawable = ContextCompat.getDrawable(context, resourceId);

				if (drawable != null) {
					return drawable;
				} else if (fallbackListener != null) {
					fallbackListener.failed(new ContentException(ContentException.Reason.INVALID_IMAGE, TAG));
				}
			} else if (fallbackListener != null) {
				fallbackListener.failed(new ContentException(ContentException.Reason.INVALID_IMAGE, TAG));
			}
		} catch (Throwable e) {
			ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
		}

		return null;
	}

	/**
	 * Fetches the image's bytes for the caller without touching any view. It follows the same
	 * memory-cache, download-cache and network order as loadImage, but has no placeholder,
	 * fallback or retry without lm.
	 */
	@Override
	public void downloadImage(final Context context, final String url, final ImageOptions options,
							  final IContentListener<ByteContent> imageContentListener) {
    	try {
			ContextCompat.getDrawable(mApplication, options.fallbackResource);

			new IContentListener<ByteContent>() {
				@Override
				public void deliverContent(final ByteContent content) {
					try {
						if (imageContentListener != null) {
							imageContentListener.deliverContent(content);
						}
					} catch (Throwable e) {
						ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
					}
				}

				@Override
				public void failed(final ContentException ex) {
					try {
						if (imageContentListener != null) {
							imageContentListener.failed(ex);
						}
					} catch (Throwable e) {
						ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
					}
				}
			};

			// The lookup runs on a worker thread, so callbacks may arrive on a thread other than
			// the caller's.
			PSThreadManager.getInstance().submit(() -> {
				try {
					// Image Bitmap from mem cache
					Bitmap fallbackBitmap = (options.useMemCache ? getBitmapFromMemCache(url) : null);
					if (fallbackBitmap == null) {
						// Forwards only non-empty byte content as success; null content or null
						// bytes become an invalid-image failure.
						IContentListener<ByteContent> contentListener = new IContentListener<ByteContent>() {
							@Override
							public void deliverContent(final ByteContent content) {
								try {
									if (content != null) {
										byte[] img = content.getContent();
										if (img != null) {
											if (imageContentListener != null) {
												imageContentListener.deliverContent(content);
											}
										} else {
											if (imageContentListener != null) {
												imageContentListener.failed(new ContentException(ContentException.Reason.INVALID_IMAGE, TAG));
											}
										}
									} else {
										if (imageContentListener != null) {
											imageContentListener.failed(new ContentException(ContentException.Reason.INVALID_IMAGE, TAG));
										}
									}
								} catch (Throwable e) {
									ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));

									if (imageContentListener != null) {
										imageContentListener.failed(new ContentException(ContentException.Reason.UNKNOWN, TAG));
									}
								}
							}

							@Override
							public void failed(ContentException ex) {
								try {
									Log.e(TAG, "Failed to load image2: " + url);

									if (imageContentListener != null) {
										imageContentListener.failed(ex);
									}
								} catch (Throwable e) {
									ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
								}
							}
						};

						// Unlike loadImage, a string that is not a valid URL is not tried as a
						// resource name; it fails at once.
						if (PSUtils.isValidUrl(url)) {
							if (options != null && options.checkForDownloaded) {

								CacheDaoListener cacheListener = new CacheDaoListener() {
									@Override
									public void success(CachedObject object) {
										if (object != null) {
											try {
												// Same freshness rule as in loadImage: expired,
												// online and not from a zip means refetch.
												if (NetworkUtils.isConnected(mApplication) && object.isExpired() && !object.isFromZip()) {
													mContentManager.getImage(url, new ContentOptions(options), contentListener);
													return;
												}

												object.setIsFromCache(true);

												if (object.data != null) {
													ByteContent content = new ByteContent(object);
													contentListener.deliverContent(content);
													return;
												} else if (!TextUtils.isEmpty(object.getDirPath())) {
													object.data = mCacheManager.getCachedBytesFromDisk(object);

													if (object.data != null) {
														ByteContent content = new ByteContent(object);
														contentListener.deliverContent(content);
														return;
													}
												}
											} catch (Throwable e) {
												ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
												try {
													if (imageContentListener != null) {
														imageContentListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
													}
												} catch (Throwable e2) {
													ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e2));
												}
											}
										}

										// Reached when the cache has no object or no bytes for it,
										// so the image is fetched through the content manager.
										try {
											//Fetch the image either from downloader or new remote image
											mContentManager.getImage(url, new ContentOptions(options), contentListener);
										} catch (Throwable e) {
											ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
										}
									}

									@Override
									public void failure(String message, ContentException e) {
										try {
											//Fetch the image either from downloader or new remote image
											mContentManager.getImage(url, new ContentOptions(options), contentListener);
										} catch (Throwable e2) {
											ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e2));
										}
									}
								};

								mCacheManager.getCachedObjectByUrl(url, cacheListener);
							} else {
								mContentManager.getImage(url, new ContentOptions(options), contentListener);
							}
						} else {
							if (imageContentListener != null) {
								imageContentListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, new Exception("Empty Image URL")));
							}
						}
					} else {
						// Retrieve the bytes from the bitmap
						try {
							if (fallbackBitmap != null) {
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								fallbackBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
								byte[] bytes = stream.toByteArray();

								// This content wraps bytes only, with none of the cached-object
								// details that the fetched paths carry.
								ByteContent imageContent = new ByteContent();
								imageContent.setContent(bytes);

								if (imageContentListener != null) {
									imageContentListener.deliverContent(imageContent);
								}
							}
						} catch (Throwable e) {
							ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
							if (imageContentListener != null) {
								imageContentListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
							}
						}
					}
				} catch (Throwable e) {
					ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
					if (imageContentListener != null) {
						imageContentListener.failed(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
					}
				}
			});
		} catch (Throwable e) {
        	ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, e));
		}
	}

	/**
	 * Uses default ImageOptions.
	 */
	@Override
	public void downloadImage(Context context, String url, IContentListener<ByteContent> imageContentListener) {
		downloadImage(context, url, new ImageOptions(), imageContentListener);
    }

	/**
	 * Same field as getPlaceHolderUrl.
	 */
	@Override
	public String getPlaceholderUrl() {
		return mPlaceHolderUrl;
	}

	@Override
	public void setPlaceholderUrl(String placeholderUrl) {
		this.mPlaceHolderUrl = placeholderUrl;
	}

	@Override
	public Drawable getPlaceholderDrawable() {
		// Stays null until a placeholder download through downloadImageResource succeeds with
		// matching URL and type.
		return mPlaceHolder;
	}

	@Override
	public ImageView.ScaleType getPlaceholderScaleType() {
		return mPlaceholderScaleType;
	}

	@Override
	public void setPlaceholderScaleType(ImageView.ScaleType scaleType) {
		this.mPlaceholderScaleType = scaleType;
	}

	@Override
	public String getFallbackUrl() {
		return mFallbackUrl;
	}

	@Override
	public void setFallbackUrl(String fallbackPlaceholder) {
		this.mFallbackUrl = fallbackPlaceholder;
	}

	@Override
	public void loadFallbackDrawable(ImageOptions options, IContentListener<ByteContent> listener) {
    	try {
			downloadImageResource(options.fallbackUrl, options, drawable -> {
				if (drawable == null) {
					if (listener != null) {
						listener.failed(new ContentException(ContentException.Reason.INVALID_IMAGE));
					}
				} else {
					if (listener != null) {
						listener.deliverContent(null);
					}
				}
			}, RESOURCE_TYPE.FALLBACK);
		} catch (Throwable e) {
		    e.printStackTrace();
            if (listener != null) {
                listener.failed(new ContentException(ContentException.Reason.EXCEPTION, "PSStylingManager", e));
            }
        }
    }

	@Override
	public void loadFallbackDrawable(IContentListener<ByteContent> listener) {
		ImageOptions options = new ImageOptions();
		options.fallbackUrl = getFallbackUrl();

		loadFallbackDrawable(options, listener);
    }

	@Override
	public Drawable getFallbackDrawable() {
		return mFallback;
	}

	@Override
	public ImageView.ScaleType getFallbackScaleType() {
		return mFallbackScaleType;
	}

	@Override
	public void setFallbackScaleType(ImageView.ScaleType scaleType) {
		this.mFallbackScaleType = scaleType;
	}

	@Override
	public String getErrorUrl() {
		return mErrorUrl;
	}

	@Override
	public void setErrorUrl(String errorPlaceholder) {
		this.mErrorUrl = errorPlaceholder;
	}

	@Override
	public void loadErrorDrawable(ImageOptions options, IContentListener<ByteContent> listener) {
    	try {
		downloadImageResource(options.errorUrl, options, drawable -> {
			if (drawable == null) {
				if (listener != null) {
					listener.failed(new ContentException(ContentException.Reason.INVALID_IMAGE));
				}
			} else {
				if (listener != null) {
					listener.deliverContent(null);
				}
			}
		}, RESOURCE_TYPE.ERROR);
		} catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                listener.failed(new ContentException(ContentException.Reason.EXCEPTION, "PSStylingManager", e));
            }
        }
    }

	@Override
	public void loadErrorDrawable(IContentListener<ByteContent> listener) {
    	// Uses the manager's stored error URL.
    	ImageOptions options = new ImageOptions();
    	options.errorUrl = getErrorUrl();

    	loadErrorDrawable(options, listener);
    }

	@Override
	public Drawable getErrorDrawable() {
		return mError;
	}

    /**
     * Fetches a placeholder, fallback or error image by URL and decodes it into a drawable through
     * loadBytesAsDrawable. listener.result receives the drawable, or null on any failure and on an
     * invalid URL.
     */
    protected void downloadImageResource(final String url, ImageOptions options, final Listeners.SimpleResult<Drawable> listener, RESOURCE_TYPE type) {
		try {
            if (PSUtils.isValidUrl(url)) {
                IContentListener<ByteContent> contentListener = new IContentListener<ByteContent>() {
                    @Override
                    public void deliverContent(final ByteContent content) {
                        if (content != null) {
                            try {
                                byte[] img = content.getContent();
                                if (img != null) {
                                    loadBytesAsDrawable(img, new RequestOptions(), new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(final GlideException e, final Object model,
                                                                    final Target<Drawable> target, final boolean isFirstResource) {
                                            try {
                                                if (e != null) {
                                                    e.printStackTrace();
                                                } else {
                                                    Log.e(TAG, "Error loading placeholder");
                                                }

                                                if (listener != null) {
                                                    listener.result(null);
                                                }
                                            } catch (Throwable e2) {
                                                e2.printStackTrace();
                                            }
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(final Drawable resource, final Object model,
                                                                       final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {
                                            try {
                                                // The decoded drawable is stored only when the type
                                                // and the matching URL field in options agree. A URL
                                                // equal to options.fallbackUrl is stored as the
                                                // fallback whatever the type, unless an earlier
                                                // branch matched.
                                                if (type == RESOURCE_TYPE.PLACEHOLDER && url.equals(options.placeholderUrl)) {
                                                    mPlaceHolder = resource;
                                                    mPlaceHolderUrl = url;
                                                } else if (type == RESOURCE_TYPE.ERROR && url.equals(options.errorUrl)) {
                                                    mError = resource;
                                                    mErrorUrl = url;
                                                } else if (url.equals(options.fallbackUrl)) {
                                                    mFallback = resource;
                                                    mFallbackUrl = url;
                                                }

                                                // Only bitmap-backed drawables can be cached, since
                                                // mMemCache holds bitmaps.
                                                if (options.useMemCache) {
                                                    if (resource instanceof BitmapDrawable) {
                                                        addToMemCache(url, ((BitmapDrawable) resource).getBitmap());
                                                    }
                                                }

                                                if (listener != null) {
                                                    listener.result(resource);
                                                }
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                            }

                                            return false;
                                        }
                                    });
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();

                                if (listener != null) {
                                    listener.result(null);
                                }
                            }
                        }
                    }

                    @Override
                    public void failed(ContentException ex) {
				        // Fetch failures are printed and reported as a null result, not as an
				        // exception.
				        ex.printStackTrace();
                        if (listener != null) {
                            listener.result(null);
                        }
                    }
                };

                mContentManager.getImage(url, new ContentOptions(options), contentListener);
            } else {
                if (listener != null) {
                    listener.result(null);
                }
            }
		} catch (Throwable e) {
		    e.printStackTrace();
            if (listener != null) {
                listener.result(null);
            }
        }
    }
	
	/**
	 * Places the URL in the options field that matches the type, so the URL check on success
	 * passes and the drawable is stored. For example, ERROR with "u" sets errorUrl to "u", and
	 * success fills mError and mErrorUrl.
	 */
	protected void downloadImageResource(String url, final Listeners.SimpleResult<Drawable> listener, RESOURCE_TYPE type) {
		ImageOptions options = new ImageOptions();
		if (type == RESOURCE_TYPE.PLACEHOLDER) {
			options.placeholderUrl = url;
		} else if (type == RESOURCE_TYPE.ERROR) {
			options.errorUrl = url;
		} else {
			options.fallbackUrl = url;
		}

		downloadImageResource(url, options, listener, type);
    }

	@Override
	public void loadBytesAsDrawable(final byte[] bytes, RequestOptions requestOptions, final RequestListener<Drawable> listener) {
		try {
			// Uses the application context, so the request is not tied to any activity's
			// lifecycle.
			GlideRequests glideContext = GlideApp.with(mApplication).setDefaultRequestOptions(mDefaultRequestOptions)
                    .applyDefaultRequestOptions(requestOptions);

			if (bytes != null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

				int imageWidth = options.outWidth;
				int imageHeight = options.outHeight;

				// Scale down to fit within the screen, keeping the aspect ratio
				if (imageWidth >= mScreenSize[0] || imageHeight >= mScreenSize[1]) {
					float widthRatio = (float) mScreenSize[0] / imageWidth;
					float heightRatio = (float) mScreenSize[1] / imageHeight;

					if (widthRatio <= heightRatio) {
						double aspect = (double) imageHeight / imageWidth;
						imageWidth = mScreenSize[0];
						imageHeight = (int) Math.round(imageWidth * aspect);
					} else {
						double aspect = (double) imageWidth / imageHeight;
						imageHeight = mScreenSize[1];
						imageWidth = (int) Math.round(imageHeight * aspect);
					}
				}

				if (imageWidth > 0 && imageHeight > 0) {

					// The empty target only gives Glide somewhere to deliver the result; the
					// caller receives it in the listener's onResourceReady.
					CustomTarget<Drawable> customTarget = new CustomTarget<Drawable>() {
						@Override
						public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
						}

						@Override
						public void onLoadCleared(@Nullable Drawable placeholder) {

						}
					};

					glideContext.asDrawable()
							.addListener(listener)
							.load(bytes)
							.override(imageWidth, imageHeight)
							.into(customTarget);
				} else {
					Log.e(TAG, "loadImage - bitmap width: " + imageWidth + " height: " + imageHeight);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadPlaceholder(ImageOptions options, IContentListener<ByteContent> listener) {
		try {
			downloadImageResource(options.placeholderUrl, drawable -> {
				if (drawable == null) {
					if (listener != null) {
						listener.failed(new ContentException(ContentException.Reason.INVALID_IMAGE));
					}
				} else {
					if (listener != null) {
						listener.deliverContent(null);
					}
				}
			}, RESOURCE_TYPE.PLACEHOLDER);
		} catch (Throwable e) {
			e.printStackTrace();
			if (listener != null) {
				listener.failed(new ContentException(ContentException.Reason.EXCEPTION, "PSStylingManager", e));
			}
		}
	}

    /**
     * Decides whether the view shows something visible. A null drawable, a BitmapDrawable without
     * a bitmap, or a fully transparent ColorDrawable count as no image. Any other drawable counts
     * as an image.
     */
    private boolean hasImage(ImageView iv) {
        Drawable drawable = iv.getDrawable();
        boolean hasImage = (drawable != null);

        if (hasImage && (drawable instanceof BitmapDrawable)) {
            hasImage = ((BitmapDrawable) drawable).getBitmap() != null;
        } else if (hasImage && (drawable instanceof ColorDrawable)) {
            hasImage = ((ColorDrawable) drawable).getColor() != Color.TRANSPARENT;
        }

        return hasImage;
	}

	@Override
	public void loadPlaceHolder(Listeners.SimpleResult<Drawable> listener) {
	   try {
           downloadImageResource(getPlaceHolderUrl(), listener, RESOURCE_TYPE.PLACEHOLDER);
       } catch (Throwable e) {
            e.printStackTrace();
            if (listener != null) {
                listener.result(null);
            }
		}
	}

	// Kind of image being loaded, selects the scale type and which stored drawable is updated
	protected enum RESOURCE_TYPE {
		PLACEHOLDER, FALLBACK, NORMAL, ERROR
	}

	@Override
	public void tint(final ImageView imageView, final int color) {}

	/**
	 * Mutable holder for per-request placeholder, fallback, error and priority, shared across the
	 * asynchronous steps of one loadImage call.
	 */
	public class RequestOptionsBuilder implements RequestOptionsFactory {

		private Drawable placeholder;
		private Drawable fallback;
		private Drawable error;
		private Priority priority;

		public RequestOptionsBuilder() { }

		public void placeholder(Drawable drawable) {
			this.placeholder = drawable;
		}

		public void fallback(Drawable drawable) {
			this.fallback = drawable;
		}

		public void error(Drawable error) {
			this.error = error;
		}

		public void priority(Priority priority) {
			this.priority = priority;
		}

		@Override
		public RequestOptions build() {
			// Each call returns new RequestOptions from the current values, so later setter calls
			// do not change options already built.
			return new RequestOptions().placeholder(this.placeholder).fallback(this.fallback).error(this.error).priority(this.priority);
		}
	}

}
