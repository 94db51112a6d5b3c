// Stand-in for the Mather analytics listener SDK (not served): a page view event.
package com.matheranalytics.listener.tracker.events;

import java.util.Date;

public final class MPageView {
    public String email;
    public String userId;
    public String section;
    public String pageType;
    public String pageNumber;
    public String pageTitle;
    public String author;
    public String articleId;
    public String pageUrl;
    public Date articlePublishTime;
    public Date articleUpdateTime;

    private MPageView() {
    }

    public static final class Builder {
        private final MPageView event = new MPageView();

        public Builder email(String email) {
            event.email = email;
            return this;
        }

        public Builder userId(String userId) {
            event.userId = userId;
            return this;
        }

        public Builder section(String section) {
            event.section = section;
            return this;
        }

        public Builder pageType(String pageType) {
            event.pageType = pageType;
            return this;
        }

        public Builder pageNumber(String pageNumber) {
            event.pageNumber = pageNumber;
            return this;
        }

        public Builder pageTitle(String pageTitle) {
            event.pageTitle = pageTitle;
            return this;
        }

        public Builder author(String author) {
            event.author = author;
            return this;
        }

        public Builder articleId(String articleId) {
            event.articleId = articleId;
            return this;
        }

        public Builder pageUrl(String pageUrl) {
            event.pageUrl = pageUrl;
            return this;
        }

        public Builder articlePublishTime(Date articlePublishTime) {
            event.articlePublishTime = articlePublishTime;
            return this;
        }

        public Builder articleUpdateTime(Date articleUpdateTime) {
            event.articleUpdateTime = articleUpdateTime;
            return this;
        }

        public MPageView build() {
            return event;
        }
    }
}
