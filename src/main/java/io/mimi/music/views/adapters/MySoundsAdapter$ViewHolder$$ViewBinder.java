/*
 * Sets a MySoundsAdapter.ViewHolder's categoryTextView from the view with id category, and nulls
 * it again in unbind.
 */
package io.mimi.music.views.adapters;

import butterknife.ButterKnife;

import io.mimi.music.R;

public class MySoundsAdapter$ViewHolder$$ViewBinder<T extends MySoundsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.categoryTextView = finder.castView(finder.findRequiredView(source, R.id.category, "field 'categoryTextView'"), R.id.category, "field 'categoryTextView'");
  }

  @Override public void unbind(T target) {
    target.categoryTextView = null;
  }
}
