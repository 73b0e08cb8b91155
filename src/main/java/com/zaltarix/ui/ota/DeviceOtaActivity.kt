/*
 * Shows the OTA upgrade screen by placing an OtaUpgradeFragment into the container of the shared
 * toolbar layout.
 */
package com.zaltarix.ui.ota

import androidx.fragment.app.FragmentTransaction

import com.zaltarix.R
import com.zaltarix.ui.base.BaseActivity

import app.ota.OtaUpgradeFragment

/*
 * Hosts the OTA upgrade fragment.
 */
class DeviceOtaActivity : BaseActivity() {
    /**
     * Uses add rather than replace, so every call puts another fragment instance into
     * R.id.container.
     */
    override fun initViews() {
        super.initViews()
        val otaFragment = OtaUpgradeFragment()
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        ft.add(R.id.container, otaFragment)
        ft.commit()
    }

    override fun getLayoutId(): Int {
        return com.zaltarix.R.layout.common_toolbar
    }
}
