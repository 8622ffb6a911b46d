/*
 * Builds the music library screen: a toolbar titled from menu_title_my_sounds, a tinted logo with
 * a coloured title, and three clickable rows. Each row gets an instance of one listener class told
 * apart by index 0, 1 or 2 and bound to this fragment. Views come from a per-fragment cache keyed
 * by id, which S() empties so stale views are not reused.
 */
package io.mimi.music.presentation.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.music.core.ViewIds;
import app.music.core.presentation.fragments.BaseFragment;

import e.b.b.f_2;

import io.mimi.music.R;

import listeners.MusicLibraryClickListener;

import java.util.HashMap;

public final class MusicLibraryFragment extends BaseFragment {

   public HashMap viewCache;

   @Override
   public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // A null inflater leads to f_2.a("inflater") and then a NullPointerException.
      if (inflater != null) {
         return inflater.inflate(R.layout.fragment_sound_library, container, false);
      } else {
         f_2.a("inflater");
         throw null;
      }
   }

   @Override
   public void a(View view, Bundle savedInstanceState) {
      if (view != null) {
         Toolbar toolbar = (Toolbar) this.findCachedViewById(ViewIds.barmer_toolbar);
         f_2.a(toolbar, "partner_toolbar");
         String title = this.a(R.string.menu_title_my_sounds);
         f_2.a(title, "getString(R.string.menu_title_my_sounds)");
         this.setupToolbar(toolbar, title);
         // The drawable is taken straight from the cached logo view and tinted in place below.
         Drawable logo = ((ImageView) this.findCachedViewById(ViewIds.barmer_logo_image)).getDrawable();
         Context context = this.m();
         if (context != null) {
            int logoColor = b.g.b.a_2.a(context, R.color.barmer_logo_green);
            logo.setTint(logoColor);
            TextView logoTitle = (TextView) this.findCachedViewById(ViewIds.barmer_logo_title);
            Context titleContext = this.m();
            if (titleContext != null) {
               // After the title colour is set, the library row gets index 0, the streaming row
               // index 1 and the logo layout index 2.
               logoTitle.setTextColor(b.g.b.a_2.a(titleContext, R.color.dark_indigo));
               ((ConstraintLayout) this.findCachedViewById(ViewIds.soundLibraryRow)).setOnClickListener(new MusicLibraryClickListener(0, this));
               ((ConstraintLayout) this.findCachedViewById(ViewIds.spotifyRow)).setOnClickListener(new MusicLibraryClickListener(1, this));
               ((RelativeLayout) this.findCachedViewById(ViewIds.barmer_logo_layout)).setOnClickListener(new MusicLibraryClickListener(2, this));
            } else {
               f_2.a();
               throw null;
            }
         } else {
            // Reached when m() gives no context; f_2.a() runs and then a NullPointerException is
            // thrown.
            f_2.a();
            throw null;
         }
      } else {
         f_2.a("view");
         throw null;
      }
   }

   @Override
   public void S() {
      super.S();
      // The cached views belong to the current view tree, so clearing them here keeps a new tree
      // from getting old views.
      this.clearFindViewByIdCache();
   }

   // looks up a view of this fragment once and keeps it for later calls
   public View findCachedViewById(int id) {
      if (viewCache == null) {
         viewCache = new HashMap<>();
      }
      // A null entry, whether never stored or stored after a failed lookup, causes a fresh search.
      // When E() returns null, nothing is cached.
      View view = (View) viewCache.get(id);
      if (view == null) {
         View root = E();
         if (root == null) {
            return null;
         }
         view = root.findViewById(id);
         viewCache.put(id, view);
      }
      return view;
   }

   @Override
   public void clearFindViewByIdCache() {
      HashMap cache = this.viewCache;
      if (cache != null) {
         cache.clear();
      }
   }

}
