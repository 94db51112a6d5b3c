package com.sollario.reader_sdk.activity.popups;

import com.sollario.reader_sdk.R;

/**
 * The SDK's own article reader screen: the popup container with its plain layout.
 */
public class PSPopupContainerActivity extends PopupContainerActivity {

    @Override
    public int getLayout() {
        // Only the layout is given here; everything else comes from the popup container.
        return R.layout.activity_ps_popup_container;
    }
}
