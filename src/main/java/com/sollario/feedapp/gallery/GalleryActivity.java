/*
 * Shows the images passed in through the launching Intent in a swipeable pager. Previous and next
 * buttons sit beside a bottom-bar label that opens a thumbnail browser, and a back button closes
 * the screen. onCreate reads the extras, binds the views, attaches the adapter and listeners, and
 * then sets the first button visibility, in that order, because each step uses fields filled by
 * the one before. Page changes come from swipes or from setViewPagerIndex, and onPageSelected
 * refreshes the controls after each one.
 */
package com.sollario.feedapp.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.sollario.feedapp.R;
import com.sollario.feedapp.models.Image;
import com.sollario.feedapp.models.RadiusStyle;
import com.sollario.feedapp.models.Size;
import com.sollario.feedapp.pageBrowser.PageBrowserFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalleryActivity extends AppCompatActivity {

    private ViewPager galleryViewPager;
    private View previousButton;
    private View nextButton;
    private TextView bottomBarTextView;
    /**
     * Starts as an empty list, so the adapter and the page-control checks still have a list when
     * the Intent has no galleryItems extra.
     */
    private List<Image> gallery = new ArrayList<>();
    /**
     * Stays null unless the Intent supplies backgroundRadiusStyle; it is only passed on to the
     * page browser.
     */
    private RadiusStyle radiusStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each step also catches its own Throwable, so a failure inside one is logged and the
        // following steps still run, possibly against fields left null.
        try {
            setContentView(R.layout.activity_gallery);
            handleIntent(getIntent());
            initViews();
            setupViewPager();
            setupGalleryPageBrowser();
            updatePageControl();
        }catch (Throwable ex){
            ex.printStackTrace();
        }
    }

    private void handleIntent(Intent intent) {
        try {
            if (intent.hasExtra("galleryItems")) {
                // If the extra is not a List, the ClassCastException is caught and the empty
                // default list is kept.
                gallery = (List<Image>) intent.getSerializableExtra("galleryItems");
            }
        }catch (Throwable ex){
            ex.printStackTrace();
        }

        // This check is outside the try, so an exception here reaches onCreate's handler and the
        // remaining setup steps are skipped.
        if(intent.hasExtra("backgroundRadiusStyle")){
            radiusStyle = (RadiusStyle) intent.getSerializableExtra("backgroundRadiusStyle");
        }
    }

    //Load the xml and initialize the views
    private void initViews(){
        try {
            galleryViewPager = (ViewPager) findViewById(R.id.gallery_viewpager);
            // The buttons and label are looked up inside the page_control container, not the whole
            // layout.
            View pageControl = (View) findViewById(R.id.page_control);
            previousButton = (View) pageControl.findViewById(R.id.previous_button);
            nextButton = (View)pageControl.findViewById(R.id.next_button);
            bottomBarTextView = (TextView) pageControl.findViewById(R.id.bottombar_text);

            ImageView backbutton = (ImageView)findViewById(R.id.back_button);
            backbutton.setOnClickListener(view -> GalleryActivity.this.finish());
        }catch (Throwable ex){
            ex.printStackTrace();
        }
    }

    //Initialize the viewPager to show the images, and update the page control
    private void setupViewPager(){
        try {
            // Needs gallery already filled by handleIntent, because the adapter is built only once
            // with the list the field holds at this moment.
            GalleryAdapter galleryAdapter = new GalleryAdapter(getSupportFragmentManager(), gallery);
            galleryViewPager.setAdapter(galleryAdapter);

            galleryViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Fires for swipes and for programmatic setCurrentItem calls alike, so after
                    // the first draw this is where the controls get refreshed.
                    updatePageControl();
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }catch (Throwable ex){
            ex.printStackTrace();
        }
    }

    //Initialize the click listeners for the page control controls
    private void setupGalleryPageBrowser(){
        try{
            bottomBarTextView.setOnClickListener((v -> showGalleryPageBrowser()));
            // Moves relative to the current item. At the first or last page updatePageControl
            // hides the matching button, so it cannot be tapped there.
            previousButton.setOnClickListener((view -> setViewPagerIndex(galleryViewPager.getCurrentItem() - 1)));
            nextButton.setOnClickListener((view -> setViewPagerIndex(galleryViewPager.getCurrentItem() + 1)));
        }catch (Throwable ex){
            ex.printStackTrace();
        }
    }

    //Update the bottom bar text and next/prev controls
    private void updatePageControl(){
        try {
            // Example with three images: at index 0 only next shows, at 1 both show, and at 2 only
            // previous shows. With an empty list size() - 1 is -1, so both stay hidden.
            boolean showNextButton = galleryViewPager.getCurrentItem() < gallery.size() - 1;
            boolean showPreviousButton = galleryViewPager.getCurrentItem() > 0;
            // Same text on every page; tapping it opens the browser, whose title carries the
            // position.
            bottomBarTextView.setText("View all Images");
            // INVISIBLE rather than GONE keeps the buttons' layout space.
            nextButton.setVisibility(showNextButton ? View.VISIBLE : View.INVISIBLE);
            previousButton.setVisibility(showPreviousButton ? View.VISIBLE : View.INVISIBLE);
        }catch (Throwable ex){
            ex.printStackTrace();
        }
    }

    ///////////////////////////// GALLERY BROWSER \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

    //Display the Gallery Page Browser
    private void showGalleryPageBrowser(){
        try {
            // With no images there is nothing to browse, and the title would read Image 1 of 0.
            if (gallery.isEmpty()) return;
            List<PageBrowserFragment.PagePickerData> galleryPickerData = new ArrayList<>();

            for (int i = 0; i < gallery.size(); i++) {
                Image image = gallery.get(i);
                // The loop counter becomes the entry's index, which the selection callback later
                // uses as the pager position.
                PageBrowserFragment.PagePickerData pagePickerData = new PageBrowserFragment.PagePickerData(i, image.image, null, null);
                if (image.properties != null) {
                    // Size is filled only when the image carries properties; otherwise it stays as
                    // the constructor left it.
                    pagePickerData.size = new Size(image.properties.width, image.properties.height);
                }
                galleryPickerData.add(pagePickerData);
            }

            PageBrowserFragment.PagePickerSection section = new PageBrowserFragment.PagePickerSection("All",galleryPickerData);
            List<PageBrowserFragment.PagePickerSection> sections = new ArrayList<>();
            sections.add(section);

            // Title example: on the second of five images currentPage is 1, giving Image 2 of 5.
            int currentPage = galleryViewPager.getCurrentItem();
            int totalPages = gallery.size();

            PageBrowserFragment pageBrowserFragment = PageBrowserFragment.getInstance(String.format(Locale.getDefault(), "Image %d of %d", currentPage + 1, totalPages), sections, galleryViewPager.getCurrentItem(), true, radiusStyle, (position, data) -> {
                // A null selection is ignored; otherwise the pager jumps to the picked image and
                // onPageSelected refreshes the controls.
                if (data == null) return;
                setViewPagerIndex(data.index);
            });

            pageBrowserFragment.show(getSupportFragmentManager(), "GALLERYBROWSER");
        }catch (Throwable ex){
            ex.printStackTrace();
        }
    }

    private void setViewPagerIndex(int index){
        try {
            // Passing true animates the move instead of jumping straight to the page.
            galleryViewPager.setCurrentItem(index, true);
        }catch (Throwable ex){
            ex.printStackTrace();
        }
    }
}
