package io.mimi.music.model.entities;

import kotlin.jvm.internal.Intrinsics;

/**
 * This class is a model representation of an article
 */
public final class BarmerArticle {

    /**
     * Article title
     */
    public final String title;

    /**
     * Article URL ID
     */
    public final String urlId;

    /**
     * Article assetUrl
     */
    public final String assetUrl;

    /**
     * @param title Article title
     * @param urlId Article urlId
     * @param assetUrl Article assetUrl
     */
    public BarmerArticle(String title, String urlId, String assetUrl) {
        // title and urlId are required. assetUrl may be null.
        if (title == null) { Intrinsics.a("title"); throw null; }
        if (urlId == null) { Intrinsics.a("urlId"); throw null; }
        this.title= title;
        this.urlId= urlId;
        this.assetUrl= assetUrl;
    }

    /**
     * @return This methods returns the article assetUrl
     */
    public final String getAssetUrl() {
        return this.assetUrl;
    }

    /**
     * @return This methods returns the article title
     */
    public final String getTitle() {
        return this.title;
    }

    /**
     * @return This methods returns the article URL ID
     */
    public final String getUrlId() {
        return this.urlId;
    }

    @Override
    public boolean equals(Object o) {
        if ((this != o)) {
            if ((o instanceof BarmerArticle)) {
                BarmerArticle other = (BarmerArticle)o;
                // Two articles are equal when all three fields are equal, and null matches null.
                if ((Intrinsics.areEqual(this.title, other.title))
                    && (Intrinsics.areEqual(this.urlId, other.urlId))
                    && (Intrinsics.areEqual(this.assetUrl, other.assetUrl))) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // A null field contributes 0.
        int titleHash = this.title != null ? this.title.hashCode() : 0;

        int urlIdHash = this.urlId != null ? this.urlId.hashCode() : 0;

        int assetUrlHash = this.assetUrl != null ? this.assetUrl.hashCode() : 0;

        // For example, field hashes 1, 2 and 3 give (1*31 + 2)*31 + 3 = 1026.
        return ((titleHash * 31) + urlIdHash) * 31 + assetUrlHash;
    }

    @Override
    public String toString() {
        return "BarmerArticle(title=" + this.title + ", urlId=" + this.urlId + ", assetUrl=" + this.assetUrl + ")";
    }
}
