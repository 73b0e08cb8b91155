/*
 * Lists nine selectable languages, marks the one LocaleUtils reports as current, and applies a
 * tapped choice. initData reads the RecyclerView bound in initViews, so initViews must run first.
 * It then builds the list, marks the current entry and attaches a LanguageAdapter with this
 * activity as the click listener. A click moves the selected mark, applies the language flag,
 * stores that flag as the app channel and shows a toast. While a BLE device is connected, it also
 * sends a style command whenever the choice moves between "cn" and the other flags.
 */
package com.zaltarix.ui.setting;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltarix.R;
import com.zaltarix.data.LanguageBean;
import com.zaltarix.ui.base.BaseActivity;

import app.ble.BleManager;
import altitude.config.AppConfig;
import app.prefs.AppSettings;
import app.recycler2.LanguageAdapter;
import app.recycler2.LoadMoreAdapter;
import app.util3.LocaleUtils;
import app.util3.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class LanguageActivity extends BaseActivity implements LoadMoreAdapter.OnItemClickListener{

    @Override
    protected int getLayoutId() {
        return R.layout.activity_language;
    }

    @Override
    public void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
        // The list is filled before markCurrentLanguage runs, because marking indexes into it
        // directly.
        languages = new ArrayList<>(8);
        buildLanguageList();
        markCurrentLanguage();
        adapter = new LanguageAdapter(this.getApplicationContext(), languages);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initViews() {
        setIconResource(R.mipmap.ic_back);
        setTipText(getString(R.string.settings_language));
        recyclerView = findView(R.id.rv_language);
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected boolean isTipVisible() {
        return true;
    }

    @Override
    public void onItemLongClick(View itemView, int position) {

    }

    private RecyclerView recyclerView;
    private LanguageAdapter adapter;
    private List<LanguageBean> languages;

    /**
     * Starts at -1, so the first click while connected always sends a style command, whichever
     * type it picks.
     */
    private int lastIndex = -1;
    @Override
    public void onItemClick(View itemView, int position) {
        // Tapping the already selected entry returns early, with no reapply, channel write or BLE
        // command.
        if (selectedIndex == position && languages.get(position).isSelected) {
            return;
        }
        // If markCurrentLanguage matched nothing, selectedIndex is still 0, so the first entry is
        // the one cleared here.
        LanguageBean oldBean = languages.get(selectedIndex);
        oldBean.isSelected = false;
        LanguageBean currentBean = languages.get(position);
        currentBean.isSelected = true;
        adapter.notifyDataSetChanged();
        selectedIndex = position;
        applyLanguage(currentBean.flag);
        if (BleManager.getInstance().isConnected()) {
            // Type is 0 for "cn" and 1 for any other flag, and AppConfig.debugMode is set to
            // match, but only while connected. For example, going from "en" to "fr" keeps type 1,
            // so after the first send no command goes out.
            int type = 0;
            if (!"cn".equals(currentBean.flag)) {
                AppConfig.debugMode = true;
                type = 1;
            } else {
                AppConfig.debugMode = false;
            }
            if (lastIndex != type) {
                lastIndex = type;
                BleManager.getInstance().sendStyleCommand(type);
            }
        }
        // The language flag itself is saved as the channel, for example "tw" for entry 1.
        AppSettings.getInstance().setChannel(currentBean.flag);
        ToastUtils.showToast(this, getString(R.string.language_changed));
    }

    private int selectedIndex;

    /**
     * Each entry's pos equals its list index (0 to 8), and markCurrentLanguage relies on this when
     * it reads pos as selectedIndex.
     */
    private void buildLanguageList() {
        for (int i = 0; i < 9; i++) {
            LanguageBean bean = new LanguageBean();
            bean.isSelected = false;
            switch (i) {
                case 0:
                    bean.name = getString(R.string.lauguage_chinese);
                    bean.flag = "cn";
                    bean.pos = i;
                    break;
                case 1:
                    bean.name = getString(R.string.language_chinese_tw);
                    bean.flag = "tw";
                    bean.pos = i;
                    break;
                case 2:
                    bean.name = getString(R.string.language_english);
                    bean.flag = "en";
                    bean.pos = i;
                    break;
                case 3:
                    bean.name = getString(R.string.language_italian);
                    bean.flag = "it";
                    bean.pos = i;
                    break;
                case 4:
                    bean.name = getString(R.string.language_jerman);
                    bean.flag = "ge";
                    bean.pos = i;
                    break;
                case 5:
                    bean.name = getString(R.string.language_russian);
                    bean.flag = "ru";
                    bean.pos = i;
                    break;
                case 6:
                    bean.name = getString(R.string.language_korean);
                    bean.flag = "ko";
                    bean.pos = i;
                    break;
                case 7:
                    bean.name = getString(R.string.language_spanish);
                    bean.flag = "es";
                    bean.pos = i;
                    break;
                case 8:
                    bean.name = getString(R.string.language_french);
                    bean.flag = "fr";
                    bean.pos = i;
                    break;
                default:
                    break;
            }
            languages.add(bean);
        }
    }

    private void markCurrentLanguage() {
        // Each known code selects its fixed index, such as "ko" to 6. An unknown code leaves every
        // entry unselected and selectedIndex at 0.
        String lang = LocaleUtils.getLanguage(this.getApplicationContext());
        switch (lang) {
            case "ge":
                languages.get(4).isSelected = true;
                selectedIndex = 4;
                break;
            case "ru":
                languages.get(5).isSelected = true;
                selectedIndex = 5;
                break;
            case "it":
                languages.get(3).isSelected = true;
                selectedIndex = 3;
                break;
            case "ko":
                languages.get(6).isSelected = true;
                selectedIndex = 6;
                break;
            case "en":
                languages.get(2).isSelected = true;
                selectedIndex = languages.get(2).pos;
                break;
            case "cn":
                languages.get(0).isSelected = true;
                selectedIndex = languages.get(0).pos;
                break;
            case "tw":
                languages.get(1).isSelected = true;
                selectedIndex = languages.get(1).pos;
                break;
            case "es":
                languages.get(7).isSelected = true;
                selectedIndex = languages.get(7).pos;
                break;
            case "fr":
                languages.get(8).isSelected = true;
                selectedIndex = languages.get(8).pos;
                break;
            default:
                break;
        }
    }
}
