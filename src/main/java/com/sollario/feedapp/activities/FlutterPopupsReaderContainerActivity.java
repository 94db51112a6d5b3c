/*
 * Hosts a reader inside a popup container activity and adds a custom toolbar, a font adjuster, a
 * text-to-speech view and a previous/next footer. The toolbar action map is loaded in
 * doPostOnCreate before the superclass runs. setupViews then uses it to build toolbar items, and
 * setReader hands it to the action helper. Toolbar and footer clicks become Action objects sent to
 * the reader manager's action manager. The action helper observes that manager: it is added in
 * setReader, enabled on resume, disabled on pause and removed on destroy. When the activity is
 * destroyed it reports the close over the launcher's channel, with a metering flag and the edition
 * guid. Most steps catch Throwable and print it, so a failure leaves that step unfinished instead
 * of ending the activity.
 */
package com.sollario.feedapp.activities;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollario.feedapp.R;
import com.sollario.feedapp.ReaderPluginLauncher;
import com.sollario.feedapp.metering.UserMetering;
import com.sollario.feedapp.model.toolbar.TabAction;
import com.sollario.feedapp.model.toolbar.ToolbarHeader;
import com.sollario.feedapp.model.toolbar.ToolbarTheme;
import com.sollario.feedapp.models.toolbar.ToolbarItemModel;
import com.sollario.feedapp.models.toolbar.ToolbarModel;
import com.sollario.feedapp.utilities.ToolbarActionHelper;
import com.sollario.feedapp.views.CustomToolbar;
import com.sollario.feedapp.views.NavigationFooterView;
import com.sollario.feedapp.views.actions.PopOverPageActionHelper;
import com.sollario.feedapp.views.actions.ReaderActions;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.activity.popups.PSPopupContainerActivity;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.fontadjuster.FontAdjusterView;
import com.sollario.reader_sdk.component.object.config.PSRadiusStyle;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.text_to_speech.PSTextToSpeechView;
import com.sollario.reader_sdk.fragment.reader.IReader;
import com.sollario.reader_sdk.util.PSLanguageTranslations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the footer's callback: it supplies page labels, the page count and the footer text, and
 * it receives the footer's button clicks.
 */
public class FlutterPopupsReaderContainerActivity extends PSPopupContainerActivity implements NavigationFooterView.INavigationFooterView {
    private static final String TAG = "FlutterPopupsActivity";

    /**
     * Stays null until setReader builds it, which is why onPause and onDestroy check it before
     * calling onActivityPause.
     */
    private PopOverPageActionHelper actionHelper;

    /**
     * Keyed by action name, such as "BackButton" or a header tab name; each ReaderActions entry's
     * defaultState supplies the icon and label for a toolbar item.
     */
    protected Map<String, ReaderActions> toolbarActions;

    protected CustomToolbar mToolbar;
    protected FontAdjusterView mFontAdjuster;
    protected NavigationFooterView navigationFooterView;

    /**
     * Read from static fields on ReaderPluginLauncher in setupViews and possibly null; theme and
     * header uses are each guarded.
     */
    protected ToolbarHeader toolbarHeader;
    protected ToolbarTheme toolbarTheme;

    @Override
    protected void doPostOnCreate(boolean isMissedStateRecovery) {
        try{
            // Runs before super.doPostOnCreate so the map exists for the setup that follows; a
            // failure is printed and leaves the map null.
            toolbarActions = new ToolbarActionHelper().getToolbarAction();
        }catch (Throwable t){t.printStackTrace();}
        super.doPostOnCreate(isMissedStateRecovery);
    }

    @Override
    public <T extends PageCollection> void setReader(IReader<T> reader){
        // The helper is built after super.setReader, so it receives the fragment, edition, action
        // stack and nav-bar flag as they stand at that point.
        super.setReader(reader);
        try{
            actionHelper = new PopOverPageActionHelper(this,toolbarActions,mFontAdjuster, navigationFooterView, mToolbar,mReaderFragment ,ReaderManagerInstance.getInstance(), mCurrentEdition,mActionStack, mNavBarsAreVisible,true,mTextToSpeechView);
            // Registering the helper lets it receive every action this activity sends through
            // notifyReaderAction.
            if (ReaderManagerInstance.getInstance() != null)
                ReaderManagerInstance.getInstance().getActionManager().addObserver(actionHelper);
        }catch (Throwable t){t.printStackTrace();}
    }

