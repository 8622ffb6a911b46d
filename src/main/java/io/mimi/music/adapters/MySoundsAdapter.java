/*
 * Shows added fragments as pager pages with their titles, kept in two lists by index.
 * instantiateItem and destroyItem queue attach, add and detach steps on one transaction begun when
 * first needed, and finishUpdate commits it. A page's fragment is found again by a tag of
 * container id and position, so a detached page is reattached rather than added twice.
 * setPrimaryItem moves menu visibility and the user-visible hint to the page on screen.
 */
package io.mimi.music.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab pages of framework fragments with their titles. Pages are attached and detached through the
 * given fragment manager, by a tag made of the pager id and the position, the way the support
 * library's FragmentPagerAdapter does it for its own fragments.
 */
public class MySoundsAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;

    public MySoundsAdapter(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /**
     * Both lists grow together, so index i of each always belongs to the same page.
     */
    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // For a container with id 5 and position 2 the tag is "android:switcher:5:2".
        String name = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            // Only reached when no fragment with this tag is in the manager.
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }
        // Every page but the primary one starts with its menu and user-visible hint off.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment in the manager, so a later instantiateItem finds it by its
        // tag and reattaches it.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            // Runs the commit now, so the fragments' views exist when the pager calls
            // isViewFromObject.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
