// Stand-in for the Mather analytics listener SDK (not served): a page view event.
package com.matheranalytics.listener.tracker.events;

import java.util.Date;

public final class MPageView {
    public final String email;
    public final String userId;
    public final String section;
    public final String pageType;
    public final String pageNumber;
    public final String pageTitle;
    public final String author;
    public final String articleId;
    public final String pageUrl;
    public final Date articlePublishTime;
    public final Date articleUpdateTime;

    private MPageView(Builder builder) {
        email = builder.email;
        userId = builder.userId;
        section = builder.section;
        pageType = builder.pageType;
        pageNumber = builder.pageNumber;
        pageTitle = builder.pageTitle;
        author = builder.author;
        articleId = builder.articleId;
        pageUrl = builder.pageUrl;
        articlePublishTime = builder.articlePublishTime;
        articleUpdateTime = builder.articleUpdateTime;
    }

    public static final class Builder {
        private String email;
        private String userId;
        private String section;
        private String pageType;
        private String pageNumber;
        private String pageTitle;
        private String author;
        private String articleId;
        private String pageUrl;
        private Date articlePublishTime;
        private Date articleUpdateTime;

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder section(String section) {
            this.section = section;
            return this;
        }

        public Builder pageType(String pageType) {
            this.pageType = pageType;
            return this;
        }

        public Builder pageNumber(String pageNumber) {
            this.pageNumber = pageNumber;
            return this;
        }

        public Builder pageTitle(String pageTitle) {
            this.pageTitle = pageTitle;
            return this;
        }

        public Builder author(String author) {
            this.author = author;
            return this;
        }

        public Builder articleId(String articleId) {
            this.articleId = articleId;
            return this;
        }

        public Builder pageUrl(String pageUrl) {
            this.pageUrl = pageUrl;
            return this;
        }

        public Builder articlePublishTime(Date articlePublishTime) {
            this.articlePublishTime = articlePublishTime;
            return this;
        }

        public Builder articleUpdateTime(Date articleUpdateTime) {
            this.articleUpdateTime = articleUpdateTime;
            return this;
        }

        public MPageView build() {
            return new MPageView(this);
        }
    }
}
