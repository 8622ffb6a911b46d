/*
 * Fills a SettingsAdapter.ViewHolder's title and subTitle fields from the views with ids title and
 * sub_title, and sets both back to null on unbind.
 */
package io.mimi.music.adapters;

import butterknife.ButterKnife;

import io.mimi.music.R;

public class SettingsAdapter$ViewHolder$$ViewBinder<T extends SettingsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    // findRequiredView fails if the id is absent and uses the quoted field description in its
    // error message. castView then casts the view to the field's declared type.
    target.title = finder.castView(finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
    target.subTitle = finder.castView(finder.findRequiredView(source, R.id.sub_title, "field 'subTitle'"), R.id.sub_title, "field 'subTitle'");
  }

  @Override public void unbind(T target) {
    target.title = null;
    target.subTitle = null;
  }
}
