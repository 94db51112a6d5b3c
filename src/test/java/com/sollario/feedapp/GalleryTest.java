package com.sollario.feedapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sollario.feedapp.gallery.GalleryActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Test
    public void galleryShowsTheCaptionedImagesPagesAndOpensThePageBrowser() throws IOException {
        for (String name : new String[]{"first.png", "second.png"}) {
            try (FileOutputStream out = new FileOutputStream(ArticleTest.image(name))) {
                // 8x8 ARGB images are enough for the pager's ImageView to get a drawable.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        DartSide app = new DartSide();
        WebViewBaseActivity article = ArticleTest.open(app, DartSide.map("webViewData",
                ArticleTest.webViewData("loggedin", 0, 0, "free")), WebViewFull.class);
        ArticleTest.tap(ArticleTest.shownPage(article), "app://gallery");
        // The activity is built from the intent the article started, so it gets the same extras
        // the app would pass.
        ActivityController<GalleryActivity> screen = Robolectric.buildActivity(GalleryActivity.class,
                DartSide.nextStartedActivity(article)).setup();
        GalleryActivity gallery = screen.get();
        ViewPager pager = gallery.findViewById(R.id.gallery_viewpager);
        ImageView firstImage = pager.getChildAt(0).findViewById(R.id.image_view);
        // Images load asynchronously, so this waits up to 5 seconds for the first one.
        DartSide.idleUntil(() -> firstImage.getDrawable() != null, 5000);

        assertNotNull(firstImage.getDrawable());
        assertEquals("First", ((TextView) pager.getChildAt(0).findViewById(R.id.caption_view)).getText().toString().trim());
        View previous = gallery.findViewById(R.id.previous_button);
        View next = gallery.findViewById(R.id.next_button);
        // The first of the two images has nothing before it, so the previous arrow is hidden.
        assertEquals(View.INVISIBLE, previous.getVisibility());

        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, previous.getVisibility());
        // On the last image the next arrow is hidden instead.
        assertEquals(View.INVISIBLE, next.getVisibility());

        gallery.findViewById(R.id.bottombar_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment browser = (DialogFragment) gallery.getSupportFragmentManager().findFragmentByTag("GALLERYBROWSER");
        // The title counts from one, so pager item 1 reads Image 2 of 2.
        assertEquals("Image 2 of 2", ((TextView) browser.requireView().findViewById(R.id.page_browser_title)).getText().toString());
        RecyclerView thumbnails = browser.requireView().findViewById(R.id.page_browser_recycler_view);
        // Tapping the first thumbnail moves the pager back to item 0.
        thumbnails.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());

        // A gallery that the system recreates, as on rotation, still shows its image's caption.
        ViewPager recreated = screen.recreate().get().findViewById(R.id.gallery_viewpager);
        assertEquals("First", ((TextView) recreated.getChildAt(0).findViewById(R.id.caption_view)).getText().toString().trim());
    }
}
