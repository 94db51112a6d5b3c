/*
 * Builds a map from toolbar action names to ReaderActions, whose states pair an icon asset path
 * with a label. The constructor fills the map once through initActions, and getToolbarAction hands
 * it out. Each icon is taken from the folder in ReaderPluginLauncher.iconFolder when that folder
 * lists the file, and otherwise from the bundled "assets/readerui" folder, so a custom folder may
 * override any subset of icons.
 */
package com.sollario.feedapp.utilities;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.sollario.feedapp.ReaderPluginLauncher;
import com.sollario.feedapp.views.actions.ReaderActionState;
import com.sollario.feedapp.views.actions.ReaderActions;
import com.sollario.reader_sdk.ReaderManagerInstance;

import io.flutter.FlutterInjector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolbarActionHelper {

    /**
     * Created anew at the start of initActions, so it is never null after construction, even when
     * icon loading fails.
     */
    private Map<String, ReaderActions> toolbarActions;

    public ToolbarActionHelper(){
        initActions();
    }

    /**
     * Returns the helper's own map, not a copy, so changes made by one caller are seen by later
     * callers.
     */
    public Map<String, ReaderActions> getToolbarAction(){
        return toolbarActions;
    }

    /**
     * Called from the constructor, so an override in a subclass runs before that subclass's field
     * initializers. A failure, such as the asset listing throwing IOException, keeps the entries
     * added so far and leaves the map empty if it happens before the first put.
     */
    protected void initActions(){

        toolbarActions = new HashMap<>();
        // An empty or null iconFolder selects the bundled folder, and then both branches of every
        // icon check below give the same path.
        String iconFolderPath = TextUtils.isEmpty(ReaderPluginLauncher.iconFolder) ? "assets/readerui" : ReaderPluginLauncher.iconFolder;
        try {
            AssetManager assetManager = ReaderManagerInstance.getInstance().getApplicationContext().getAssets();
            // Translates the Flutter asset path into the key the Android AssetManager uses. The
            // paths stored in the states keep the untranslated Flutter form.
            String key = FlutterInjector.instance().flutterLoader().getLookupKeyForAsset(iconFolderPath);
            String[] assetFiles = assetManager.list(key);

            List<String> files = new ArrayList<>(Arrays.asList(assetFiles));

            ReaderActions bookmark = new ReaderActions();
            // Example: if iconFolder "assets/custom" holds only bookmark_active.png, the active
            // state gets "assets/custom/bookmark_active.png" and the default state gets
            // "assets/readerui/bookmark_inactive.png".
            bookmark.activeState = new ReaderActionState((files.contains("bookmark_active.png") ? iconFolderPath :
                    "assets/readerui") + "/bookmark_active.png", "Remove Bookmark");

            bookmark.defaultState = new ReaderActionState((files.contains("bookmark_inactive.png") ? iconFolderPath :
                    "assets/readerui") + "/bookmark_inactive.png", "Add Bookmark");
            toolbarActions.put("Bookmark" , bookmark); //bookmark

            ReaderActions singleDoublePage = new ReaderActions();
            // As with FitWidth below, the active state offers the single-page mode and the default
            // state offers the double-page mode.
            singleDoublePage.activeState = new ReaderActionState((files.contains("single_page.png") ? iconFolderPath :
                    "assets/readerui") + "/single_page.png", "Switch to Single Page");

            singleDoublePage.defaultState = new ReaderActionState((files.contains("double_page.png") ? iconFolderPath :
                    "assets/readerui") + "/double_page.png", "Switch to Double Page");
            toolbarActions.put("DoublePage" , singleDoublePage);

            ReaderActions pageBrowser = new ReaderActions();
            pageBrowser.activeState = new ReaderActionState((files.contains("page_browser_active.png") ? iconFolderPath :
                    "assets/readerui") + "/page_browser_active.png", "Close Page Browser");

            pageBrowser.defaultState = new ReaderActionState((files.contains("page_browser_inactive.png") ? iconFolderPath :
                    "assets/readerui") + "/page_browser_inactive.png", "Open Page Browser");
            toolbarActions.put("PageBrowser" , pageBrowser); //page_browser


            // Puzzle, Print, Share and BackButton are given only a default state in this method.
            ReaderActions puzzle = new ReaderActions();
            puzzle.defaultState = new ReaderActionState((files.contains("puzzles.png") ? iconFolderPath :
                    "assets/readerui") + "/puzzles.png", "Open Puzzle");
            toolbarActions.put("Puzzle" , puzzle); //puzzles

            ReaderActions print = new ReaderActions();
            print.defaultState = new ReaderActionState((files.contains("print.png") ? iconFolderPath :
                    "assets/readerui") + "/print.png", "Print Page");
            toolbarActions.put("Print" , print); //print

            ReaderActions share = new ReaderActions();
            share.defaultState = new ReaderActionState((files.contains("share.png") ? iconFolderPath :
                    "assets/readerui") + "/share.png", "Share Page");
            toolbarActions.put("Share" , share);

            ReaderActions textSize = new ReaderActions();
            textSize.defaultState = new ReaderActionState((files.contains("textsize.png") ? iconFolderPath :
                    "assets/readerui") + "/textsize.png", "Open Text Size Dialog" );
            textSize.activeState = new ReaderActionState((files.contains("textsize_active.png") ? iconFolderPath :
                    "assets/readerui") + "/textsize_active.png", "Close Text Size Dialog");
            toolbarActions.put("TextSize" , textSize);

            ReaderActions textToSpeech = new ReaderActions();
            textToSpeech.defaultState = new ReaderActionState((files.contains("text_to_speech_inactive.png") ? iconFolderPath : "assets/readerui")+ "/text_to_speech_inactive.png", "Open Text To Speech Dialog");
            textToSpeech.activeState = new ReaderActionState((files.contains("text_to_speech_active.png") ? iconFolderPath : "assets/readerui") + "/text_to_speech_active.png", "Close Text To Speech Dialog");
            toolbarActions.put("TextToSpeech", textToSpeech);

            ReaderActions back = new ReaderActions();
            back.defaultState = new ReaderActionState((files.contains("back_arrow.png") ? iconFolderPath : "assets/readerui") + "/back_arrow.png", "Back Navigation");
            toolbarActions.put("BackButton", back);


            ReaderActions fitWidth = new ReaderActions();
            // Each state offers the mode a tap switches to: the active state (shown while the page
            // fits its height) the fit-to-width icon and label, the default state the opposite.
            fitWidth.activeState = new ReaderActionState((files.contains("fit_to_width.png") ? iconFolderPath :
                    "assets/readerui") + "/fit_to_width.png", "Switch to Fit to width");

            fitWidth.defaultState = new ReaderActionState((files.contains("fit_to_height.png") ? iconFolderPath :
                    "assets/readerui") + "/fit_to_height.png", "Switch to Fit to height");
            toolbarActions.put("FitWidth" , fitWidth);

        } catch (Throwable e) {
            // The exception is only printed, so callers get no signal beyond a possibly incomplete
            // map.
            e.printStackTrace();
        }
    }
}
