/*
 * Connects the activity's four view fields to their views by id. bind finds each required view in
 * the source and casts it to the field's declared type, using the quoted field description in any
 * lookup error. unbind nulls the same four fields so the activity stops holding its views.
 */
package io.mimi.music.views.activities;

import android.view.View;

import butterknife.ButterKnife;

import io.mimi.music.R;

public class MySoundsActivity$$ViewBinder<T extends io.mimi.music.views.activities.MySoundsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.progress_spinner, "field 'mProgressSpinner'");
    target.mProgressSpinner = finder.castView(view, R.id.progress_spinner, "field 'mProgressSpinner'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabs'");
    target.mTabs = finder.castView(view, R.id.tabs, "field 'mTabs'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mProgressSpinner = null;
    target.mTabs = null;
    target.mViewPager = null;
  }
}
