/*
 * Shows a two-column grid of articles fed by a view model, plus header actions that open a
 * companion app or its store page, or the sound profile screen. a(LayoutInflater, ViewGroup,
 * Bundle) takes the view model from the host activity's store and inflates the layout. a(View,
 * Bundle) then builds the adapter with three click listeners, attaches the grid manager, span
 * lookup and adapter, and subscribes an observer to the article list. V() notifies the adapter
 * about position 0 and sets it on the list again. Views are looked up through a per-fragment cache
 * that S() empties.
 */
package io.mimi.music.presentation.fragments;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.j.a.k;
import b.m.E;
import b.m.F;
import b.m.G;
import b.m.I;

import app.music.core.ViewIds;
import app.music.core.presentation.adapters.ArticlesAdapter;
import app.music.core.presentation.fragments.ArticleSpanSizeLookup;
import app.music.core.presentation.fragments.ArticlesObserver;
import app.music.core.presentation.fragments.BaseFragment;
import app.music.core.presentation.viewmodels.HearingIdArticleViewModel;
import app.music.core.utils.PackageUtils;

import e.b.b.f_2;

import io.mimi.music.R;
import io.mimi.music.presentation.activities.SoundProfileActivity;

import listeners.HearingIdClickListener;

import java.util.HashMap;

public final class HearingIdFragment extends BaseFragment implements ArticlesAdapter.Listener {

   /**
    * All three listeners are instances of one class, told apart by the first argument (0, 2, 1)
    * and bound to this fragment. They are handed to the adapter in a(View, Bundle).
    */
   public final View.OnClickListener onOpenAppClick = new HearingIdClickListener(0, this);
   public final View.OnClickListener onSoundProfileClick = new HearingIdClickListener(2, this);
   public final View.OnClickListener onArticleClick = new HearingIdClickListener(1, this);
   public HearingIdArticleViewModel hearingIdViewModel;
   public ArticlesAdapter adapter;
   /**
    * Maps a view id to the view found for it. It is created on the first lookup and emptied by
    * clearFindViewByIdCache.
    */
   public HashMap viewCache;

   @Override
   public void V() {
      // marks the lifecycle callback as handled
      I = true;
      Activity activity = this.f();
      if (activity != null) {
         activity.invalidateOptionsMenu();
      }

      // The adapter is null until a(View, Bundle) has built it, so the change notice below is
      // skipped before then.
      RecyclerView.a_2 currentAdapter = this.adapter;
      if (currentAdapter != null) {
         // refreshes the first item of the list
         currentAdapter.a_5.a(0, 1, null);
      }

      // After the notice, the same adapter is set on the list again, fetched through the view
      // cache.
      RecyclerView listView = (RecyclerView) this.findCachedViewById(ViewIds.hearingIdArticlesListView);
      f_2.a(listView, "hearingIdArticlesListView");
      listView.setAdapter(this.adapter);
   }

   @Override
   public void openUrl(String url) {
      // A null URL leads to f_2.a("url") and then a NullPointerException from throw null. A
      // non-null URL is parsed into a VIEW intent and passed to a.
      if (url != null) {
         this.a(new Intent("android.intent.action.VIEW", Uri.parse(url)));
      } else {
         f_2.a("url");
         throw null;
      }
   }

