/*
 * Checks that FileUtils.getPath reads a content URI's path from the row the content resolver
 * returns, and takes a file URI's path from the URI itself.
 */
package io.mimi.music.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void pathOfAFileOrOfTheMediaStoresEntry() {
        Application app = RuntimeEnvironment.getApplication();
        Uri content = Uri.parse("content://io.mimi.test/audio/7");
        // The cursor reports a first row and returns the same path for any column, so the result
        // does not depend on which column getPath reads. Its close does nothing.
        shadowOf(app.getContentResolver()).setCursor(content, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return "/music/a.mp3";
            }

            @Override
            public void close() {
            }
        });
        assertEquals("/music/a.mp3", FileUtils.getPath(app, content));
        // No cursor is registered for a file URI; its own path must come back.
        assertEquals("/music/b.mp3", FileUtils.getPath(app, Uri.fromFile(new File("/music/b.mp3"))));
    }
}
