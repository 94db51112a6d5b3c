/*
 * Fills placeholder tokens in article HTML templates before display: a metering flag, a font size
 * multiplier, a commenting iframe with optional text, and per-role font families, weights and
 * colors. All methods are stateless. The four @JvmStatic entry points each take a template string
 * and return a transformed copy, so callers chain them by passing one result into the next. The
 * other helpers decide metering, classify font names and build CSS or Google Fonts fragments for
 * those entry points. Most methods catch any exception, print its stack trace and return a
 * fallback such as the unchanged input or the text built so far.
 */
package com.sollario.feedapp.utilities

import com.sollario.feedapp.models.ContentFontStyles
import com.sollario.feedapp.models.FontStyle
import java.net.URLEncoder

class ArticleUtils {

    companion object {

        /**
         * Resolves the metering token to "exceded" when hasMeteringExceeded says the reader is
         * over the limit, or to an empty string otherwise. Every occurrence is replaced, and a
         * template without the token comes back unchanged.
         */
        @JvmStatic
        fun checkMeteringString(
            input: String,
            loginState: String,
            entitlements: String,
            accessLevel: String,
            startMeteringCount: Int,
            maxMeteringPages: Int
        ): String {
            try {
                return if (hasMeteringExceeded(
                        loginState,
                        entitlements,
                        accessLevel,
                        startMeteringCount,
                        maxMeteringPages
                    )
                ) {
                    input.replace("{{{User.MeteringExceded}}}", "exceded")
                } else {
                    input.replace("{{{User.MeteringExceded}}}", "")
                }
            } catch (e: Exception) {
                // On any failure the untouched template is returned below, so the token stays in
                // place rather than being resolved either way.
                e.printStackTrace()
            }

            return input
        }

        /**
         * Substitutes the multiplier using Kotlin's Float-to-String form, so 1.25f becomes "1.25"
         * and 1f becomes "1.0", never "1".
         */
        @JvmStatic
        fun setTextSizeMultipler(
            input: String,
            textSizeMultipler: Float
        ): String {
            try {
                return input.replace("{{{fontMultiplier}}}", "$textSizeMultipler")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return input
        }

        /**
         * Appends optional explanatory text and then a commenting iframe just before the closing
         * body tag. The iframe source comes from the commentingUrl template, with the share link
         * and access token filled in.
         */
        @JvmStatic
        fun setCommenting(
            input: String,
            commentingUrl : String?,
            sharelink: String,
            userToken: String,
            explanatoryText: String?,
        ): String {
            // Without a commenting URL nothing is added at all, not even the explanatory text.
            if (commentingUrl == null){
                return input
            }
            // Starts as the input so that, if explanatoryText is null, the iframe step below still
            // works on the original template.
            var output = input
            try {
                val url = URLEncoder.encode(sharelink,"utf-8")
                // The token is inserted as given, with no encoding, while the share link is
                // encoded above.
                val commentingurl = commentingUrl.replace("{{{SHARELINK}}}", url).replace("{{{ACCESSTOKEN}}}", userToken)
                // The text is placed first and the iframe second, each directly before "</body>",
                // so the text ends up above the iframe. String.replace hits every "</body>"
                // occurrence, and a template without one gets neither insertion.
                if (explanatoryText != null) {
                    //Place text at bottom of article if available
                    output = input.replace("</body>", "   ${explanatoryText}\n</body>")
                }

                //Insert the iframe embed before </body>
                output = output.replace("</body>", "   <iframe height=\"600\" width=\"100%\" src=\"${commentingurl}\"/>\n</body>")

            } catch (e: Exception) {
                // If encoding or replacement throws, output keeps whatever was inserted before the
                // failure.
                e.printStackTrace()
            }

            return output
        }

        @JvmStatic
        fun applyFontsToContent(
            inputContent: String,
            fontsData: ContentFontStyles?
        ): String {
            // A null style set leaves the template as it is, placeholders included.
            if (fontsData == null) {
                return inputContent
            } else {
                var content = inputContent

                try {
                    // Headline, body, author, subheadline and image caption are required; a
                    // missing one throws here, is caught below, and the content is returned before
                    // any replacement has happened.
                    val headline = fontsData.headline!!
                    val body = fontsData.body!!
                    val author = fontsData.author!!
                    // Author email, category and timestamp fall back to the body style when
                    // absent.
                    val authoremail = fontsData.authoremail ?: body
                    val subheadline = fontsData.subheadline!!
                    val imagecaption = fontsData.imagecaption!!
                    val category = fontsData.category ?: body
                    val timestamp = fontsData.timestamp ?: body

                    // Collects one @font-face rule per embedded role. Roles sharing the same
                    // embedded font each add their own rule, since only the Google list is
                    // de-duplicated.
                    var embed = ""
                    // Holds distinct family specs such as "OpenSans:300"; the contains checks keep
                    // two roles with the same font and weight from producing a repeated entry.
                    val googlefonts = ArrayList<String>()

                    //region If Embedded Font add embed code if not add google font
                    if (isEmbeddedFont(headline.name)) {
                        // Embedded fonts carry their weight in the asset file name, so this path
                        // adds only a color, never a font-weight. Each role owns a fixed set of
                        // placeholders: headline 1 and 3, body 2 and 4, author 5 and 8, author
                        // email 15 and 16, subheadline 6 and 9, image caption 7, 10 and 20,
                        // category 11 and 12, timestamp 13 and 14.
                        val tmpName = mapEmbedFontName(headline)
                        // The rule points at the app's bundled fonts asset folder, with the same
                        // lowercased name used as the family, e.g. "sansxbold.ttf" for a style
                        // named "SansX-Bold".
                        embed += "@font-face {font-family: '$tmpName';" +
                                "src: url('file:///android_asset/fonts/$tmpName.ttf')} "
                        content = content.replace(
                            "StyleFont1Name",
                            tmpName + mapEmbedFontColor(headline)
                        )
                        content = content.replace("StyleFont3Name",
                            tmpName + mapEmbedFontColor(headline)
                        )
                    } else {
                        val googleFont = mapFontAndStyle(headline.name)
                        if (!googlefonts.contains(googleFont)) {
                            googlefonts.add(googleFont)
                        }
                    }

                    if (isEmbeddedFont(body.name)) {
                        val tmpName = mapEmbedFontName(body)
                        embed += "@font-face {font-family: '$tmpName';" +
                                "src: url('file:///android_asset/fonts/$tmpName.ttf')} "

                        content = content.replace(
                            "StyleFont2Name",
                            tmpName + mapEmbedFontColor(body)
                        )
                        content = content.replace("StyleFont4Name",
                            tmpName + mapEmbedFontColor(body)
                        )

                    } else {
                        val googleFont = mapFontAndStyle(body.name)
                        if (!googlefonts.contains(googleFont)) {
                            googlefonts.add(googleFont)
                        }
                    }

                    if (isEmbeddedFont(author.name)) {
                        val tmpName = mapEmbedFontName(author)
                        embed += "@font-face {font-family: '$tmpName';" +
                                "src: url('file:///android_asset/fonts/$tmpName.ttf')} "

                        content = content.replace(
                            "StyleFont5Name",
                            tmpName + mapEmbedFontColor(author)
                        )
                        content = content.replace("StyleFont8Name",
                            tmpName + mapEmbedFontColor(author)
                        )
                    } else {
                        val googleFont = mapFontAndStyle(author.name)
                        if (!googlefonts.contains(googleFont)) {
                            googlefonts.add(googleFont)
                        }
                    }

                    if (isEmbeddedFont(authoremail.name)) {
                        val tmpName = mapEmbedFontName(authoremail)
                        embed += "@font-face {font-family: '$tmpName';" +
                                "src: url('file:///android_asset/fonts/$tmpName.ttf')} "

                        content = content.replace(
                            "StyleFont15Name",
                            tmpName + mapEmbedFontColor(authoremail)
                        )
                        content = content.replace("StyleFont16Name",
                            tmpName + mapEmbedFontColor(authoremail)
                        )
                    } else {
                        val googleFont = mapFontAndStyle(authoremail.name)
                        if (!googlefonts.contains(googleFont)) {
                            googlefonts.add(googleFont)
                        }
                    }

                    if (isEmbeddedFont(subheadline.name)) {
                        val tmpName = mapEmbedFontName(subheadline)
                        embed += "@font-face {font-family: '$tmpName';" +
                                "src: url('file:///android_asset/fonts/$tmpName.ttf')} "

                        content = content.replace(
                            "StyleFont6Name",
                            tmpName + mapEmbedFontColor(subheadline)
                        )
                        content = content.replace("StyleFont9Name",
                            tmpName + mapEmbedFontColor(subheadline)
                        )
                    } else {
                        val googleFont = mapFontAndStyle(subheadline.name)
                        if (!googlefonts.contains(googleFont)) {
                            googlefonts.add(googleFont)
                        }
                    }

                    if (isEmbeddedFont(imagecaption.name)) {
                        val tmpName = mapEmbedFontName(imagecaption)
                        embed += "@font-face {font-family: '$tmpName';" +
                                "src: url('file:///android_asset/fonts/$tmpName.ttf')} "

                        content = content.replace(
                            "StyleFont7Name",
                            tmpName + mapEmbedFontColor(imagecaption)
                        )
                        content = content.replace("StyleFont10Name",
                            tmpName + mapEmbedFontColor(imagecaption)
                        )
                        content = content.replace("StyleFont20Name",
                            tmpName + mapEmbedFontColor(imagecaption)
                        )
                    } else {
                        val googleFont = mapFontAndStyle(imagecaption.name)
                        if (!googlefonts.contains(googleFont)) {
                            googlefonts.add(googleFont)
                        }
                    }

                    if (isEmbeddedFont(category.name)) {
                        val tmpName = mapEmbedFontName(category)
                        embed += "@font-face {font-family: '$tmpName';" +
                                "src: url('file:///android_asset/fonts/$tmpName.ttf')} "
                        content =
                            content.replace(
                                "StyleFont11Name",
                                tmpName + mapEmbedFontColor(category)
                            )
                        content = content.replace("StyleFont12Name",
                            tmpName + mapEmbedFontColor(category)
                        )

                    } else {
                        val googleFont = mapFontAndStyle(category.name)
                        if (!googlefonts.contains(googleFont)) {
                            googlefonts.add(googleFont)
                        }
                    }

                    if (isEmbeddedFont(timestamp.name)) {
                        val tmpName = mapEmbedFontName(timestamp)
                        embed += "@font-face {font-family: '$tmpName';" +
                                "src: url('file:///android_asset/fonts/$tmpName.ttf')} "
                        content = content.replace(
                            "StyleFont13Name",
                            tmpName + mapEmbedFontColor(timestamp)
                        )
                        content = content.replace("StyleFont14Name",
                            tmpName + mapEmbedFontColor(timestamp)
                        )
                    } else {
                        val googleFont = mapFontAndStyle(timestamp.name)
                        if (!googlefonts.contains(googleFont)) {
                            googlefonts.add(googleFont)
                        }
                    }
                    //endregion

                    var googlelink = googlefonts.joinToString(separator = "|").replace("OpenSans", "Open Sans")
                    // Both name fixes are applied to the joined list, so ["OpenSans:300",
                    // "Georgia:400"] becomes "Open Sans:300|Merriweather:400". mapFontName applies
                    // the same fixes, which keeps the requested family names and the CSS family
                    // names in step.
                    googlelink =  googlelink.replace("Georgia", "Merriweather")
                    // A template can choose where the family list goes by containing the token;
                    // otherwise a stylesheet link is added right after "<head>", and a template
                    // with neither gets no Google Fonts reference.
                    if (content.contains("{{{GoogleFonts")) {
                        content = content.replace("{{{GoogleFonts}}}", googlelink)
                    } else {
                        //Otherwise add a link to google fonts
                        content = content.replace(
                            "<head>",
                            "<head><link rel=\"stylesheet\" href=\"https://fonts.googleapis.com/css?family=$googlelink\">"
                        )
                    }

                    // Runs even when no embedded fonts were used, in which case the token becomes
                    // empty.
                    content = content.replace("{{{Fonts}}}", embed)

                    // Only placeholders left over from pass one are still present here, so these
                    // calls affect only roles using Google Fonts. The "Name" suffix keeps
                    // StyleFont1Name from matching inside StyleFont10Name through StyleFont16Name
                    // or inside StyleFont20Name.
                    content = content.replace(
                        "StyleFont1Name",
                        mapFontName(headline)
                    )
                    content = content.replace("StyleFont3Name",
                        mapFontName(headline)
                    )

                    content = content.replace(
                        "StyleFont2Name",
                        mapFontName(body)
                    )
                    content = content.replace("StyleFont4Name",
                        mapFontName(body)
                    )

                    content = content.replace(
                        "StyleFont5Name",
                        mapFontName(author)
                    )
                    content = content.replace("StyleFont8Name",
                        mapFontName(author)
                    )

                    content = content.replace(
                        "StyleFont15Name",
                        mapFontName(authoremail)
                    )
                    content = content.replace("StyleFont16Name",
                        mapFontName(authoremail)
                    )

                    content = content.replace(
                        "StyleFont6Name",
                        mapFontName(subheadline)
                    )
                    content = content.replace("StyleFont9Name",
                        mapFontName(subheadline)
                    )

                    content = content.replace(
                        "StyleFont7Name",
                        mapFontName(imagecaption)
                    )
                    content = content.replace("StyleFont10Name",
                        mapFontName(imagecaption)
                    )
                    content = content.replace("StyleFont20Name",
                        mapFontName(imagecaption)
                    )

                    content = content.replace("StyleFont11Name",
                        mapFontName(category)
                    )
                    content = content.replace("StyleFont12Name",
                        mapFontName(category)
                    )

                    content = content.replace("StyleFont13Name",
                        mapFontName(timestamp)
                    )
                    content = content.replace(
                        "StyleFont14Name",
                        mapFontName(timestamp)
                    )

                    return content
                } catch (ex: Exception) {
                    // Any failure returns the content with whatever replacements were already
                    // made, so some placeholders may remain.
                    ex.printStackTrace()
                }
                return content
            }
        }

        /**
         * Builds a CSS fragment that starts with the family name and then appends font-weight and
         * color declarations. For example, "OpenSans-Bold" with color "0,0,0" gives "Open Sans;
         * font-weight:700; color: rgb(0,0,0)". Any exception yields an empty string.
         */
        fun mapFontName(fontObj: FontStyle?): String {
            try {
                val fontdata = fontObj?.name?.split("-")

                var googleFont = fontdata?.get(0)?.replace("OpenSans", "Open Sans")?.replace("Georgia", "Merriweather")

                // Only a "Family-Weight" name with exactly one dash gets its suffix mapped. Names
                // with no dash or with several dashes, and unknown suffixes, all fall back to
                // weight 400.
                if (fontdata != null && fontdata.size ==2) {
                    googleFont += when (fontdata[1]) {
                        "Bold" -> "; font-weight:700"
                        "Regular" -> "; font-weight:400"
                        "Light" -> "; font-weight:300"
                        "Medium" -> "; font-weight:500"
                        "Thin" -> "; font-weight:100"
                        "ExtraLight" -> "; font-weight:200"
                        "SemiBold" -> "; font-weight:600"
                        "ExtraBold" -> "; font-weight:800"
                        "Black" -> "; font-weight:900"
                        else -> "; font-weight:400"
                    }
                } else {
                    googleFont += "; font-weight:400"
                }

                // The color string is inserted as-is inside rgb(), so it must already hold the
                // comma-separated components that CSS expects.
                googleFont += "; color: rgb(${fontObj?.color})"

                return googleFont
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return ""
        }

        /**
         * Metering applies only to logged-out readers or metered entitlements; everyone else is
         * never reported as exceeded. When the page itself is metered it counts as one more view.
         * With a limit of 5 and metered access, a start count of 4 gives 5 and is not exceeded,
         * while 5 gives 6 and is. A non-metered page needs the start count alone to pass the
         * limit.
         */
        fun hasMeteringExceeded(
            loginState: String,
            entitlements: String,
            accessLevel: String,
            startMeteringCount: Int,
            maxMeteringPages: Int
        ): Boolean {
            try {
                if (loginState == "loggedout" || entitlements == "meteredentitlement") {
                    val meteringCount =
                        if (accessLevel == "metered") startMeteringCount + 1 else startMeteringCount
                    if (meteringCount > maxMeteringPages) {
                        return true
                    }
                }
            } catch (exc: Exception) {
                exc.printStackTrace()
            }

            return false
        }

        /**
         * Compares the family part before the first dash against a fixed list of families bundled
         * with the app, so the weight suffix does not matter; split always returns at least one
         * element.
         */
        fun isEmbeddedFont(jsonName: String): Boolean {
            try {
                return when (jsonName.split("-")[0]) {
                    "McClatchySerif",
                    "McClatchySans",
                    "TheSun",
                    "McClatchySansText",
                    "LyonText",
                    "LyonTextItalic" -> true

                    else -> false
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            return false
        }

        /**
         * Turns a style name into the lowercased, dash-free asset name used both as the CSS family
         * and the .ttf file name. A name without a dash gets "-Regular" first, so "SansX" becomes
         * "sansxregular" and "SansX-Bold" becomes "sansxbold".
         */
        fun mapEmbedFontName(fontObj: FontStyle): String {
            var tmpName = fontObj.name
            try {
                if (!tmpName.contains("-")) {
                    tmpName += "-Regular"
                }

                tmpName = tmpName.replace("-", "").lowercase()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return tmpName
        }

        /**
         * Used only for embedded fonts; the leading "; " closes the family name it is appended to,
         * just as in mapFontName.
         */
        fun mapEmbedFontColor(fontObj: FontStyle): String {
            return "; color: rgb(${fontObj.color})"
        }

        /**
         * Produces the "Family:weight" spec for the Google Fonts list. For example,
         * "OpenSans-Light" becomes "OpenSans:300"; the space in "Open Sans" is added later in
         * applyFontsToContent.
         */
        fun mapFontAndStyle(jsonName: String): String {
            try {
                val fontsplit = jsonName.split("-")
                var googlefont = fontsplit[0]
                // As in mapFontName, exactly one dash is needed for the suffix to count. No dash,
                // several dashes or an unrecognized suffix all give ":400", so "A-B-C" becomes
                // "A:400".
                if (fontsplit.size == 2) {
                    when (fontsplit[1]) {
                        "Bold" -> {
                            googlefont += ":700"
                        }

                        "Regular" -> {
                            googlefont += ":400"
                        }

                        "Light" -> {
                            googlefont += ":300"
                        }

                        "Medium" -> {
                            googlefont += ":500"
                        }

                        "Thin" -> {
                            googlefont += ":100"
                        }

                        "ExtraLight" -> {
                            googlefont += ":200"
                        }

                        "SemiBold" -> {
                            googlefont += ":600"
                        }

                        "ExtraBold" -> {
                            googlefont += ":800"
                        }

                        "Black" -> {
                            googlefont += ":900"
                        }

                        else -> {
                            googlefont += ":400"
                        }
                    }
                } else {
                    googlefont += ":400"
                }

                // The catch below hands back the raw style name, dash and all, if anything fails.
                return googlefont
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            //Return input if error occurs.
            return jsonName
        }
    }
}
