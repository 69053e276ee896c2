/*
 * Checks that each layout defined in the app's own res/layout folder inflates under the
 * application's manifest theme. It walks the generated R.layout fields and keeps only those backed
 * by a file in that folder. It gathers every inflation failure before failing, so one run reports
 * all broken layouts.
 */
package com.samsung.vvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {
    /** R.layout also holds the libraries' layouts; the app's own are those in src/main/res. */
    private static final File LAYOUT_DIR = new File("src/main/res/layout");

    @Test
    public void everyLayoutInflatesUnderTheAppTheme() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Context themed = new ContextThemeWrapper(app, app.getApplicationInfo().theme);
        List<String> failures = new ArrayList<>();
        int count = 0;
        // R.layout's public fields also include layouts from libraries, so a field counts only
        // when a matching .xml exists locally.
        for (Field field : R.layout.class.getFields()) {
            if (!new File(LAYOUT_DIR, field.getName() + ".xml").exists()) {
                continue;
            }
            count++;
            try {
                // Attaching to a FrameLayout parent gives the root's layout attributes a parent to
                // apply to; an InflateException is a RuntimeException, so it is recorded and the
                // loop moves on.
                LayoutInflater.from(themed).inflate(field.getInt(null), new FrameLayout(themed), true);
            } catch (RuntimeException e) {
                failures.add(field.getName() + ": " + e);
            }
        }
        // Every entry in the folder must have matched an R field; a stray non-layout file or
        // subfolder would also break this count.
        assertEquals(LAYOUT_DIR.list().length, count);
        if (!failures.isEmpty()) {
            fail(String.join("\n", failures));
        }
    }
}
