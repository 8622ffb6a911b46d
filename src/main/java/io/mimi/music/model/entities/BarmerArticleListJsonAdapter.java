/*
 * Reads a BarmerArticleList from a JSON object whose "items" field holds an array of articles. The
 * constructor builds an option table holding only the name "items" and asks Moshi for an adapter
 * of List<BarmerArticle>. fromJson walks the object's fields, hands the "items" value to that list
 * adapter and builds the result once the object has been read.
 */
package io.mimi.music.model.entities;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.internal.Util;

import kotlin.collections.EmptySet;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

/**
 * JSON adapter for {@link BarmerArticleList}
 */
public final class BarmerArticleListJsonAdapter extends JsonAdapter<BarmerArticleList> {

    public final JsonReader.Options options;

    public final JsonAdapter<List<BarmerArticle>> listOfBarmerArticleAdapter;

    public BarmerArticleListJsonAdapter(Moshi moshi) {
        if (moshi == null) {
            Intrinsics.a("moshi");
            throw null;
        }
        // Position 0 in this table is "items", which is what the case 0 branch in fromJson
        // matches.
        JsonReader.Options options = JsonReader.Options.of(new String[]{"items"});
        Intrinsics.a((Object)options, "JsonReader.Options.of(\"items\")");
        this.options = options;

        // Builds the runtime type List<BarmerArticle> so that Moshi supplies a list adapter that
        // knows its element type. A raw List.class would not carry that element type.
        Type listBarmerArticleType = new Util.ParameterizedTypeImpl(null, List.class, new Type[]{BarmerArticle.class});

        JsonAdapter adapter = moshi.adapter(listBarmerArticleType, (Set) EmptySet.INSTANCE, "articlesList");
        Intrinsics.a(adapter, "moshi.adapter<List<Barme\u2026ptySet(), \"articlesList\")");
        this.listOfBarmerArticleAdapter = adapter;
    }

    @Override public BarmerArticleList fromJson(JsonReader reader) throws IOException {
        if (reader == null) {
            Intrinsics.a("reader");
            throw null;
        }
        reader.j();

        List articlesList = null;
        while (reader.n()) {

            // Any field outside the table gives -1. That branch makes two reader calls and the
            // loop continues, so only "items" ever sets articlesList.
            switch (reader.a(this.options)) {
                case -1:
                    reader.t();
                    reader.u();
                    break;
                case 0:
                    articlesList = this.listOfBarmerArticleAdapter.fromJson(reader);
                    // An explicit JSON null for "items" fails here. If "items" appears twice, the
                    // later value replaces the earlier one.
                    if (articlesList == null) {
                        throw new JsonDataException("Non-null value 'articlesList' was null at " + reader.m());
                    }
                    break;
            }
        }

        reader.l();

        // A missing "items" key leaves articlesList null and raises this error. An empty array is
        // accepted and yields an empty list.
        if (articlesList == null) {
            throw new JsonDataException("Required property 'articlesList' missing at " + reader.m());
        } else {
            return new BarmerArticleList(articlesList);
        }
    }

    public String toString() {
        return "GeneratedJsonAdapter(BarmerArticleList)";
    }
}
