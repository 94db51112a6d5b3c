/*
 * Defines a sealed family of twelve error types for Playspace API calls, where each subclass
 * carries either a nullable console message or a caught exception. The base class builds the
 * `message` text and a numeric `code` by matching on the concrete subclass. Codes run 700 to 711
 * in declaration order, for example `SetStoryPositionJSError` is 700 and
 * `GetStoryMetadataDecodeError` is 711. Because the class is sealed, both `when` blocks need no
 * `else`, and the compiler rejects a new subclass until it is added to each of them.
 */
package com.quadator.connatixplayersdk.external

import com.quadator.connatixplayersdk.internal.LogLevel
import com.quadator.connatixplayersdk.internal.Logger

/**
 * Base class for all PlayspaceAPI exceptions. Subclasses are used to provide more context for
 * different error cases. Has a generated message and error codes for identifying the exact
 * error case.
 */
public sealed class PlayspaceAPIException(private val logTag: String) : Exception() {
    /**
     * The text is built fresh on every read, so each access, including one made by `toString` or a
     * logging framework, logs the error again.
     */
    override val message: String
        get() {
            // String templates turn a null `consoleMessage` into the text "null", so a null gives,
            // for example, "Error setting story position: null".
            val msg = when (this) {
                is SetStoryPositionJSError -> "Error setting story position: $consoleMessage"
                is GetStoryPositionJSError -> "Error getting story position: $consoleMessage"
                is GetStoryPositionCastError -> "Error getting story position: $exception"
                is GetStoryIdJSError -> "Error getting current story ID: $consoleMessage"
                is GetStoryTimelineJSError -> "Error getting story timeline: $consoleMessage"
                is GetStoryTimelineDecodeError -> "Error decoding to List<Int> object: $exception"
                is SetLayoutJSError -> "Error setting story player layout: $consoleMessage"
                is GetLayoutJSError -> "Error getting story player layout: $consoleMessage"
                is GetLayoutCastError -> "Error getting story player layout: $exception"
                is SetCtaLabelJSError -> "Error updating Call to Action button of slide $slideIndex to \"$label\": $consoleMessage"
                is GetStoryMetadataJSError -> "Error getting story metadata: $consoleMessage"
                is GetStoryMetadataDecodeError -> "Error decoding to List<StoryMetadata> object: $exception"
            }
            // This is the only place the constructor's `logTag` is used, and it is the tag passed
            // by the subclass instance.
            Logger.log(LogLevel.ERROR, logTag, msg)
            return msg
        }

    /**
     * Code for this exception, used to identify the exact error case.
     */
    public val code: Int
        get() = when (this) {
            is SetStoryPositionJSError -> 700
            is GetStoryPositionJSError -> 701
            is GetStoryPositionCastError -> 702
            is GetStoryIdJSError -> 703
            is GetStoryTimelineJSError -> 704
            is GetStoryTimelineDecodeError -> 705
            is SetLayoutJSError -> 706
            is GetLayoutJSError -> 707
            is GetLayoutCastError -> 708
            is SetCtaLabelJSError -> 709
            is GetStoryMetadataJSError -> 710
            is GetStoryMetadataDecodeError -> 711
        }

    /**
     * The JS error subclasses keep only the console text they were given, which may be null.
     */
    public class SetStoryPositionJSError(
        logTag: String,
        public val consoleMessage: String?
    ) : PlayspaceAPIException(logTag)

    public class GetStoryPositionJSError(
        logTag: String,
        public val consoleMessage: String?
    ) : PlayspaceAPIException(logTag)

    /**
     * The wrapped exception is kept as a property and appears in `message` through its `toString`.
     * It is not passed to `Exception` as the cause.
     */
    public class GetStoryPositionCastError(
        logTag: String,
        public val exception: Exception
    ) : PlayspaceAPIException(logTag)

    public class GetStoryIdJSError(
        logTag: String,
        public val consoleMessage: String?
    ) : PlayspaceAPIException(logTag)

    public class GetStoryTimelineJSError(
        logTag: String,
        public val consoleMessage: String?
    ) : PlayspaceAPIException(logTag)

    /**
     * Covers failure to decode the timeline into `List<Int>`, separate from
     * `GetStoryTimelineJSError` (704), which covers the call itself.
     */
    public class GetStoryTimelineDecodeError(
        logTag: String,
        public val exception: Exception
    ) : PlayspaceAPIException(logTag)

    public class SetLayoutJSError(
        logTag: String,
        public val consoleMessage: String?
    ) : PlayspaceAPIException(logTag)

    public class GetLayoutJSError(
        logTag: String,
        public val consoleMessage: String?
    ) : PlayspaceAPIException(logTag)

    public class GetLayoutCastError(
        logTag: String,
        public val exception: Exception
    ) : PlayspaceAPIException(logTag)

    /**
     * The message puts the label in quotes, so slide 2 with label Buy and console text x reads:
     * Error updating Call to Action button of slide 2 to "Buy": x. This subclass has code 709.
     */
    public class SetCtaLabelJSError(
        logTag: String,
        public val slideIndex: Int,
        public val label: String,
        public val consoleMessage: String?
    ) : PlayspaceAPIException(logTag)

    public class GetStoryMetadataJSError(
        logTag: String,
        public val consoleMessage: String?
    ) : PlayspaceAPIException(logTag)

    /**
     * Covers failure to decode metadata into `List<StoryMetadata>` and has code 711, the highest
     * in the family.
     */
    public class GetStoryMetadataDecodeError(
        logTag: String,
        public val exception: Exception
    ) : PlayspaceAPIException(logTag)
}
