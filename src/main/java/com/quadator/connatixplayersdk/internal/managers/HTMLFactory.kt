/*
 * Builds the HTML strings that the player web view loads. getHTMLCode wraps an HTMLStruct's
 * header, body and script into a full page with a fixed, non-zoomable viewport, putting the script
 * in the head or at the end of the body according to the mode. formHTMLTag builds single tag
 * snippets. The player tags must run in order: the playerScriptTag output sets up the prefix
 * global and its cmd queue before the renderScriptTag output pushes onto that queue. The render
 * callback reports back through the androidSDKInterface bridge object.
 */
package com.quadator.connatixplayersdk.internal.managers

import com.quadator.connatixplayersdk.external.EventType
import com.quadator.connatixplayersdk.external.PlayerType
import com.quadator.connatixplayersdk.internal.models.HTMLStruct
import com.quadator.connatixplayersdk.internal.models.Mode

internal object HTMLFactory {
    /**
     * Values are joined as they are, with no escaping, so each HTMLStruct field must already be
     * valid markup.
     */
    internal fun getHTMLCode(html: HTMLStruct): String {
        return when(html.mode){
            Mode.scriptInBody -> {
                println("body")
                "<!DOCTYPE html><html><head>${html.headerContent}<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, minimum-scale=1, user-scalable=no\"></head><body>${html.bodyContent}${html.script}</body></html>"
            }
            Mode.scriptInHeader -> {
                println("header")
                "<!DOCTYPE html><html><head>${html.headerContent}${html.script}<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1, minimum-scale=1, user-scalable=no\"></head><body>${html.bodyContent}</body></html>"
            }
        }
    }

    internal fun formHTMLTag(type: TagType, src: String, content: String, playerType: PlayerType): String{
        return when(type){
            TagType.titleTag -> "<title>$content</title>"
            TagType.h1Tag -> "<h1>$content</h1>"
            TagType.pTag -> "<pTag>$content</pTag>"
            TagType.divTag -> "<divTag>$content</divTag>"
            TagType.genericScriptTag -> {
                // An empty src gives an inline script. Otherwise the tag loads src and still wraps
                // content.
                if (src == "") "<script>"+content+"</script>"
                else "<script src=\""+src+"\" >"+content+"</script>"

            }
            // Here content is the loader URL and src is ignored. window.<prefix> is created with
            // an empty cmd array so that calls can be queued before the loader script has run.
            TagType.playerScriptTag -> {
                "<script>window.${playerType.prefix}={},window.${playerType.prefix}.cmd=[]; document.body.style.margin = 0;</script><script type=\"text/javascript\" src=\""+content+"\" ></script>"
            }
            TagType.renderScriptTag -> {
                // On error the callback returns at once, so playerIsRendered is never called. On
                // success the api is kept on window.player for the event hooks below.
                val resultFuncFirstPart = "function(error, api){if(error){return;} window.player = api; "
                // Both player kinds report as VIDEO_STARTED. ELEMENTS listens for 'videoStarted'
                // and stringifies the data. PLAYSPACE listens for 'contentStart' and passes the
                // data unchanged. Any other type adds no hook.
                val getPlayerEvent = if(playerType==PlayerType.ELEMENTS){
                    "window.player.on('videoStarted', function(data) {window.androidSDKInterface.getPlayerEvent('${EventType.VIDEO_STARTED.value}', JSON.stringify(data));});"
                }else if (playerType == PlayerType.PLAYSPACE){
                    "window.player.on('contentStart', function(data) {window.androidSDKInterface.getPlayerEvent('${EventType.VIDEO_STARTED.value}', data);});"
                } else ""

                // For example, with prefix "p" and content "{...}" the result is
                // p.cmd.push(function(){p({...}).render('<id>', callback);}). The script element's
                // own id is the render target.
                val resultFuncLastPart = getPlayerEvent+"window.androidSDKInterface.playerIsRendered('playerRendered');}"
                "<script id=\"ConnatixAndroidSDK\">"+playerType.prefix+".cmd.push(function(){"+playerType.prefix+"("+content+").render('ConnatixAndroidSDK', "+resultFuncFirstPart+resultFuncLastPart+");});</script>"
            }
        }
    }

}
