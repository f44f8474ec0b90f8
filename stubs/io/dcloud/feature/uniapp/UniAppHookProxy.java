/*
 * Stand-in for uni-app's UniAppHookProxy: a plug-in's hook, called by the host when the
 * application is created.
 */
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
