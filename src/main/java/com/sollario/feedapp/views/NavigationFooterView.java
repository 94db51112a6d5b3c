/*
 * Footer bar with a central page label and previous/next buttons, inflated in the constructors and
 * added as this FrameLayout's only child. Label text and clicks are delegated to an
 * INavigationFooterView callback, which must be set with setNavigationFooterViewCallback first;
 * without it those calls throw and the exception is caught and printed. show and hide fade the
 * whole view by alpha, switching visibility at the start of a fade-in or the end of a fade-out.
 * setTheme applies a tint to the icons and texts, a background color, corner radii from
 * ReaderPluginLauncher.footerRadius and translated button labels.
 */
package com.sollario.feedapp.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.sollario.feedapp.R;
import com.sollario.feedapp.ReaderPluginLauncher;
import com.sollario.feedapp.utils.Utils;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.object.config.PSRadiusStyle;
import com.sollario.reader_sdk.util.PSLanguageTranslations;

public class NavigationFooterView extends FrameLayout {

    private Context mContext;
    private TextView footerLabelTV;
    private TextView tvNextLabel;
    private TextView tvPrevLabel;
    private View previousButtonView;
    private View nextButtonView;
    private View rootView;
    private INavigationFooterView navigationFooterViewCallback;
    /**
     * Container that receives the rounded, colored background built in setGradientShape.
     */
    private RelativeLayout topView;

    public NavigationFooterView(Context context) {
        super(context);
        init(context);
    }

