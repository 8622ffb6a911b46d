/*
 * Sets an AboutMimiFragment's mToolbar from the view with id toolbar, and nulls it on unbind.
 */
package io.mimi.music.views.fragments;

import butterknife.ButterKnife;

import io.mimi.music.R;

public class AboutMimiFragment$$ViewBinder<T extends AboutMimiFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.mToolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
  }
}
