/*
 * Builds the info page. The toolbar is titled, the logo is tinted, four legal links are chosen by
 * the device's country, a version line is shown, and ten rows get click listeners of one class
 * told apart by index. The link fields and the email and store actions are reached from outside
 * through static access methods taking the fragment. showReviewDialog builds and shows a titled
 * dialog around a custom review layout.
 */
package io.mimi.music.presentation.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import b.a.a.l;

import app.music.core.ViewIds;
import app.music.core.presentation.fragments.BaseFragment;
import app.music.core.presentation.fragments.ReviewDialogShowListener;
import app.music.core.utils.EmailIntentFactory;

import e.b.b.f_2;

import io.mimi.music.R;

import listeners.HearingIdInfoClickListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public final class HearingIdInfoFragment extends BaseFragment {

   public HashMap viewCache;
   /**
    * The four links hold nothing usable until a(View, Bundle) sets them by country. Anything
    * reading them through the access methods relies on that having run.
    */
   public String termsUrl = "";
   public String privacyUrl = "";
   public String disclaimerUrl = "";
   public String ceUrl = "";

   public static final void showReviewDialog(HearingIdInfoFragment fragment) {
      // The review layout is inflated without a parent and later placed into the dialog as its
      // custom view.
      View reviewView = LayoutInflater.from(fragment.m()).inflate(R.layout.dialog_review, null);
      Context context = fragment.m();
      if (context == null) {
         f_2.a();
         throw null;
      }
      l.a_2 builder = new l.a_2(context);
      AlertController.a_2 titleParams = builder.a;
      // The title and the review view are written straight into the builder's parameter object
      // before builder.a() creates the dialog.
      titleParams.f = titleParams.a.getText(R.string.dialog_review_title);
      AlertController.a_2 viewParams = builder.a;
      viewParams.z = reviewView;
      viewParams.y = 0;
      viewParams.E = false;
      l dialog = builder.a();
      // The show listener is set before show(), so it already runs for this first showing; it gets
      // both the fragment and the dialog.
      dialog.setOnShowListener(new ReviewDialogShowListener(fragment, dialog));
      dialog.show();
   }

   @Override
   public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // A null inflater leads to f_2.a("inflater") and then a NullPointerException.
      if (inflater != null) {
         return inflater.inflate(R.layout.fragment_hearing_id_info, container, false);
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
         String title = this.a(R.string.title_info_page);
         f_2.a(title, "getString(R.string.title_info_page)");
         this.setupToolbar(toolbar, title);
         ImageView logoImage = (ImageView) this.findCachedViewById(ViewIds.barmer_logo_image);
         f_2.a(logoImage, "partner_logo_image");
         // The drawable taken from the logo view is tinted in place with the colour obtained for
         // the logo green resource.
         Drawable logo = logoImage.getDrawable();
         Context context = this.m();
         if (context != null) {
            int logoColor = b.g.b.a_2.a(context, R.color.barmer_logo_green);
            logo.setTint(logoColor);
            TextView logoTitle = (TextView) this.findCachedViewById(ViewIds.barmer_logo_title);
            Context titleContext = this.m();
            if (titleContext != null) {
               logoTitle.setTextColor(b.g.b.a_2.a(titleContext, R.color.dark_indigo));
               Locale locale = Locale.getDefault();
               f_2.a(locale, "Locale.getDefault()");
               // The device's country code is compared with the locale_DE string. A match selects
               // the second set of pages; any other country, or none, selects the first set.
               if (!f_2.a((Object) locale.getCountry(), (Object) this.a(R.string.locale_DE))) {
                  this.termsUrl = "https://www.company.example/en/terms";
                  this.privacyUrl = "https://www.company.example/en/privacy";
                  this.disclaimerUrl = "https://www.company.example/en/disclaimer";
                  this.ceUrl = "https://www.company.example/en/ce";
               } else {
                  this.termsUrl = "https://www.company.example/de/agb";
                  this.privacyUrl = "https://www.company.example/de/datenschutz";
                  this.disclaimerUrl = "https://www.company.example/de/haftung";
                  this.ceUrl = "https://www.company.example/de/ce";
               }

               TextView versionView = (TextView) this.findCachedViewById(ViewIds.textview_app_version);
               f_2.a(versionView, "textview_app_version");
               Locale formatLocale = Locale.getDefault();
               f_2.a(formatLocale, "Locale.getDefault()");
               Object[] versionArgs = new Object[]{"2.0.4", 12153};
               // "%s (%s)" with "2.0.4" and 12153 formats to "2.0.4 (12153)". The copy of the
               // argument array gives the same result as passing versionArgs directly.
               String versionText = String.format(formatLocale, "%s (%s)", Arrays.copyOf(versionArgs, versionArgs.length));
               f_2.a(versionText, "java.lang.String.format(locale, format, *args)");
               // Next, each row gets its own listener instance, indexed 1 for account, 2 for rate,
               // 3 for the prevention partner row, 4 for ear protection, 5 to 8 for the legal
               // links, 9 for the license and 0 for the logo.
               versionView.setText(versionText);
               ((ConstraintLayout) this.findCachedViewById(ViewIds.container_manage_my_account)).setOnClickListener(new HearingIdInfoClickListener(1, this));
               ((ConstraintLayout) this.findCachedViewById(ViewIds.container_rate_app)).setOnClickListener(new HearingIdInfoClickListener(2, this));
               ((ConstraintLayout) this.findCachedViewById(ViewIds.container_prevention_partner_barmer)).setOnClickListener(new HearingIdInfoClickListener(3, this));
               ((ConstraintLayout) this.findCachedViewById(ViewIds.container_ear_protection)).setOnClickListener(new HearingIdInfoClickListener(4, this));
               ((ConstraintLayout) this.findCachedViewById(ViewIds.container_terms_of_use)).setOnClickListener(new HearingIdInfoClickListener(5, this));
               ((ConstraintLayout) this.findCachedViewById(ViewIds.container_privacy_policy)).setOnClickListener(new HearingIdInfoClickListener(6, this));
               ((ConstraintLayout) this.findCachedViewById(ViewIds.container_disclaimer)).setOnClickListener(new HearingIdInfoClickListener(7, this));
               ((ConstraintLayout) this.findCachedViewById(ViewIds.container_ce)).setOnClickListener(new HearingIdInfoClickListener(8, this));
               ((ConstraintLayout) this.findCachedViewById(ViewIds.container_license)).setOnClickListener(new HearingIdInfoClickListener(9, this));
               ((RelativeLayout) this.findCachedViewById(ViewIds.barmer_logo_layout)).setOnClickListener(new HearingIdInfoClickListener(0, this));
            } else {
               // Either context lookup returning null reaches f_2.a() and then a
               // NullPointerException.
               f_2.a();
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
    * Static getters for the chosen links; they return whatever a(View, Bundle) last stored.
    */
   public static final String accessCeUrl(HearingIdInfoFragment fragment) {
      return fragment.ceUrl;
   }

   public static final String accessDisclaimerUrl(HearingIdInfoFragment fragment) {
      return fragment.disclaimerUrl;
   }

   public static final String accessPrivacyUrl(HearingIdInfoFragment fragment) {
      return fragment.privacyUrl;
   }

   public static final String accessTermsUrl(HearingIdInfoFragment fragment) {
      return fragment.termsUrl;
   }

   public static final void accessOpenEmailApp(HearingIdInfoFragment fragment) {
      fragment.openEmailApp();
   }

   public static final void accessOpenStoreListing(HearingIdInfoFragment fragment) {
      fragment.openStoreListing();
   }

   @Override
   public void S() {
      super.S();
      // Clearing after super.S() stops views of a discarded view tree from being returned later.
      this.clearFindViewByIdCache();
   }

   // looks up a view of this fragment once and keeps it for later calls
   public View findCachedViewById(int id) {
      if (viewCache == null) {
         viewCache = new HashMap<>();
      }
      // As in the other fragments, a cached null is looked up again each time. When E() is null,
      // the lookup returns null without caching.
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

   public final void openEmailApp() {
      try {
         // The success toast shows only if a returns without throwing. An
         // ActivityNotFoundException from it switches to the no-application toast.
         this.a(EmailIntentFactory.create(this.f()));
         Activity activity = this.f();
         Toast.makeText(activity != null ? activity.getApplicationContext() : null,
                 R.string.message_starting_email_application, Toast.LENGTH_SHORT).show();
      } catch (ActivityNotFoundException e) {
         Activity activity = this.f();
         Toast.makeText(activity != null ? activity.getApplicationContext() : null,
                 R.string.error_message_no_application_found, Toast.LENGTH_SHORT).show();
      }
   }

   public final void openStoreListing() {
      try {
         Activity activity = this.f();
         this.a(new Intent("android.intent.action.VIEW",
                 Uri.parse("market://details?id=" + (activity != null ? activity.getPackageName() : null))));
         Activity toastActivity = this.f();
         Toast.makeText(toastActivity != null ? toastActivity.getApplicationContext() : null,
                 R.string.message_starting_google_play, Toast.LENGTH_SHORT).show();
      } catch (ActivityNotFoundException e) {
         Activity activity = this.f();
         Toast.makeText(activity != null ? activity.getApplicationContext() : null,
                 R.string.error_message_no_application_found, Toast.LENGTH_SHORT).show();
      }
   }

}
