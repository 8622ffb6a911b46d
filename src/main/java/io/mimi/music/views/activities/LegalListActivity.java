/*
 * Lists three legal documents and opens LegalActivity with the chosen one's URL and title as
 * extras. The URLs are picked once in onCreate from the default locale's country. Row order comes
 * from the POSITION constants, which both initializeLayout and the click switch use, so list order
 * and switch cases stay in step. HockeyAppHelper is registered in onResume and unregistered in
 * onPause and onDestroy.
 */
package io.mimi.music.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toolbar;

import io.mimi.music.R;
import io.mimi.music.tracking.HockeyAppHelper;
import io.mimi.music.utils.Constants;

import java.util.ArrayList;
import java.util.Locale;

public class LegalListActivity extends BaseActivity {
    // Position Variables
    private static final int POSITION_TERMS_OF_USE = 0;
    /**
     * These values are also the insertion indices in initializeLayout, so changing one moves the
     * row and its click case together.
     */
    private static final int POSITION_PRIVACY_POLICY = 1;
    private static final int POSITION_DISCLAIMER = 2;

    // List View

    private ListView mListView;

    // URLs
    private String terms_url;
    private String privacy_url;
    private String disclaimer_url;

    // Intent

    private Intent intent;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show main screen view
        setContentView(R.layout.activity_legal_list);

        // Only the country decides, not the language. For example, a de_AT locale has country AT
        // and gets the English pages, while en_DE gets the German ones. An empty country also
        // falls to English.
        if (!Locale.getDefault().getCountry().equals("DE")) {
            terms_url = "https://vendor.example/en/terms/";
            privacy_url = "https://vendor.example/en/privacy/";
            disclaimer_url = "https://api.vendor.example/documents/en/disclaimer.html";
        } else {
            terms_url = "https://vendor.example/de/agb/";
            privacy_url = "https://vendor.example/de/datenschutz/";
            disclaimer_url = "https://api.vendor.example/documents/de/disclaimer.html";
        }


        // One Intent is reused for all rows, so each click overwrites "url", "title" and the
        // action, which only terms of use sets.
        intent = new Intent(getApplicationContext(), LegalActivity.class);

        //  get view components
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_back_white_24dp);
        mListView = (ListView) findViewById(R.id.list_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Reset first so that privacy and disclaimer launches carry no action; only the
                // terms case sets it again below.
                intent.setAction(null);
                // Any position other than 0, 1 or 2 matches no case and starts nothing.
                switch (position) {
                    case POSITION_TERMS_OF_USE:
                        intent.putExtra("url", terms_url);
                        intent.putExtra("title", getString(R.string.title_activity_legal_terms_of_use));
                        intent.setAction(Constants.MIMI_TERMS);
                        startActivity(intent);
                        break;
                    case POSITION_PRIVACY_POLICY:
                        intent.putExtra("url", privacy_url);
                        intent.putExtra("title", getString(R.string.title_activity_legal_privacy_policy));
                        startActivity(intent);
                        break;
                    case POSITION_DISCLAIMER:
                        intent.putExtra("url", disclaimer_url);
                        intent.putExtra("title", getString(R.string.title_activity_legal_disclaimer));
                        startActivity(intent);
                        break;
                }
            }
        });


        // initializeLayout relies on mListView, which is assigned above, so it must stay after the
        // lookup.
        initializeToolbar(mToolbar);
        initializeLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HockeyAppHelper.unregister();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Together with the register call in onResume, this keeps registration limited to while
        // the screen is in the foreground.
        HockeyAppHelper.unregister();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        boolean consumed = false;

        final int itemID = item.getItemId();

        // The toolbar's home (up) button closes this screen. Every other item is passed to the
        // base class below.
        switch (itemID){
            case android.R.id.home:
                finish();
                consumed = true;
                break;
        }

        if (!consumed) {
            consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        HockeyAppHelper.register(this);
    }

    private void initializeLayout() {

        // set list view elements
        final ArrayList<String> legals = new ArrayList<String>();
        legals.add(POSITION_TERMS_OF_USE, getString(R.string.title_activity_legal_terms_of_use));
        legals.add(POSITION_PRIVACY_POLICY, getString(R.string.title_activity_legal_privacy_policy));
        legals.add(POSITION_DISCLAIMER, getString(R.string.title_activity_legal_disclaimer));

        // Each row inflates list_item_legal and puts its string into the view with id title.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item_legal, R.id.title, legals);
        mListView.setAdapter(adapter);
    }
}
