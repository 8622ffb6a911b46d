/*
 * Holds the list of articles that a JSON object's "items" key maps to. Instances compare and hash
 * by that list alone, so two instances holding equal lists are equal.
 */
package io.mimi.music.model.entities;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * This class is a model representation of an articles list
 */
@JsonClass(
        generateAdapter = true
)
public final class BarmerArticleList {

    /**
     * Articles List
     */
    public final List<BarmerArticle> articlesList;

    /**
     * @return This methods returns the articles list
     */
    public final List<BarmerArticle> getArticlesList() {
        return this.articlesList;
    }

    /**
     * @param articlesList the articles
     */
    public BarmerArticleList(@Json(name = "items") List<BarmerArticle> articlesList) {
        // A null list never reaches the field, because this branch ends in a throw.
        if (articlesList == null) {
            Intrinsics.a("articlesList");
            throw null;
        }
        this.articlesList = articlesList;
    }
    public boolean equals(Object o) {
        if ((this != o)) {
            if ((o instanceof BarmerArticleList)) {
                BarmerArticleList other = (BarmerArticleList)o;
                if ((Intrinsics.areEqual(this.articlesList, other.articlesList))) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        // The null branch is not reachable for a constructed instance, since the constructor
        // rejects null. The result is the list's hash, which keeps it consistent with equals.
        return this.articlesList != null ? this.articlesList.hashCode() : 0;
    }

    public String toString() {
        return "BarmerArticleList(articlesList=" + this.articlesList + ")";
    }

}
