/*
 * Nordic DFU service subclass: tapping its progress notification opens DeviceOtaActivity, and the
 * library's debug mode is turned off.
 */
package com.zaltarix.service;

import android.app.Activity;

import com.zaltarix.ui.ota.DeviceOtaActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Describe：内置升级服务
 *
 */
public class CommDfuService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return DeviceOtaActivity.class;
    }

    @Override
    protected boolean isDebug() {
        return false;
    }

}
