/*
 * Sets a SoundAdapter.ViewHolder's title, album and artist text views from the views with ids
 * title, album and artist, and nulls all three on unbind.
 */
package io.mimi.music.views.adapters;

import butterknife.ButterKnife;

import io.mimi.music.R;

public class SoundAdapter$ViewHolder$$ViewBinder<T extends SoundAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    // Each lookup fails if its id is missing from the inflated list_item_sound row.
    target.titleTextView = finder.castView(finder.findRequiredView(source, R.id.title, "field 'titleTextView'"), R.id.title, "field 'titleTextView'");
    target.albumTextView = finder.castView(finder.findRequiredView(source, R.id.album, "field 'albumTextView'"), R.id.album, "field 'albumTextView'");
    target.artistTextView = finder.castView(finder.findRequiredView(source, R.id.artist, "field 'artistTextView'"), R.id.artist, "field 'artistTextView'");
  }

  @Override public void unbind(T target) {
    target.titleTextView = null;
    target.albumTextView = null;
    target.artistTextView = null;
  }
}
