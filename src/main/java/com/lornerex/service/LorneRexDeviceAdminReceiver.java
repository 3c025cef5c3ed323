package com.lornerex.service;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device admin of the floating touch (force-lock, res/xml/device_admin.xml), so it can lock the screen.
 */
public class LorneRexDeviceAdminReceiver extends DeviceAdminReceiver {
}
