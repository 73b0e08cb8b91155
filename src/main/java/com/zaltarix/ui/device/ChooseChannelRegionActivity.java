/*
 * Lists channel regions built from the cached channel map and lets the user pick one. loadChannels
 * keeps only areas 0 and 2, marks the one that matches the saved region, and finishes the screen
 * when the cache has no channels. A tap stores the chosen area, sends it through
 * BleManager.sendModeCommand, and closes the screen with RESULT_OK.
 */
package com.zaltarix.ui.device;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ble.BleManager;
import app.channel.ChannelCache;
import app.prefs.AppSettings;
import app.recycler2.ChannelAdapter;

import com.zaltarix.R;
import com.zaltarix.data.Channel;
import com.zaltarix.data.ChannelBean;
import com.zaltarix.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseChannelRegionActivity extends BaseActivity implements ChannelAdapter.OnChannelClickListener {

    private ChannelAdapter channelAdapter;
    private RecyclerView channelList;
    /**
     * Filled by loadChannels and shared by reference with the adapter, so positions in onItemClick
     * index this list directly.
     */
    private List<ChannelBean> channels = new ArrayList<>();

    private void loadChannels() {
        if (ChannelCache.getInstance().hasChannels()) {
            String[] channelNames = getResources().getStringArray(R.array.channel_full_names);
            Map<String, List<Channel>> channelMapList = ChannelCache.getInstance().getChannelsByArea();
            int region = AppSettings.getInstance().getChannelRegion(getApplicationContext());
            ChannelBean commonRegion = null;
            for (Map.Entry<String, List<Channel>> entry : channelMapList.entrySet()) {
                // Map keys are area numbers held as strings; a key that is not numeric throws
                // NumberFormatException here.
                int area = Integer.valueOf(entry.getKey());
                // Only areas 0 and 2 become rows, and the area number doubles as the index into
                // channel_full_names, so that array needs at least three entries. For example, key
                // "2" becomes channelNames[2].
                switch (area) {
                    case 0:
                        commonRegion = new ChannelBean();
                        commonRegion.channelName = channelNames[0];
                        commonRegion.area = area;
                        break;
                    case 2:
                        commonRegion = new ChannelBean();
                        commonRegion.channelName = channelNames[2];
                        commonRegion.area = area;
                        break;
                    default:
                        commonRegion = null;
                        break;
                }
                if (null != commonRegion) {
                    // Preselects the row whose area equals the stored region, so the saved choice
                    // shows as checked when the screen opens.
                    if (region == area) {
                        commonRegion.isSelected = true;
                    }
                    channels.add(commonRegion);
                }
            }
        } else {
            //没有频道数据
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_channel_region;
    }

    @Override
    public void initData() {
        // Runs after initViews, so channelList already exists. If loadChannels called finish, the
        // adapter is still built, just over an empty list.
        loadChannels();
        channelAdapter = new ChannelAdapter(getApplicationContext(), channels);
        channelAdapter.setHideIndicator(true);
        channelList.setAdapter(channelAdapter);
        channelAdapter.setOnItemClickListener(this);
    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.channel_region));
        channelList = findView(R.id.lv_channels);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        channelList.setLayoutManager(layoutManager);
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    /**
     * Records only taps, starting at -1. The row preselected in loadChannels is not tracked here.
     */
    private int selectedIndex = -1;

    @Override
    public void onItemClick(int pos) {
        if (selectedIndex == pos) {
            return;
        }
        // Clears the previously tapped row and refreshes only the two changed positions instead of
        // the whole list.
        if (selectedIndex != -1) {
            channels.get(selectedIndex).isSelected = false;
            channelAdapter.notifyItemChanged(selectedIndex);
        }
        ChannelBean channel = channels.get(pos);
        channel.isSelected = true;
        channelAdapter.notifyItemChanged(pos);
        selectedIndex = pos;
        // The area is saved before the device command is sent and the screen closes, so the caller
        // reading RESULT_OK finds the new region already stored.
        AppSettings.getInstance().setChannelRegion(getApplicationContext(), channel.area);
        BleManager.getInstance().sendModeCommand(channel.area);
        setResult(RESULT_OK);
        finish();
    }
}
