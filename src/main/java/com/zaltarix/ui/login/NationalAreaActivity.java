/*
 * Shows a list of countries with their codes and loads that list off the main thread. initViews
 * finds the views and starts a private HandlerThread. initData posts the load onto that thread,
 * and loadCountries hands the result back to the UI thread, where the adapter is built with the
 * caller's current country marked and scrolled into view. Touching a letter on the side bar jumps
 * to the first matching row, and onDestroy clears queued work and stops the thread, with the
 * inherited destroyed flag guarding steps that may run after that.
 */
package com.zaltarix.ui.login;

import android.os.BaseBundle;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltarix.R;
import com.zaltarix.data.CountryBean;
import com.zaltarix.ui.base.BaseActivity;
import com.zaltarix.view.ContactSideBar;

import app.recycler2.CountryCodeAdapter;
import app.util3.CountryListUtils;
import app.util3.TagLogger;

import java.util.ArrayList;

/**
 * 功能：国家/地区选择Activity
 */
public class NationalAreaActivity extends BaseActivity {
    private TagLogger logger = new TagLogger("NationalAreaActivity");
    private RecyclerView countryRecycler;
    private ContactSideBar sideBar;
    private ArrayList<CountryBean> countries;
    private CountryCodeAdapter adapter;
    /**
     * Worker thread and its handler, created together in startWorkThread and set back to null in
     * onDestroy.
     */
    private HandlerThread workThread;
    private Handler workHandler;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_country_code;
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
    public void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        countryRecycler.setLayoutManager(linearLayoutManager);

        // Nothing is posted while the handler is null, so the list only loads if startWorkThread
        // has already run.
        if (workHandler != null) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The task may run after the screen is gone, so it checks the destroyed flag
                    // before doing any work.
                    if (destroyed) return;

                    loadCountries();
                }
            });
        }
    }

    @Override
    public void initListeners() {
        // 添加右边字母监听
        sideBar.setOnTouchingLetterChangedListener(new ContactSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                if (adapter == null) return;
                // 找到对应拼音或字母的位置
                int count = adapter.getItemCount();
                // Scans the rows in order and stops at the first match; touching "C" scrolls to
                // the first country whose rule's pinyin initials start with C.
                for (int i = 0; i < count; i++) {
                    CountryBean country = adapter.getCountries().get(i);
                    String sz = CountryListUtils.toPinyinInitials(country.getRule()).substring(0, 1).toUpperCase();
                    if (letter.equals(sz)) {
                        // 滚动到当前字母第一项
                        countryRecycler.scrollToPosition(i);
                        break;
                    }
                }
            }
        });
        countryRecycler.addOnScrollListener(scrollListener);
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    };

    @Override
    public void initViews() {
        setTipText(getString(R.string.country_code));
        setIconResource(R.drawable.icon_back);
        // 开启工作线程
        startWorkThread();

        countryRecycler = findView(R.id.country_recycler);
        sideBar = findView(R.id.sidebar);
        sideBar.setChooseLight(false);
    }

    private void loadCountries() {
        // Runs on the worker thread; a null or empty result posts nothing, so the list stays
        // without an adapter.
        countries = CountryListUtils.loadCountries(this);

        if (null != countries && countries.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (destroyed) return;

                    // 需要找到当前国家。
                    int index = findCountryPosition(countries);
                    // The adapter receives the found index along with the list, so the caller's
                    // current country is known when the rows are bound.
                    adapter = new CountryCodeAdapter(NationalAreaActivity.this, countries, index);
                    countryRecycler.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // 滚动到当前国家的位置
                    if (index > 0 && index < countries.size()) {
                        countryRecycler.scrollToPosition(index);
                    }
                }
            });
        }
    }

    /**
     * Returns the position of the first country whose zone equals the COUNTRY_CODE extra, or 0
     * when the intent has no extras or nothing matches.
     */
    private int findCountryPosition(ArrayList<CountryBean> list) {
        int count = list.size();
        // 获取当前的国家
        BaseBundle bundle = getIntent().getExtras();

        if (null != bundle) {
            String code = bundle.getString("COUNTRY_CODE");
            logger.errorIfDebug("code = " + code);

            for (int i = 0; i < count; i++) {
                CountryBean country = list.get(i);
                // equals is called on the zone with the extra as its argument, so a missing
                // COUNTRY_CODE just fails every comparison and falls through to 0.
                if (country.getZone().equals(code)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 开启工作线程。
     */
    private void startWorkThread() {
        workThread = new HandlerThread(NationalAreaActivity.class.getSimpleName());
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countryRecycler.removeOnScrollListener(scrollListener);
        if (workHandler != null) {
            // Queued callbacks are dropped before quitSafely, so a load that has not started never
            // runs. A load already running still finishes, and its UI-thread step is stopped by
            // the destroyed check.
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        if (workThread != null) {
            workThread.quitSafely();
            workThread = null;
        }
    }

}
