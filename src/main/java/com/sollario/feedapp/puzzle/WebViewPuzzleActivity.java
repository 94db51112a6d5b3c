/*
 * Shows the items of a puzzle, passed in as a serializable PuzzleModel under the "data" extra, in
 * a swipeable pager. The top and bottom bars take their colours and corner radii from that model.
 * A "Puzzle n of m" counter and the prev/next controls follow the current page. Bookmark, share
 * and the bookmark-state query go to the Flutter side as Gson JSON of the current item over
 * PuzzlerSDKLauncher.channel, while print is posted as a PrintEvent on the default EventBus. The
 * field currentPosition is shared by these handlers and is refreshed from the pager by setTvCount.
 * Each step catches and prints any Throwable, so if one step fails the later steps still run.
 */
package com.sollario.feedapp.puzzle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.sollario.feedapp.PuzzlerSDKLauncher;
import com.sollario.feedapp.R;
import com.sollario.feedapp.event.PrintEvent;
import com.sollario.feedapp.model.Item;
import com.sollario.feedapp.model.PuzzleModel;
import com.sollario.feedapp.models.RadiusStyle;
import com.sollario.reader_sdk.widget.PSViewPager;

import io.flutter.plugin.common.MethodChannel;

import org.greenrobot.eventbus.EventBus;

public class WebViewPuzzleActivity extends AppCompatActivity {

