/*
 * Stand-in for the Simple Facebook wrapper over the Facebook SDK (a sign-in service that is not
 * rebuilt here). See SimpleFacebook.
 */
package com.sromku.simple.fb.entities;

/**
 * Builder writes the five text fields into one Feed, which build returns as is; toString lists all
 * five.
 */
public class Feed {

    private String mName, mCaption, mDescription, mPicture, mLink;

    @Override
    public String toString() {
        return "name=" + mName + " caption=" + mCaption + " description=" + mDescription + " picture=" + mPicture
                + " link=" + mLink;
    }

    public static class Builder {

        private final Feed mFeed = new Feed();

        public Builder setName(String name) {
            mFeed.mName = name;
            return this;
        }

        public Builder setCaption(String caption) {
            mFeed.mCaption = caption;
            return this;
        }

        public Builder setDescription(String description) {
            mFeed.mDescription = description;
            return this;
        }

        public Builder setPicture(String picture) {
            mFeed.mPicture = picture;
            return this;
        }

        public Builder setLink(String link) {
            mFeed.mLink = link;
            return this;
        }

        public Feed build() {
            return mFeed;
        }
    }
}
