package com.samsung.vvm.testing;

import android.app.Application;
import android.content.res.Resources;

import com.samsung.vvm.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The carrier's own build of the app, whose resources set enable_verizon_features (this build's
 * res/values has it false). The app reads the flag from its resources on every call, so the
 * running app becomes that build from here on.
 */
public final class VerizonBuild {
    private VerizonBuild() {
    }

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        ReflectionHelpers.setField(app.getBaseContext(), "mResources",
                new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return id == R.bool.enable_verizon_features || super.getBoolean(id);
                    }
                });
    }
}
