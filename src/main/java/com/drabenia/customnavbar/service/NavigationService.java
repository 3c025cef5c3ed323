package com.drabenia.customnavbar.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The accessibility service through which the nav bar and the floating icon run back, home,
 * recents and the other global actions. navigationService is set while it runs.
 */
public class NavigationService extends AccessibilityService {
    public static NavigationService navigationService;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        navigationService = this;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        navigationService = null;
        super.onDestroy();
    }
}
