/*
 * Hosts the app's main screen, where a navigation drawer switches between three fragments kept
 * together in one container and shown one at a time, while the other drawer entries open
 * activities or a dialog, or log the user out. onCreate reads stored preferences, starts the
 * wizard when setup is unfinished, and registers a content observer on external audio, passing
 * this activity as the sounds-scanned listener so rescans reach the fragments. The fragments are
 * created in onResume once the wizard is done, and showFragment switches them on a Handler after a
 * 100 ms delay. Both storage permissions gate the drawer and the playlist menu button, and an
 * ACTION_VIEW intent plays the opened audio file through MusicPlayerService.
 */
package io.mimi.music.views.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import io.mimi.music.MimiMusicApplication;
import io.mimi.music.R;
import io.mimi.music.listeners.MimiMusicListeners;
import io.mimi.music.models.datasource.MimiPreference;
import io.mimi.music.models.entities.Category;
import io.mimi.music.models.entities.Song;
import io.mimi.music.observers.MediaObserver;
import io.mimi.music.services.MusicPlayerService;
import io.mimi.music.tracking.HockeyAppHelper;
import io.mimi.music.tracking.TrackingManager;
import io.mimi.music.utils.EmailUtils;
import io.mimi.music.utils.FileUtils;
import io.mimi.music.utils.PermissionUtils;
import io.mimi.music.utils.SoundUtils;
import io.mimi.music.views.fragments.MainFragment;
import io.mimi.music.views.fragments.MySoundsFragment;
import io.mimi.music.views.fragments.SpotifyFragment;
import io.mimi.sdk.login.LoginActivity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class MainActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener,
		MimiMusicListeners.OnSoundsScannedListener {
	/**
	 * Tags under which the three fragments are added to the fragment manager and keyed in
	 * mFragments; showFragment looks fragments up by these same strings, so all of them must stay
	 * in step.
	 */
	private static final String FRAGMENT_TAG_MAIN = "main";
	private static final String FRAGMENT_TAG_MY_SOUNDS = "my_sounds";
	private static final String FRAGMENT_TAG_SPOTIFY = "spotify";

	private DrawerLayout mDrawer;
	private NavigationView mNavigationView;
	private MainFragment mMainFragment;
	private MySoundsFragment mMySoundsFragment;
	private SpotifyFragment mSpotifyFragment;
	/**
	 * Filled only when initializeFragments adds fresh fragments; showFragment reads it only when
	 * the fragment manager has no fragment under a tag.
	 */
	private Map<String, Fragment> mFragments = new HashMap<String, Fragment>();
	/**
	 * Playlist action item, captured again on each onPrepareOptionsMenu and null until the menu is
	 * first prepared.
	 */
	private MenuItem mPlaylistButton;
	private MediaObserver mMediaObserver;
	/**
	 * True between onResume and onPause; the delayed review-dialog task reads it before showing
	 * anything.
	 */
	private boolean mIsInForegroundMode;
	/**
	 * Set false when the my-sounds or Spotify entry is picked, so that back returns to the main
	 * fragment instead of moving the task to the background.
	 */
	private Boolean canGoBack = true;

	/**
	 * Handles result from activity after startActivityForResult was invoked.
	 */
	@Override
	protected void onActivityResult(int pRequestCode, int pResultCode, Intent pIntent) {
		super.onActivityResult(pRequestCode, pResultCode, pIntent);

		// Code 1003 reselects the main drawer entry when the started activity returns RESULT_OK,
		// and the login result stores the returned user token.
		switch (pRequestCode){
			case 1003:
				if(pResultCode == RESULT_OK){
					NavigationView mNavigator = (NavigationView) findViewById(R.id.nav_view);
					// Going through onNavigationItemSelected closes the drawer, resets canGoBack
					// and checks the item, just as a tap on that entry would.
					onNavigationItemSelected(mNavigator.getMenu().findItem(R.id.nav_mimi));
				}
				break;
			case LoginActivity.REQUEST_CODE_LOGIN:
				try{
					// A null pIntent, as when the login screen returns no data, throws inside the
					// try, and the stored token is then left unchanged.
					MimiPreference.getInstance().setUserToken(pIntent.getStringExtra(LoginActivity.EXTRA_USER_TOKEN));
				}catch(Exception exc){

				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed(){
		// An open drawer takes the back press first; otherwise back either returns to the main
		// fragment or moves the whole task to the background, and in no branch is the activity
		// finished.
		if(mDrawer.isDrawerOpen(GravityCompat.START)){
			mDrawer.closeDrawer(GravityCompat.START);
		}else{
			if(mNavigationView.getId() != R.id.nav_mimi){
				if(!canGoBack){
					showMainFragment();
					mNavigationView.setCheckedItem(R.id.nav_mimi);
				}else{
					moveTaskToBack(true);
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Initialized before anything else because every later step in this method reads or writes
		// preferences.
		MimiPreference.getInstance().initialize(this);

		// The wizard is started on top, but this activity still builds its layout underneath; its
		// fragments come only in a later onResume, after the wizard is marked done.
		if(!MimiPreference.getInstance().getWizardCompleted()){
			TrackingManager.getInstance().trackFirstOpen("first_open");
			startActivity(new Intent(this, WizardStepOne.class));
		}

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		setContentView(R.layout.activity_main);
		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawer.setDrawingCacheEnabled(true);

		mNavigationView = (NavigationView) findViewById(R.id.nav_view);
		mNavigationView.setItemIconTintList(null);

		// The partnership entry stays visible only when the default locale's country is DE.
		if(!Locale.getDefault().getCountry().equals("DE")) {
			mNavigationView.getMenu().findItem(R.id.nav_partnership).setVisible(false);
		}

		initializeLayout();

		MimiPreference.getInstance().increaseAppOpens();

		// Null makes playIntentSong read getIntent(), the intent that launched the activity; a
		// normal launch shows the main fragment once the wizard is done.
		if(Intent.ACTION_VIEW.equals(getIntent().getAction()))
			playIntentSong(null);
		else
			if(MimiPreference.getInstance().getWizardCompleted())
				showMainFragment();

		Handler handler = new Handler();
		// The Handler is bound to the main thread because onCreate runs there, and
		// notifyForDescendants is true, so changes to single track URIs below the audio collection
		// also reach the observer.
		mMediaObserver = new MediaObserver(getApplicationContext(), handler, this);
		getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mMediaObserver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so that the resolver stops calling an observer
		// that holds this destroyed activity.
		getContentResolver().unregisterContentObserver(mMediaObserver);
		HockeyAppHelper.unregister();
		super.onDestroy();
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull final MenuItem item) {
		// Handle navigation view item clicks here.
		mDrawer.closeDrawer(GravityCompat.START);

		// The drawer starts closing first, and the switch runs 250 ms later; the method itself
		// returns true at once so the tapped item counts as selected.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run(){
				// Handle navigation view item clicks here.
				int id = item.getItemId();

				switch(id){
					case R.id.nav_mimi:
						// Only the main entry lets back send the task away, while the my-sounds
						// and Spotify entries make back return to the main fragment first.
						MainActivity.this.canGoBack = true;
						MainActivity.this.showMainFragment();
						break;
					case R.id.nav_my_sounds:
						MainActivity.this.canGoBack = false;
						MainActivity.this.showMySoundsFragment();
						break;
					case R.id.nav_spotify:
						MainActivity.this.canGoBack = false;
						TrackingManager.getInstance().trackEOSpotifyScreenEvent();
						MainActivity.this.showSpotifyFragment();
						break;
					case R.id.nav_rate:
						TrackingManager.getInstance().trackEORateScreenEvent();
						MainActivity.this.showReviewDialog();
						break;
					case R.id.nav_legal:
						MainActivity.this.startLegal();
						break;
					case R.id.nav_settings:
						MainActivity.this.startSettings();
						break;
					case R.id.nav_partnership:
						TrackingManager.getInstance().trackEOBarmerScreenEvent();
						Intent bIntent = new Intent(MainActivity.this, BarmerActivity.class);
						MainActivity.this.startActivity(bIntent);
						break;
					// Logout clears the token and the wizard flag, then replaces this activity
					// with the wizard; setCheckedItem after the switch still runs on the finishing
					// activity.
					case R.id.nav_logout:
						// remove and update storage
						MimiPreference.getInstance().setUserToken(null);
						MimiPreference.getInstance().setWizardCompleted(false);

						// start wizard activity
						Intent intent = new Intent(MainActivity.this, WizardStepOne.class);
						MainActivity.this.startActivity(intent);
						MainActivity.this.finish();

						break;
					default:
						break;
				}

				// This runs for every id, so entries that open another activity or the review
				// dialog are also left checked in the drawer.
				MainActivity.this.mNavigationView.setCheckedItem(id);
			}
		}, 250);

		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if(Intent.ACTION_VIEW.equals(intent.getAction()))
			playIntentSong(intent);
		else
			if(MimiPreference.getInstance().getWizardCompleted())
				showMainFragment();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Cleared first so that a pending review-dialog task firing while the activity is paused
		// shows nothing.
		mIsInForegroundMode = false;

		try{
			HockeyAppHelper.unregister();
		}catch(Exception exc){

		}

		// Both fields are set only after initializeFragments has run, so this step is skipped
		// while the wizard is still open.
		if(mMainFragment != null && mMySoundsFragment != null) {
			mMainFragment.onHiddenChanged(true);
			mMySoundsFragment.onHiddenChanged(true);
		}

		TrackingManager.getInstance().trackExitAppEvent();
		HockeyAppHelper.unregister();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu pMenu){
		// Runs again after each invalidateOptionsMenu from onResume, so the share listener and the
		// playlist visibility are set afresh each time.
		MenuItem menuItem = pMenu.findItem(R.id.action_share);
		mPlaylistButton = pMenu.findItem(R.id.action_playlist);

		View menuItemView = MenuItemCompat.getActionView(menuItem);
		if(menuItemView != null){
			View actionButton = menuItemView.findViewById(R.id.action_button);
			actionButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View pView){
					TrackingManager.getInstance().trackSharingEvent();
					MainActivity.this.startShare();
				}
			});
		}

		if(mPlaylistButton != null){
			// Visible only while the main fragment is visible and both storage permissions are
			// granted; the button stays enabled in either case.
			if(mMainFragment != null && mMainFragment.isVisible() &&
					PermissionUtils.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
					PermissionUtils.isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE)){
				mPlaylistButton.setVisible(true);
			}else{
				mPlaylistButton.setVisible(false);
			}

			mPlaylistButton.setEnabled(true);
			mPlaylistButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
				@Override
				public boolean onMenuItemClick(MenuItem menuItem){
					// An empty playlist shows a toast instead of opening the category screen;
					// returning false leaves the click unconsumed for further menu handling.
					if(MimiMusicApplication.getInstance().getPlayList().size() > 0){
						Intent intent = new Intent(getApplicationContext(), SoundCategoryActivity.class);
						// The category travels as its enum ordinal, so the receiving screen has to
						// map that int back through the same enum order.
						intent.putExtra("CATEGORY", Category.PLAYLIST.ordinal());
						startActivity(intent);
					}else{
						Toast.makeText(getApplicationContext(), R.string.layout_empty_add_songs, Toast.LENGTH_LONG).show();
					}
					return false;
				}
			});
		}

		return super.onPrepareOptionsMenu(pMenu);
	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int pRequestCode, @NonNull String[] pPermissions, @NonNull int[] pGrantResults){
		super.onRequestPermissionsResult(pRequestCode, pPermissions, pGrantResults);

		// Empty result arrays mean the request was cancelled, and then nothing changes.
		if(pGrantResults.length == 0)
			return;

		// Results are paired with permissions by index, and each one is handled separately, so one
		// request can post showMainFragment several times.
		for(int i = 0, len = pPermissions.length; i < len; i++){
			String permission = pPermissions[i];
			if(pGrantResults[i] == PackageManager.PERMISSION_DENIED) {
				boolean showRequestPermissionRationale = shouldShowRequestPermissionRationale(permission);

				// Denied - user checked don't ask again
				if(!showRequestPermissionRationale){
					Toast.makeText(this, getResources().getString(R.string.dialog_message_no_external_storage_permission_title), Toast.LENGTH_SHORT).show();

					// The denied flag is stored only for a never-ask-again denial; a denial that
					// can still be asked again leaves it untouched.
					MimiPreference.getInstance().setPermissionDenied(true);
					this.showMainFragment();
				}else if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)){
					Toast.makeText(this, getResources().getString(R.string.dialog_message_no_external_storage_permission_title), Toast.LENGTH_SHORT).show();

					this.showMainFragment();
				}
			}else{
				// A grant clears the denied flag and shows the playlist button right away.
				MimiPreference.getInstance().setPermissionDenied(false);
				this.showMainFragment();
				mPlaylistButton.setVisible(true);
			}
		}
	}

	@Override
	protected void onResume(){
		super.onResume();

		mIsInForegroundMode = true;

		this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		if (MimiPreference.getInstance().getWizardCompleted()) {
			// onResume runs again when the wizard on top finishes, which is when the fragments
			// first get created.
			initializeFragments();
		}

		// The drawer stays locked closed until both storage permissions are granted. showFragment
		// re-checks this on every switch, and every resume (e.g. after access was granted on the
		// app's settings page) re-checks it and the playlist button.
		if (PermissionUtils.isPermissionGranted(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
				PermissionUtils.isPermissionGranted(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
			mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else {
			mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		invalidateOptionsMenu();

		// The review dialog is offered from the third app open on, once per version, 20000 ms (20
		// s) after resume. It is shown only if the activity is still in the foreground then and no
		// task of an earlier resume has shown it, and the seen flag is set first so it is not
		// offered again.
		if(MimiPreference.getInstance().getAppOpens() >= 3 && !MimiPreference.getInstance().userDidSeePopupForVersion(this)){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mIsInForegroundMode && !MimiPreference.getInstance().userDidSeePopupForVersion(MainActivity.this)) {
						MimiPreference.getInstance().setUserDidSeePopupForVersion(MainActivity.this.getApplicationContext(), true);
						MainActivity.this.showReviewDialog();
					}
				}
			}, 20000);
		}

		try{
			HockeyAppHelper.register(this);
		}catch(Exception exc){

		}

		TrackingManager.getInstance().trackEnterAppEvent(MimiPreference.getInstance().getIsFirstAppStart());

		HockeyAppHelper.register(this);
	}

	private void initializeFragments() {
		// After a re-creation (e.g. a rotation) the fragment manager has brought the fragments
		// back; they are taken, not added again.
		if (mMainFragment == null) {
			mMainFragment = (MainFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_MAIN);
			mMySoundsFragment = (MySoundsFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_MY_SOUNDS);
			mSpotifyFragment = (SpotifyFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG_SPOTIFY);
		}

		// True only when all three were restored by the fragment manager; on later resumes all
		// fields are already set, so nothing is added again.
		boolean isInitialized = mMainFragment != null && mMySoundsFragment != null && mSpotifyFragment != null;

		if (mMainFragment == null) {
			mMainFragment = new MainFragment();
		}

		if (mMySoundsFragment == null) {
			mMySoundsFragment = new MySoundsFragment();
		}

		if (mSpotifyFragment == null) {
			mSpotifyFragment = SpotifyFragment.newInstance();
		}

		if (!isInitialized) {
			mFragments.put(FRAGMENT_TAG_MAIN, mMainFragment);
			mFragments.put(FRAGMENT_TAG_MY_SOUNDS, mMySoundsFragment);
			mFragments.put(FRAGMENT_TAG_SPOTIFY, mSpotifyFragment);

			// Spotify and my-sounds are added hidden, and main is added last and left visible, so
			// after the commit only the main fragment shows.
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(R.id.container, mSpotifyFragment, FRAGMENT_TAG_SPOTIFY);
			transaction.hide(mSpotifyFragment);
			transaction.add(R.id.container, mMySoundsFragment, FRAGMENT_TAG_MY_SOUNDS);
			transaction.hide(mMySoundsFragment);
			transaction.add(R.id.container, mMainFragment, FRAGMENT_TAG_MAIN);
			transaction.commit();
		}
	}

	private void initializeLayout() {
		mNavigationView.setNavigationItemSelectedListener(this);

		// Select first item as default
		mNavigationView.getMenu().getItem(0).setChecked(true);
	}

	private void playIntentSong(Intent intent) {
		// The wizard gate comes first and the storage gate second, and the file is played only
		// when both pass; the other two branches do not play it.
		if(!MimiPreference.getInstance().getWizardCompleted()){
			startActivity(new Intent(this, WizardStepOne.class));
		}else if(!(PermissionUtils.isPermissionGranted(
					getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
				 PermissionUtils.isPermissionGranted(
					getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE))){
			PermissionUtils.requestStoragePermission(this);
		}else{
			AtomicReference<String> path;

			// onNewIntent passes its new intent, and the null case falls back to the intent that
			// started the activity.
			if(intent != null)
				path = new AtomicReference<String>(FileUtils.getPath(this, intent.getData()));
			else
				path = new AtomicReference<String>(FileUtils.getPath(this, getIntent().getData()));

			// The id from SoundUtils is what the song list is matched on below through getId().
			final int soundId = SoundUtils.getSoundId(this, new File(path.get()));

			// Runs 100 ms later on the main thread; when no song has that id, selectedSong stays
			// null and is still put into the extras.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Song selectedSong = null;
					List<Song> songs = MimiMusicApplication.getInstance().getSongs();
					for(Song song : songs){
						if(song.getId() == soundId){
							selectedSong = song;
							break;
						}
					}

					Intent playIntent = new Intent(MainActivity.this.getApplicationContext(), MusicPlayerService.class);
					// The action string and the SongSelected extra are the keys MusicPlayerService
					// is started with.
					playIntent.setAction("action_service_play");
					Bundle extras = new Bundle();
					extras.putSerializable("SongSelected", selectedSong);
					playIntent.putExtras(extras);
					MainActivity.this.getApplicationContext().startService(playIntent);

					showMainFragment();
					mNavigationView.setCheckedItem(R.id.nav_mimi);
				}
			}, 100);
		}
	}

	private void showFragment(final String tagToShow, final String[] tagsToHide) {
		// Each switch is posted 100 ms later and committed with commitAllowingStateLoss, so it
		// still commits if the activity's state was saved in between.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run(){
				if(PermissionUtils.isPermissionGranted(
						MainActivity.this.getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
						PermissionUtils.isPermissionGranted(
								MainActivity.this.getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE)){
					mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				}else{
					mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				}

				FragmentTransaction transaction = MainActivity.this.getFragmentManager().beginTransaction();
				Fragment fragment = MainActivity.this.getFragmentManager().findFragmentByTag(tagToShow);

				// A fragment already in the manager is shown; otherwise it is added from
				// mFragments under its tag.
				if(fragment != null){
					transaction.show(fragment);
				}else{
					transaction.add(R.id.container, mFragments.get(tagToShow), tagToShow);
				}

				// Tags with no fragment in the manager are skipped, so for main all that happens
				// is: show main, then hide my_sounds and spotify wherever they exist.
				for(String tag : tagsToHide){
					fragment = MainActivity.this.getFragmentManager().findFragmentByTag(tag);
					if(fragment != null){
						transaction.hide(fragment);
					}
				}

				transaction.commitAllowingStateLoss();
			}
		}, 100);
	}

	private void showMainFragment() {
		showFragment(FRAGMENT_TAG_MAIN, new String[] { FRAGMENT_TAG_MY_SOUNDS, FRAGMENT_TAG_SPOTIFY });
		// canGoBack changes at once, while the visible switch waits for the delay in showFragment.
		canGoBack = true;
	}

	private void showMySoundsFragment() {
		NavigationView mNavigator = (NavigationView) findViewById(R.id.nav_view);

		if(mNavigator != null){
			mNavigator.setDrawingCacheEnabled(true);
			mNavigator.setHovered(true);
		}

		showFragment(FRAGMENT_TAG_MY_SOUNDS, new String[] { FRAGMENT_TAG_MAIN, FRAGMENT_TAG_SPOTIFY });
	}

	private void showSpotifyFragment() {
		NavigationView mNavigator= (NavigationView) findViewById(R.id.nav_view);

		if(mNavigator != null){
			mNavigator.setDrawingCacheEnabled(true);
			mNavigator.setHovered(true);
		}

		showFragment(FRAGMENT_TAG_SPOTIFY, new String[] { FRAGMENT_TAG_MAIN, FRAGMENT_TAG_MY_SOUNDS });

		// These two calls run right away, before the posted transaction shows the fragment, on the
		// instance set by initializeFragments.
		mSpotifyFragment.initializeToolbar();
		mSpotifyFragment.expandAppBar();
	}

	@SuppressLint("InflateParams")
	private void showReviewDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, which is what the InflateParams suppression covers; setView
        // attaches it to the dialog.
        final View layout = inflater.inflate(R.layout.dialog_review, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_review_title);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        // The button views are looked up through dialog.findViewById only once the dialog is
        // shown, and any view not found gets no listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                View dismissView = dialog.findViewById(R.id.dismiss_view);
                if(dismissView != null){
                    dismissView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Every dialog button closes the dialog before acting.
                            dialog.dismiss();
                        }
                    });
                }

                View rateView = dialog.findViewById(R.id.rate_view);
                if(rateView != null){
                    rateView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            MainActivity.this.startGooglePlay();
                        }
                    });
                }

                View feedbackView = dialog.findViewById(R.id.feedback_view);
                if(feedbackView != null){
                    feedbackView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            MainActivity.this.startEmailApplication();
                        }
                    });
                }
            }
        });
        dialog.show();
	}

	public void startEmailApplication() {
		try {
			Intent intent = EmailUtils.getFeedbackEmailIntent(this);
			startActivity(intent);
			// The toast appears only after startActivity returned without throwing; a missing mail
			// app leads to the error toast instead.
			Toast.makeText(getApplicationContext(),
					R.string.message_starting_email_application,
					Toast.LENGTH_SHORT).show();
		}
		catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(),
					R.string.error_message_no_application_found,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void startGooglePlay() {
		try {
			// The market scheme opens the store page for this package name, and with no app to
			// handle it ActivityNotFoundException leads to the error toast.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
			startActivity(intent);
			Toast.makeText(getApplicationContext(),
					R.string.message_starting_google_play,
					Toast.LENGTH_SHORT).show();
		}
		catch (ActivityNotFoundException e) {
			Toast.makeText(getApplicationContext(),
					R.string.error_message_no_application_found,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void startLegal() {
		Intent intent = new Intent(this, LegalListActivity.class);
		startActivity(intent);
	}

	public void startSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}

	public void startShare() {
		ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
		builder.setSubject(getString(R.string.share_subject));
		builder.setText(getString(R.string.share_body));
		// A plain-text share sent through a chooser, so the user picks the target app each time.
		builder.setType("text/plain");
		builder.startChooser();
	}

	@Override
	public void onSoundsScanned() {
		// Until initializeFragments has run (the wizard is still open) there is nothing to update.
		if(mMainFragment == null || mMySoundsFragment == null)
			return;
		// Both fragments are updated on every scan, whether they are hidden or shown.
		mMainFragment.onSoundsScanned();
		mMySoundsFragment.onSoundsScanned();
	}
}