    public NavigationFooterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NavigationFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        initView();
    }

    private void initView() {
        try {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without attaching, so the fonts can be applied before the view is added
            // below.
            this.rootView = inflater.inflate(R.layout.layout_navigation_footer_view, this, false);
            footerLabelTV = rootView.findViewById(R.id.tvPageLabel);
            tvPrevLabel = rootView.findViewById(R.id.tvPrev);
            tvNextLabel = rootView.findViewById(R.id.tvNext);
            previousButtonView = rootView.findViewById(R.id.linearPrev);
            nextButtonView = rootView.findViewById(R.id.linearNext);
            topView = rootView.findViewById(R.id.relativeLayout);

            footerLabelTV.setOnClickListener(v -> {
                try {
                    navigationFooterViewCallback.onFooterLabelClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            previousButtonView.setOnClickListener(v -> {
                try {
                    navigationFooterViewCallback.onPreviousButtonClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            nextButtonView.setOnClickListener(v -> {
                try {
                    navigationFooterViewCallback.onNextButtonClick();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            applyFonts();
            // rootView has no parent yet, so getRootView returns rootView itself.
            addView(rootView.getRootView());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyFonts() {
        try {
            ReaderManager readerManager = ReaderManagerInstance.getInstance();
            // Returns when the SDK manager, its styling manager or its primary font is missing,
            // leaving the layout's own fonts in place.
            if (readerManager == null || readerManager.getStylingManager() == null || readerManager.getStylingManager().getPrimaryFont() == null)
                return;
            Typeface typeface = readerManager.getStylingManager().getPrimaryFont();
            footerLabelTV.setTypeface(typeface);
            tvNextLabel.setTypeface(typeface);
            tvPrevLabel.setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pageIndex is not used, because the label comes entirely from the callback.
     */
    public void onPageChange(int pageIndex) {
        try {
            String label = navigationFooterViewCallback.getFooterLabel();
            footerLabelTV.setText(label);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * GONE is used, so a hidden button also gives up its space in the layout.
     */
    public void updateNavigationButtons(boolean isPreviousButtonHidden, boolean isNextButtonHidden) {
        try {
            previousButtonView.setVisibility(isPreviousButtonHidden ? GONE : VISIBLE);
            nextButtonView.setVisibility(isNextButtonHidden ? GONE : VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(long duration) {
        try {
            // Any running fade is stopped first so a pending hide cannot end after this call.
            animate().setListener(null).cancel();
            // Already fully visible means no fade. Alpha must be restored to 1 because hide leaves
            // it at 0 after an animated hide.
            if (getVisibility() == View.VISIBLE && getAlpha() == 1.0F) {
                return;
            }

            // Fades from the current alpha, so a show that interrupts a half-finished hide resumes
            // from that alpha instead of jumping to 0.
            ViewPropertyAnimator alphaAnimator = animate().alpha(1.0F);
            alphaAnimator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    try {
                        setVisibility(View.VISIBLE);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }).setDuration(duration).start();

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns when the view is already INVISIBLE or GONE, so calling hide twice cannot switch it
     * between those two states. GONE frees the layout space, while INVISIBLE keeps it.
     */
    public void hide(boolean showAnimation, boolean shouldFullyRemove, long duration) {
        try {
            if (getVisibility() != View.VISIBLE) {
                return;
            }

            if (showAnimation) {
                ViewPropertyAnimator animation = animate().alpha(0);
                animation.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        try {
                            setVisibility(shouldFullyRemove ? GONE : INVISIBLE);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }).setDuration(duration).start();
            } else {
                // Without animation only visibility changes, and alpha keeps its current value.
                setVisibility(shouldFullyRemove ? GONE : INVISIBLE);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setNavigationFooterViewCallback(INavigationFooterView callback) {
        try {
            this.navigationFooterViewCallback = callback;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Translated labels replace the button texts only when they are non-empty. Otherwise the
     * layout texts stay.
     */
    public void setTheme(String tintColor, String gradientColor) {
        try {
            TextView nextTV = rootView.findViewById(R.id.tvNext);
            TextView prevTV = rootView.findViewById(R.id.tvPrev);
            ImageView prevIcon = rootView.findViewById(R.id.imgPrev);
            ImageView nextIcon = rootView.findViewById(R.id.imgNext);

            setDrawableTint(tintColor, prevIcon);
            setDrawableTint(tintColor, nextIcon);

            setTextColor(tintColor,nextTV);
            setTextColor(tintColor,prevTV);
            setTextColor(tintColor,footerLabelTV);

            setGradientShape(gradientColor);

            PSLanguageTranslations languageTranslations = PSLanguageTranslations.getInstance();
            if(languageTranslations != null) {
                if(!TextUtils.isEmpty(languageTranslations.next)) {
                    nextTV.setText(languageTranslations.next);
                }
                if(!TextUtils.isEmpty(languageTranslations.previous)) {
                    prevTV.setText(languageTranslations.previous);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The rounded shape is one layer of the bottom_menu layer list, and that layer alone becomes
     * topView's background.
     */
    private void setGradientShape(String colour) {
        try {
            LayerDrawable bottomMenuLayout = (LayerDrawable) ContextCompat.getDrawable(mContext, R.drawable.bottom_menu);
            if (bottomMenuLayout == null) {
                return;
            }
            final GradientDrawable gradientDrawable = (GradientDrawable) bottomMenuLayout.findDrawableByLayerId(R.id.bottomGradientDrawable);
            if (gradientDrawable == null) {
                return;
            }

            if (ReaderPluginLauncher.footerRadius != null) {
                PSRadiusStyle footerRadius = ReaderPluginLauncher.footerRadius;
                int topLeftRadius = footerRadius.topLeft;
                int topRightRadius = footerRadius.topRight;
                int bottomLeftRadius = footerRadius.bottomLeft;
                int bottomRightRadius = footerRadius.bottomRight;

                // setCornerRadii takes x/y pairs in the order top-left, top-right, bottom-right,
                // bottom-left, so each corner gets equal values. For example, topLeft 16, topRight
                // 16, bottomRight 0 and bottomLeft 0 give {16,16,16,16,0,0,0,0}, a shape rounded
                // only at the top.
                float[] radius = new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius};
                gradientDrawable.setCornerRadii(radius);
            }

            // Color errors are caught separately, so the radii and background are still applied
            // when the color cannot be parsed.
            try {
                if (!TextUtils.isEmpty(colour)) {
                    // A '#' is prepended, so the value must be given without one, as in "336699".
                    colour = "#" + colour;
                    gradientDrawable.setColor(Color.parseColor(colour));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // The background is set even when no color is given, in which case the layer keeps its
            // resource color.
            topView.setBackground(gradientDrawable);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty tint leaves the icon's existing tint unchanged.
     */
    private void setDrawableTint(String tintColor, ImageView view) {
        try {
            if (!TextUtils.isEmpty(tintColor)) {
                ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(Utils.getColorFromHexString(tintColor)));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * An empty color leaves the layout's text color unchanged.
     */
    private void setTextColor(String tintColor, TextView view) {
        try {
            if (!TextUtils.isEmpty(tintColor)) {
                view.setTextColor(Utils.getColorFromHexString(tintColor));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * This class calls only getFooterLabel and the three click methods. getPageNumberString and
     * getTotalPageCount are not used here.
     */
    public interface INavigationFooterView {
        String getPageNumberString(int index);

        String getFooterLabel();

        void onFooterLabelClick();

        void onNextButtonClick();

        void onPreviousButtonClick();

        int getTotalPageCount();
    }
}