   @Override
   public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The view model is resolved by key, not by reference. For this class the key is
      // "androidx.lifecycle.ViewModelProvider.DefaultKey:app.music.core.presentation.viewmodels.HearingIdArticleViewModel",
      // and it is looked up in the store's map under that string.
      try {
         if (inflater == null) {
            f_2.a("inflater");
            throw null;
         }
         k activity = this.f();
         if (activity != null) {
            Application application = activity.getApplication();
            if (application == null) {
               throw new IllegalStateException("Your activity/fragment is not yet attached to Application. You can't request ViewModel before onCreate call.");
            }
            // F.a is a static instance built from the application on first use and then reused for
            // every later call.
            if (F.a == null) {
               F.a = new F(application);
            }
            G factory = F.a;
            I store = activity.b();
            String canonicalName = HearingIdArticleViewModel.class.getCanonicalName();
            if (canonicalName == null) {
               throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
            }
            Class<HearingIdArticleViewModel> viewModelClass = HearingIdArticleViewModel.class;
            String key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName;
            E viewModel = store.a.get(key);
            // isInstance is false for null, so a missing entry and an entry of another class both
            // lead to a new instance from the factory.
            if (!viewModelClass.isInstance(viewModel)) {
               viewModel = factory.a(HearingIdArticleViewModel.class);
               // put returns the entry it replaced, and a() is called on that old instance before
               // it is dropped.
               E oldViewModel = store.a.put(key, viewModel);
               if (oldViewModel != null) {
                  oldViewModel.a();
               }
            }
            HearingIdArticleViewModel articleViewModel = (HearingIdArticleViewModel) viewModel;
            if (articleViewModel != null) {
               this.hearingIdViewModel = articleViewModel;
               return inflater.inflate(R.layout.fragment_hearing_id, container, false);
            }
         }
         // This is reached when the activity is null or the cast gives null. The checked Exception
         // is caught below and rethrown unchanged.
         throw new Exception("Invalid Activity");
      } catch (Throwable thrown) {
         // sneakyThrow itself throws, so this throw never runs; it is only there because the
         // compiler needs every path to return or throw.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public void a(View view, Bundle savedInstanceState) {
      if (view != null) {
         Toolbar toolbar = (Toolbar) this.findCachedViewById(ViewIds.barmer_toolbar);
         f_2.a(toolbar, "partner_toolbar");
         String title = this.a(R.string.title_hearing_id);
         f_2.a(title, "getString(R.string.title_hearing_id)");
         this.setupToolbar(toolbar, title);
         Context layoutContext = this.m();
         // The grid has two columns; the ArticleSpanSizeLookup passed to manager.a below takes
         // this fragment.
         GridLayoutManager manager = new GridLayoutManager(layoutContext, 2);
         Context context = this.m();
         if (context != null) {
            f_2.a(context, "this.context!!");
            // The adapter gets this fragment as its listener, which is how its openUrl calls
            // arrive, together with the three click listeners from the fields.
            this.adapter = new ArticlesAdapter(context, this, this.onOpenAppClick, this.onSoundProfileClick, this.onArticleClick);
            RecyclerView listView = (RecyclerView) this.findCachedViewById(ViewIds.hearingIdArticlesListView);
            f_2.a(listView, "hearingIdArticlesListView");
            listView.setLayoutManager(manager);
            listView = (RecyclerView) this.findCachedViewById(ViewIds.hearingIdArticlesListView);
            f_2.a(listView, "hearingIdArticlesListView");
            listView.setAdapter(this.adapter);
            manager.a(new ArticleSpanSizeLookup(this));
            HearingIdArticleViewModel viewModel = this.hearingIdViewModel;
            if (viewModel != null) {
               // The view model field is set only in a(LayoutInflater, ViewGroup, Bundle). If that
               // method has not run first, the null branch throws instead of subscribing.
               viewModel.getArticles().a(this, new ArticlesObserver(this));
            } else {
               f_2.b("hearingIdArticleViewModel");
               throw null;
            }
         } else {
            f_2.a();
            throw null;
         }
      } else {
         f_2.a("view");
         throw null;
      }
   }

   /**
    * Static forwarders that take the fragment as an argument and hand back its adapter or run one
    * of its two screen actions.
    */
   public static final ArticlesAdapter accessAdapter(HearingIdFragment fragment) {
      return fragment.adapter;
   }

   public static final void accessOpenAppOrStore(HearingIdFragment fragment) {
      fragment.openAppOrStore();
   }

   public static final void accessOpenSoundProfileScreen(HearingIdFragment fragment) {
      fragment.openSoundProfileScreen();
   }

   @Override
   public void S() {
      super.S();
      // The cache holds views from one view tree, so it is emptied here. Otherwise a later view
      // tree would get the old views back.
      this.clearFindViewByIdCache();
   }

   // looks up a view of this fragment once and keeps it for later calls
   public View findCachedViewById(int id) {
      if (viewCache == null) {
         viewCache = new HashMap<>();
      }
      // A cached null counts as a miss, so an id that found nothing is searched again on each
      // call. When E() returns null, nothing is cached and null is returned.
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

   public final void openAppOrStore() {
      Context context = this.m();
      Intent launchIntent = null;
      Context applicationContext;
      if (context != null) {
         applicationContext = context.getApplicationContext();
      } else {
         applicationContext = null;
      }

      // A fragment without a context reaches f_2.a() and then a NullPointerException.
      if (applicationContext == null) {
         f_2.a();
         throw null;
      } else {
         // If the companion package is installed, its launch intent from the package manager is
         // used. Otherwise a VIEW intent for its store details page is used.
         if (PackageUtils.isPackageInstalled("io.mimi.ht", applicationContext)) {
            Activity activity = this.f();
            if (activity != null) {
               PackageManager packageManager = activity.getPackageManager();
               if (packageManager != null) {
                  launchIntent = packageManager.getLaunchIntentForPackage("io.mimi.ht");
               }
            }

            this.a(launchIntent);
         } else {
            Intent storeIntent = new Intent("android.intent.action.VIEW");
            storeIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=io.mimi.ht"));
            this.a(storeIntent);
         }
      }
   }

   public final void openSoundProfileScreen() {
      // The fixed code 5057 is passed along with the intent to the two-argument a.
      this.a(new Intent(this.f(), SoundProfileActivity.class), 5057);
   }

   // rethrows a checked exception without declaring it
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased at run time, so the original Throwable, checked or
      // not, leaves this method as it is.
      throw (T) thrown;
   }

}
