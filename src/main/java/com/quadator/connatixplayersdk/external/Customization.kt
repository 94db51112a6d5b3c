package com.quadator.connatixplayersdk.external

import kotlinx.serialization.Serializable

/**
 * Object that contains a list of customizable player options. If given, the customization values will override,
 * in real time, the filter values set for the player in CMS.
 *
 * @param responsive Make the player instance responsive (on change and rotation of the device's screen size).
 * @param ratioWidth If the responsive value is true, the player will maintain layout proportions using 'ratioWidth' & 'ratioHeight'.
 * @param ratioHeight If the responsive value is true, the player will maintain layout proportions using 'ratioWidth' & 'ratioHeight'.
 * @param fixedWidth If the responsive value is false, the player will insert itself using 'width' & 'height'.
 * @param fixedHeight If the responsive value is false, the player will insert itself using 'width' & 'height'.
 * @param showMuteWatermark Toggle the visibility of the mute watermark (if the GUI configuration and auto play conditions are met).
 * @param showExpandButton Toggle the visibility of the expand button (works in stories format).
 * @param closedCaptionDefault Toggle the closed caption visibility.
 * @param closeButtonState Toggle the close button visibility.
 * @param iconsColor Set colors for the player's icons.
 * @param accentColor Set colors for the player's slider and text.
 * @param tooltipTextColor Set colors for the player's tooltip text.
 * @param tooltipBackgroundColor Set colors for the player's tooltip background.
 * @param logoPosition Set the position of the player's logo.
 * @param logoURL Set the URL of the image source of the player's logo (works for images formats: *.svg, *.jpg, *.png, *.gif, *.jpeg).
 * @param orientation Set the orientation of the player when playing the stories format. You can choose between vertical and horizontal.
 * */
@Serializable(with = CustomizationSerializer::class)
data class Customization constructor(
    val responsive: Boolean?, // if true maintain a ratio.Otherwise use the width & height dimensions.
    val ratioWidth: Int?, // ignored if responsive is false. If the current width changes, automatically adjust the height so the ratio is maintained.
    val ratioHeight: Int?, // ignored if responsive is false. If the current height changes, automatically adjust the height so the ratio is maintained.
    val fixedWidth: Int?, // ignored if responsive is true. If the current width is set to a new value maintain this value.
    val fixedHeight: Int?, // ignored if responsive is true. If the current height is set to a new value maintain this value.
    val showMuteWatermark: Boolean?, // toggle mute watermark visibility
    val showExpandButton: Boolean?, // toggle the expand button visibility (stories format).
    val closedCaptionDefault: Boolean?,
    // Comma separated list of RGB or HEX colors to set the color for the player icons.
    // Available values: PlayButton=#AA39B9|PauseButton=#12B33E|VolumeENButton=#12B33E|VolumeOFFButton=#12B33E|AutoPlayButton=AutoPlayButton|PauseButton=#12B33E|
    // ReloadButton =AutoPlayButton|PlayNextButton=AutoPlayButton|MultiplePlayButton=#12B33E|FullscreenButton=#AA39B9|CaptionsOFFButton=#12B33E|
    // ReplayButton=#12B33E|ThemeCaptionsButton=#12B33E|Cart=#12B33E|Banner=#12B33E|KebabMenu=#12B33E|Lightbulb Off=#12B33E|
    // UnmuteButton=#12B33E|ArrowDownButton=#12B33E|ArrowUpButton=#12B33E|ArrowLeftButton=#12B33E|ArrowRightButton=#12B33E 
    val iconsColor: String?,
    // Array of colors to set accent colors for the player's slider and text 
    // Available values: ButtonBackground=#00A6FF|SliderColor=#00A6FF|HeaderAndFooterTextColor=#00A6FF
    val accentColor: String?,
    // Hex color to set the color for the tooltip's text 
    val tooltipTextColor: String?,
    // Hex color to set the background color for the tooltip
    val tooltipBackgroundColor: String?,
    val logoPosition: LogoPosition?, // Value of the logo position
    val logoURL: String?, // URL of the image source of the player's logo 
    val orientation: StoryOrientation?,
) {
    // UI
    var closeButtonState: Int = 0
        /**
         * closeButtonState is not a constructor parameter. It is therefore left out of equals,
         * hashCode, copy and componentN; the deserializer sets it from the input.
         */
        internal set
}
