package io.mimi.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import io.mimi.sdk.R;

/**
 * The portal login page hands its results to the activity through window.Android; the activity
 * returns them to its caller.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** INTERNET is a normal permission: Android grants it at install, Robolectric does not. */
    @Before
    public void grantInternet() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @Test
    public void returnsTheLoginTokenOnBack() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.EXTRA_USER_TOKEN, "old");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals("https://api.hearing-portal.example/webbasedportal/#/?token=old",
                webView(login).getLastLoadedUrl());

        js(login, "loginResponse", "{\"token\":\"abc\"}");
        js(login, "loginResponse", "{\"token\":\"later\"}");
        back(login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("abc", shadowOf(login).getResultIntent().getStringExtra(LoginActivity.EXTRA_USER_TOKEN));
        assertTrue(login.isFinishing());
    }

    @Test
    public void cancelsWithoutToken() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        back(login);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());

        login = Robolectric.setupActivity(LoginActivity.class);
        js(login, "sendError", 7);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error code: 7", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void returnsTheAudiogramTokenOfPersonalize() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        js(login, "personalize", "{\"audiogram\":{\"token\":\"audio\"}}");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("audio", shadowOf(login).getResultIntent().getStringExtra(LoginActivity.EXTRA_USER_TOKEN));
        assertTrue(login.isFinishing());
    }

    /** Back while the web view has history: the activity's own back handling. */
    private static void back(LoginActivity login) {
        webView(login).setCanGoBack(true);
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Calls window.Android.name(arg) as the page would: only @JavascriptInterface methods. */
    private static void js(LoginActivity login, String name, Object arg) throws Exception {
        Object bridge = webView(login).getJavascriptInterface("Android");
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                method.setAccessible(true);
                method.invoke(bridge, arg);
                return;
            }
        }
        throw new AssertionError("no JavaScript method " + name);
    }

    private static ShadowWebView webView(LoginActivity login) {
        return shadowOf((WebView) login.findViewById(R.id.webView));
    }
}
