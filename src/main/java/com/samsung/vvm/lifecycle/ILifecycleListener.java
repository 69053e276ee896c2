package com.samsung.vvm.lifecycle;

public interface ILifecycleListener
{
    /**
     * App is transitioning from background -> foreground
     */
    void onApplicationForeground();

    /**
     * App is transitioning from foreground -> background
     */
    void onApplicationBackground();
}
