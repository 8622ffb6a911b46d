/*
 * Connects the list view field and routes its item clicks. bind finds the required view, casts it
 * into mListView and sets an item-click listener that passes only the clicked position to
 * onSoundItemClick. unbind clears the field but leaves the listener on the view.
 */
package io.mimi.music.views.activities;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import io.mimi.music.R;

public class SoundListActivity$$ViewBinder<T extends io.mimi.music.views.activities.SoundListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView' and method 'onSoundItemClick'");
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          target.onSoundItemClick(position);
        }
      });
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
