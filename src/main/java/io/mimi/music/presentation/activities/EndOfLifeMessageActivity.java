/*
 * Shows a full-screen end-of-life message whose links can be tapped, and a button wired to an
 * EndOfLifeButtonListener. proceedToNext is a static entry point that forwards to navigateNext.
 * navigateNext reads the wizard-completed preference to choose between the main screen and the
 * first wizard step. getCachedView looks each view up once and then reuses it from a map.
 */
package io.mimi.music.presentation.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import player.app.core.ViewIds;
import player.app.core.data.source.AppPreferences;
import player.app.core.ui.base.EndOfLifeButtonListener;

import kotlin.jvm.internal.Intrinsics;

import io.mimi.music.R;

import java.util.HashMap;

public final class EndOfLifeMessageActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, because Android rejects the
        // request once content has been added. That is why this call comes before the layout is
        // set.
        requestWindowFeature(1);

        Window window = this.getWindow();
        Intrinsics.a(window, "window");

        View decorView = window.getDecorView();
        Intrinsics.a(decorView, "decorView");
        decorView.setSystemUiVisibility(4);

        window.addFlags(1024);
        window.addFlags(Integer.MIN_VALUE);
        window.addFlags(67108864);

        setContentView(R.layout.activity_end_of_life);

        TextView messageText = (TextView) this.getCachedView(ViewIds.end_of_life_text);
        Intrinsics.a(messageText, "end_of_life_text");
        // LinkMovementMethod makes links in the text respond to taps. Without it, the links are
        // drawn but do nothing.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());

        Button button = (Button) this.getCachedView(ViewIds.end_of_life_button);
        button.setOnClickListener(new EndOfLifeButtonListener(this));
    }

    /**
     * Moves on to the next screen
     * @param it the activity
     */
    public static final void proceedToNext(EndOfLifeMessageActivity it) {
        it.navigateNext();
    }

    public View getCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A cached null is treated as a miss, so an id that is not in the layout is looked up
        // again on every call.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public final void navigateNext() {
        AppPreferences prefs = AppPreferences.getInstance();
        Intrinsics.a(prefs, "MimiPreference.getInstance()");
        // No task flags are set and this activity does not finish, so it stays below the next
        // screen on the back stack.
        Intent intent = prefs.isWizardCompleted() ? new Intent(this, MainActivity.class) : new Intent(this, WizardStepOne.class);
        this.startActivity(intent);
    }

    public HashMap viewCache;

}