    /**
     * Cached bookmark state of the current item. It is set from the Flutter "isBookmark" reply and
     * flipped locally by the bookmark button, which trusts it to choose between adding and
     * removing.
     */
    private boolean isBookmark = false;
    private Toolbar mTopToolbar;
    private TabLayout tabLayout;
    private ImageView imgBack, imgPrint, imgBookmark, imgShare, imgPrev, imgNext;
    private TextView tvNext, tvPrev, tvCount;
    private LinearLayout linearNext, linearPrev;
    private RelativeLayout relativeLayout;
    private String storageUrl;
    private PuzzlePagerAdapter adapter;
    private PSViewPager viewPager;
    private PuzzleModel puzzleModel;
    private Context mContext;
    /**
     * Index into the puzzle's item list that the bookmark, share and print handlers act on. It
     * starts at the model's position and then follows the pager through setTvCount.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(com.sollario.feedapp.R.layout.activity_web_view_puzzle);

            mContext = this;
            // Order matters: views must be found before anything touches them, and the model must
            // be read before the toolbar, bookmark and pager steps use it. setBookmarkImage can
            // run before the pager exists because currentPosition already comes from the model.
            initUI();
            getDataFromExtendedDataHolder();
            setToolbar();
            setBookmarkImage();
            initialiseViewPager();
            setTvCount();
            addListener();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    void initUI() {
        try {
            mTopToolbar = findViewById(com.sollario.psreadersdk.R.id.toolbar);
            viewPager = findViewById(R.id.viewPager);
            tabLayout = findViewById(R.id.tabLayout);
            tvNext = findViewById(R.id.tvNext);
            tvPrev = findViewById(R.id.tvPrev);
            tvCount = findViewById(R.id.tvCount);
            linearNext = findViewById(R.id.linearNext);
            linearPrev = findViewById(R.id.linearPrev);
            imgBack = findViewById(R.id.imgBack);
            imgPrint = findViewById(R.id.imgPrint);
            imgBookmark = findViewById(R.id.imgBookmark);
            imgShare = findViewById(R.id.imgShare);
            relativeLayout = findViewById(R.id.relativeLayout);
            imgPrev = findViewById(R.id.imgPrev);
            imgNext = findViewById(R.id.imgNext);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    void getDataFromExtendedDataHolder() {
        try {
            // Without the extra, puzzleModel stays null, so each later step throws inside its own
            // try and is skipped.
            if (getIntent().hasExtra("data")) {
                puzzleModel = ((PuzzleModel) getIntent().getSerializableExtra("data"));
                currentPosition = puzzleModel.getPosition();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    void setToolbar() {
        try {
            // Colours are hex strings without the leading '#', so "FF0000" becomes "#FF0000". A
            // null or malformed value makes parseColor throw, which ends the rest of setToolbar
            // but only skips the one icon inside setDrawableTint.
            String mTopToolbarIconColor = puzzleModel.getToolbarIconColor();
            String mTopToolbarColor = puzzleModel.getToolbarColor();
            String mBottomToolbarIconColor = puzzleModel.getBottombarIconColor();
            String mBottomToolbarColor = puzzleModel.getBottombarColor();

            //Set tint color on drawable
            setDrawableTint(mTopToolbarIconColor, imgBack);
            setDrawableTint(mTopToolbarIconColor, imgShare);
            setDrawableTint(mTopToolbarIconColor, imgBookmark);
            setDrawableTint(mTopToolbarIconColor, imgPrint);

            setDrawableTint(mBottomToolbarIconColor, imgPrev);
            setDrawableTint(mBottomToolbarIconColor, imgNext);

            // Only the layer with id toolbarGradientDrawable is recoloured and set as the
            // background, not the whole LayerDrawable.
            LayerDrawable drawable = (LayerDrawable) ContextCompat.getDrawable(this, R.drawable.puzzle_toolbar);
            if (drawable != null) {

                GradientDrawable gradientDrawable = (GradientDrawable) drawable.findDrawableByLayerId(R.id.toolbarGradientDrawable);

                if (puzzleModel.getHeaderCornerRadius() != null) {
                    RadiusStyle rs = puzzleModel.getHeaderCornerRadius();
                    // setCornerRadii takes eight values, an x/y pair per corner in the order
                    // top-left, top-right, bottom-right, bottom-left. Giving both halves the same
                    // number makes each corner circular, so topLeft 12 becomes 12,12.
                    gradientDrawable.setCornerRadii(new float[]{
                            rs.topLeft, rs.topLeft, //topleft
                            rs.topRight, rs.topRight, //topright
                            rs.bottomRight, rs.bottomRight, //bottomright
                            rs.bottomLeft, rs.bottomLeft //bottomleft
                    });
                }

                gradientDrawable.setColor(Color.parseColor("#" + mTopToolbarColor));
                mTopToolbar.setBackground(gradientDrawable);
            }

            LayerDrawable drawable1 = (LayerDrawable) ContextCompat.getDrawable(this, com.sollario.feedapp.R.drawable.bottom_menu);
            if (drawable1 != null) {

                // The bottom bar's layer is looked up with the same layer id, but inside the
                // bottom_menu drawable. It then becomes the background of relativeLayout.
                GradientDrawable gradientDrawable = (GradientDrawable) drawable1.findDrawableByLayerId(R.id.toolbarGradientDrawable);

                if (puzzleModel.getFooterCornerRadiusStyle() != null) {
                    RadiusStyle rs = puzzleModel.getFooterCornerRadiusStyle();
                    gradientDrawable.setCornerRadii(new float[]{
                            rs.topLeft, rs.topLeft, //topleft
                            rs.topRight, rs.topRight, //topright
                            rs.bottomRight, rs.bottomRight, //bottomright
                            rs.bottomLeft, rs.bottomLeft //bottomleft
                    });
                }

                gradientDrawable.setColor(Color.parseColor("#" + mBottomToolbarColor));
                relativeLayout.setBackground(gradientDrawable);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    void initialiseViewPager() {
        try {
            adapter = new PuzzlePagerAdapter(getSupportFragmentManager(), this, puzzleModel.getPuzzle().getItems(), puzzleModel.getFontName(), puzzleModel.getPaletteName());
            viewPager.setAdapter(adapter);
            // No page listener is attached yet, so onPageSelected does not fire here. onCreate
            // calls setTvCount itself afterwards.
            viewPager.setCurrentItem(puzzleModel.getPosition(), true);
            currentPosition = puzzleModel.getPosition();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    void setDrawableTint(String mHexColor,  ImageView view) {
        try {
            // The tint replaces the image's tint list with a single colour for all states. A bad
            // colour string is caught here, so the view keeps its previous tint.
            ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(Color.parseColor("#" + mHexColor)));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the pager's current item rather than currentPosition, then stores it, which is how
     * currentPosition follows page changes. With 5 items, index 0 shows "Puzzle 1 of 5" with prev
     * hidden, and index 4 shows "Puzzle 5 of 5" with next hidden. With a single item, both
     * controls are hidden.
     */
    void setTvCount() {
        try {
            int totalCount = puzzleModel.getPuzzle().getItems().size();
            int currentIndex = viewPager.getCurrentItem();
            currentPosition = currentIndex;
            tvCount.setText("Puzzle " + (currentIndex + 1) + " of " + totalCount);

            if (currentIndex == 0) {
                linearPrev.setVisibility(View.GONE);
            } else {
                linearPrev.setVisibility(View.VISIBLE);
            }

            if (currentIndex == totalCount - 1) {
                linearNext.setVisibility(View.GONE);
            } else {
                linearNext.setVisibility(View.VISIBLE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the Flutter side whether the current item is bookmarked and updates the icon and flag
     * asynchronously in the reply. Only a Boolean result changes anything, so error and
     * notImplemented leave the previous icon and flag in place.
     */
    void setBookmarkImage() {
        try {
            Item item = puzzleModel.getPuzzle().getItems().get(currentPosition);
            Gson gson = new Gson();
            String jsonInString = gson.toJson(item);

            PuzzlerSDKLauncher.channel.invokeMethod("isBookmark", jsonInString, new MethodChannel.Result() {
                @Override
                public void success(@androidx.annotation.Nullable Object result) {
                    try {
                        if (result instanceof Boolean) {
                            isBookmark = (boolean) result;
                            if (isBookmark) {
                                imgBookmark.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bookmarkactive));
                            } else {
                                imgBookmark.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bookmarkinactive));
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void error(String errorCode, @androidx.annotation.Nullable String errorMessage, @androidx.annotation.Nullable Object errorDetails) {

                }

                @Override
                public void notImplemented() {

                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    void addListener() {
        try {
            // onPageSelected fires both for swipes and for setCurrentItem calls from the prev/next
            // buttons, so the counter and bookmark state are refreshed after either.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    try {
                        setTvCount();
                        setBookmarkImage();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            // Moves back one page unless on the first. setTvCount is also called directly here, in
            // addition to the call from onPageSelected.
            linearPrev.setOnClickListener(v -> {
                int currentIndex = viewPager.getCurrentItem();
                int totalCount = puzzleModel.getPuzzle().getItems().size();

                if (currentIndex > 0)
                    viewPager.setCurrentItem(currentIndex - 1, true);

                setTvCount();
                adapter.notifyDataSetChanged();
            });

            linearNext.setOnClickListener(v -> {
                int totalCount = puzzleModel.getPuzzle().getItems().size();
                int currentIndex = viewPager.getCurrentItem();

                // The next control is GONE on the last page (see setTvCount), so in practice this
                // runs only while a later page exists.
                if (totalCount > currentIndex)
                    viewPager.setCurrentItem(currentIndex + 1, true);

                setTvCount();
                adapter.notifyDataSetChanged();
            });

            // Closes the screen without any result.
            imgBack.setOnClickListener(v -> finish());

            // Toggles the bookmark from the cached flag. The add or remove call is sent with no
            // reply handler, and the icon and flag flip immediately without waiting for the
            // Flutter side.
            imgBookmark.setOnClickListener(v -> {
                Item item = puzzleModel.getPuzzle().getItems().get(currentPosition);
                Gson gson = new Gson();
                String jsonInString = gson.toJson(item);

                if (!isBookmark) {
                    PuzzlerSDKLauncher.channel.invokeMethod("bookmarkPuzzle", jsonInString);
                    imgBookmark.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bookmarkactive));
                    isBookmark = true;
                } else {
                    PuzzlerSDKLauncher.channel.invokeMethod("removeBookmark", jsonInString);
                    imgBookmark.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.bookmarkinactive));
                    isBookmark = false;
                }
            });

            // Sends the current item's JSON for sharing, then resets the share icon to the share
            // drawable.
            imgShare.setOnClickListener(v -> {
                Item item = puzzleModel.getPuzzle().getItems().get(currentPosition);
                Gson gson = new Gson();
                String jsonInString = gson.toJson(item);
                PuzzlerSDKLauncher.channel.invokeMethod("share", jsonInString);
                imgShare.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.share));
            });

            imgPrint.setOnClickListener(v -> {
                // Any subscriber registered for PrintEvent receives the index of the puzzle being
                // shown.
                EventBus.getDefault().post(new PrintEvent(currentPosition));
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Up navigation from the toolbar is handled as a back press. Returning true marks it as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
