package com.samsung.vvm.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.samsung.vvm.testing.VzwSim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * AppKilledService, which the app starts as it starts, to hear the user swipe the app away; on a
 * phone without an opportunistic (CBRS) eSIM it has nothing to reset and ends itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = VzwSim.App.class)
public class TaskRemovedTest {

    @Test
    public void theAppsStartStartsItAndRemovingTheTaskEndsIt() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        assertTrue(started.contains(AppKilledService.class.getName()));

        AppKilledService service = Robolectric.buildService(AppKilledService.class).create().get();
        service.onTaskRemoved(new Intent(app, com.samsung.vvm.vvmapp.VVMApplication.class));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