    @Override
    protected void doPostOnResume(boolean hasSavedInstanceState) {
        // Paired with disableObserver in onPause, so the helper handles actions only while the
        // activity is between resume and pause.
        super.doPostOnResume(hasSavedInstanceState);
        try{
        if (ReaderManagerInstance.getInstance() != null)
            ReaderManagerInstance.getInstance().getActionManager().enableObserver(actionHelper);
        }catch (Throwable t){t.printStackTrace();}
    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
        if (actionHelper != null) {
            // The helper is paused before its observer is disabled.
            actionHelper.onActivityPause();
        }
        if (ReaderManagerInstance.getInstance() != null)
            ReaderManagerInstance.getInstance().getActionManager().disableObserver(actionHelper);
        }catch (Throwable t){t.printStackTrace();}
    }

    @Override
    public int getLayout() {
        return R.layout.activity_flutter_popups_reader_container;
    }

    @Override
    public void setupViews() {
        super.setupViews();
        try{
            toolbarHeader =  ReaderPluginLauncher.articlePopOverHeader;
            toolbarTheme = ReaderPluginLauncher.toolbarTheme;

            mToolbar = (CustomToolbar) findViewById(R.id.navigationBarView);
            mFontAdjuster = (FontAdjusterView) findViewById(R.id.fontadjusterView);
            mTextToSpeechView = (PSTextToSpeechView)findViewById(R.id.psTextToSpeechView);

            // Rounds the toolbar background before any toolbar configuration is applied.
            applyFlatDesign();

            // The activity itself receives the text-to-speech view's callbacks.
            mTextToSpeechView.setTextToSpeechCallback(this);

            //Setup footer
            navigationFooterView = findViewById(R.id.navigation_footer_view);
            // The footer calls back into onPreviousButtonClick, onNextButtonClick,
            // onFooterLabelClick and getFooterLabel.
            navigationFooterView.setNavigationFooterViewCallback(this);

            if(toolbarTheme != null){
                String iconsColor = toolbarTheme.getBottombarIconColor();
                String backgroundColor = toolbarTheme.getToolbarColor();
                // The footer takes the bottom-bar icon colour and shares the toolbar's background
                // colour.
                navigationFooterView.setTheme(iconsColor,backgroundColor);
            }

            PSLanguageTranslations translations = PSLanguageTranslations.getInstance();

            // Translated labels replace the layout's default text only when they are non-empty.
            if(translations != null){
                if(!TextUtils.isEmpty(translations.nextArticle)){
                    TextView textView = (TextView) navigationFooterView.findViewById(R.id.tvNext);
                    textView.setText(translations.nextArticle);
                }

                if(!TextUtils.isEmpty(translations.previousArticle)){
                    TextView textView = (TextView) navigationFooterView.findViewById(R.id.tvPrev);
                    textView.setText(translations.previousArticle);
                }
            }


            if (mToolbar != null) {
                setSupportActionBar(mToolbar);
                // Routes every toolbar item click to onToolbarItemClicked together with the item's
                // model.
                mToolbar.setItemClickListener(this::onToolbarItemClicked);
            }


            // Runs last because it reads mToolbar, toolbarTheme and toolbarHeader, which are all
            // assigned above.
            setupToolbarHeader();
        }catch (Throwable t){t.printStackTrace();}
    }

    /**
     * Sets the corner radii of the toolbarCurveDrawable layer from the launcher's headerRadius;
     * nothing changes when that field is null or the drawable cannot be loaded.
     */
    protected void applyFlatDesign(){
        try{
            LayerDrawable layered = (LayerDrawable) ContextCompat.getDrawable(this, R.drawable.toolbar_curve_background);

            if(layered != null){
                GradientDrawable gradientDrawable =(GradientDrawable) layered.findDrawableByLayerId(R.id.toolbarCurveDrawable);

                if(ReaderPluginLauncher.headerRadius != null){
                    PSRadiusStyle radiusStyle = ReaderPluginLauncher.headerRadius;
                    int topLeft = radiusStyle.topLeft;
                    int topRight = radiusStyle.topRight;
                    int bottomLeft = radiusStyle.bottomLeft;
                    int bottomRight = radiusStyle.bottomRight;

                    // setCornerRadii takes four x/y pairs in the order top-left, top-right,
                    // bottom-right, bottom-left; each corner repeats one value, so topLeft=16
                    // gives the entries 16,16 and a circular corner.
                    gradientDrawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                            bottomRight, bottomRight, bottomLeft, bottomLeft});
                }
            }
        }catch (Throwable t){t.printStackTrace();}


    }

    /**
     * Builds a ToolbarModel with a single back button on the left and, on the right, one item for
     * each header action whose tab name has an entry in toolbarActions, then applies it to the
     * toolbar.
     */
    private void setupToolbarHeader() {
        try{
            if (mToolbar != null) {

                ToolbarModel toolbarModel = new ToolbarModel();
                toolbarModel.logo = "https://cdn.example/useruploads/images/toolbar-logo.png";
                // Fixed heights of 120 for home and 60 for natural size, not taken from the theme.
                toolbarModel.homeHeight = 120;
                toolbarModel.naturalHeight = 60;

                if(toolbarTheme != null){
                    toolbarModel.buttonColor = toolbarTheme.getToolbarIconColor();
                    toolbarModel.backgroundColor = toolbarTheme.getToolbarColor();
                }

                List<ToolbarItemModel> leftItems = new ArrayList<ToolbarItemModel>();

                ToolbarItemModel backButton = new ToolbarItemModel();
                backButton.type = "BackButton";

                // The back button's icon and label come from the "BackButton" entry's default
                // state, so that key must be present in the map.
                backButton.icon =toolbarActions.get("BackButton").defaultState.icon;

                backButton.name = "BackButton";
                backButton.value = "BackButton";
                backButton.toolbarText = backButton.name;
                backButton.label = toolbarActions.get("BackButton").defaultState.label;
                try{
                    // The back button borrows the icon colour of the first header action; the
                    // inner catch lets the rest of the toolbar build even if this step fails.
                    if(toolbarHeader != null && toolbarHeader.getActions() != null && toolbarHeader.getActions().size() >0 )
                    {
                        backButton.iconColor = toolbarHeader.getActions().get(0).getIconColor();

                    }
                }catch (Throwable t){t.printStackTrace();
                }


                leftItems.add(backButton);

                toolbarModel.leftItems = leftItems;

                List<ToolbarItemModel> rightItems = new ArrayList<ToolbarItemModel>();

                if (toolbarHeader != null) {
                    int size = toolbarHeader.getActions().size();
                    // Header actions keep their order; each one produces at most one right-side
                    // item.
                    for (int i = 0; i < size; i++) {
                        ToolbarItemModel itemModel = new ToolbarItemModel();
                        TabAction action = toolbarHeader.getActions().get(i);

                        ReaderActions readerAction = toolbarActions.get(action.getTabname());

                        // Actions with no matching ReaderActions are skipped, so header actions
                        // [Share, Foo] with no "Foo" entry give one right item.
                        if (readerAction != null) {
                            itemModel.name = action.getTabname();
                            itemModel.type = action.getType();
                            itemModel.value = action.getValue();
                            // Right items show their action value as toolbar text, while the back
                            // button shows its name.
                            itemModel.toolbarText = action.getValue();
                            itemModel.iconColor = action.getIconColor();
                            itemModel.icon = readerAction.defaultState.icon;
                            itemModel.label = readerAction.defaultState.label;

                            rightItems.add(itemModel);
                        }
                    }
                }

                toolbarModel.rightItems = rightItems;

                mToolbar.applyConfig(toolbarModel,true);
            }
        }catch (Throwable t){t.printStackTrace();}
    }

    /**
     * Turns a clicked item's type into a reader action; a null model is ignored, and unknown types
     * are only logged with their value.
     */
    private void onToolbarItemClicked(View view, ToolbarItemModel model) {
        if (model != null) {
            try {
                Action action;
                switch (model.type) {

                    case "Bookmark":
                        // The current page's bookmark state decides whether this click adds or
                        // removes the bookmark.
                        if (mReaderFragment.getCurrentPage().isBookmarked())
                        {
                            notifyReaderAction(Action.ActionName.REMOVE_BOOKMARK);
                        }
                        else
                        {
                            notifyReaderAction(Action.ActionName.ADD_BOOKMARK);
                        }
                        break;

                    case "Share":
                        notifyReaderAction(Action.ActionName.SHARE_PAGE);
                        break;

                    case "Print":
                        notifyReaderAction(Action.ActionName.PRINT_PAGE);
                        break;

                    case "PageLabel":
                    // Both types open the page browser and pass an explicit VISIBILITY of VISIBLE.
                    case "PageBrowser":
                        action = new Action(Action.ActionName.TOGGLE_PAGEBROWSER, TAG);
                        action.addParam(Action.ActionParam.VISIBILITY, View.VISIBLE);
                        notifyReaderAction(action);
                        break;

                    case "TextToSpeech":
                        notifyReaderAction(Action.ActionName.TOGGLE_TTS_DIALOG);
                        break;

                    case "TextSize":
                        notifyReaderAction(Action.ActionName.FONT_ADJUSTER);
                        break;

                    case "DoublePage":
                        notifyReaderAction(Action.ActionName.TOGGLE_FIT_TO_WIDTH);
                        break;

                    case "Previous":
                        notifyReaderAction(Action.ActionName.OPEN_PREVIOUS_PAGE);
                        break;

                    // "Prev" and "Previous" lead to the same action.
                    case "Prev":
                        notifyReaderAction(Action.ActionName.OPEN_PREVIOUS_PAGE);
                        break;

                    case "Next":
                        notifyReaderAction(Action.ActionName.OPEN_NEXT_PAGE);
                        break;

                    case "BackButton":
                        // Handled inside the activity instead of being sent to the action manager.
                        onBackPressed();
                        break;

                    case "WebView":
                        action = new Action(Action.ActionName.OPEN_CUSTOM_VIEW, TAG);
                        // The item's value becomes the URI loaded by the "WebBrowser" custom view.
                        action.addParam(Action.ActionParam.URI, model.value);
                        action.addParam(Action.ActionParam.CUSTOM_VIEW, "WebBrowser");
                        notifyReaderAction(action);
                        break;

                    default:
                        Log.d(TAG, "onToolbarItemClicked: " + model.value);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public String getPageNumberString(int pageIndex) {
        return mReaderFragment.getPageNumberString(pageIndex);
    }

    @Override
    public int getTotalPageCount() {
        // The count comes from the current edition's articles, not from the reader fragment.
        return mCurrentEdition.getArticles().getPageCount();
    }

    @Override
    public String getFooterLabel() {
        PSLanguageTranslations translations = PSLanguageTranslations.getInstance();

        // A non-empty translated viewAllArticle is preferred; otherwise the bundled string
        // resource is used.
        if(translations != null && !TextUtils.isEmpty(translations.viewAllArticle)){
            return translations.viewAllArticle;
        }

        return getResources().getString(R.string.view_all_articles);
    }

    @Override
    public void onPreviousButtonClick() { notifyReaderAction(Action.ActionName.OPEN_PREVIOUS_PAGE); }

    @Override
    public void onNextButtonClick() { notifyReaderAction(Action.ActionName.OPEN_NEXT_PAGE);    }

    /**
     * Unlike the toolbar's PageBrowser item, this sends the toggle without a VISIBILITY parameter.
     */
    @Override
    public void onFooterLabelClick() { notifyReaderAction(Action.ActionName.TOGGLE_PAGEBROWSER); }

    protected void notifyReaderAction(Action action) {
        // When no reader manager instance exists the action is dropped without notice.
        if (ReaderManagerInstance.getInstance() != null)
            ReaderManagerInstance.getInstance().getActionManager().notify(action);
    }

    protected void notifyReaderAction(Action.ActionName actionName) {
        // Tags each action with TAG so the action manager can see where it came from.
        notifyReaderAction(new Action(actionName, TAG));
    }

    @Override
    public boolean handleAction(Action action) {
        // Claims every action by returning true without inspecting it.
        return true;
    }

    @Override
    protected void onDestroy() {
        try{
            if (actionHelper != null) {
                // The helper is paused again here before it is removed from the action manager.
                actionHelper.onActivityPause();
            }
            ReaderManagerInstance.getInstance().getActionManager().removeObserver(actionHelper);

            HashMap<String, Object> args = new HashMap<>();
            // The metering flag is read and reset to false, so later closes report false unless
            // the flag is set again.
            if(UserMetering.hasExceded){
                args.put("isMetering", true);
                UserMetering.hasExceded = false;
            }else{
                args.put("isMetering", false);
            }
            args.put("editionguid",mCurrentEdition.getEditionGuid());
            // Sends "closeArticleReader" with the isMetering flag and the edition guid.
            ReaderPluginLauncher.channel.invokeMethod("closeArticleReader",args);
        }catch (Throwable t){t.printStackTrace();}
        // Kept outside the try so the superclass teardown runs even when the cleanup above throws.
        super.onDestroy();
    }

}
