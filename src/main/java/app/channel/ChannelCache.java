/*
 * Keeps a process-wide, in-memory cache of channel lists grouped by area key, plus a map from area
 * labels to section codes. loadChannels fills the channel map from DataManager. Type 1 channels go
 * under key "666", and type 0 channels are grouped by their own area field. If no type 0 rows
 * exist, default frequency lists from resources are used instead, and every list is then sorted by
 * tx frequency. fetchChannels pulls public channels from the server and, on success, replaces the
 * stored type 0 rows, but the in-memory map only changes on a later loadChannels call. addChannel
 * and removeChannel edit only the in-memory "666" list.
 */
package app.channel;

import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.data.Channel;
import com.zaltarix.http.talk.model.ChannelResp;

import app.account.UserProfileManager;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.dao.DataManager;

import api.ApiClient;

import app.prefs.AppSettings;

import app.util3.AppInfoUtils;

import io.reactivex.functions.Consumer;

import app.net.ApiCallBuilder;

import request.ApiRequest;

import response.ApiResponse;

public class ChannelCache {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ChannelCache instance;
    /**
     * Area key to channel list. Keys are "0", "1" and "2" for regional channels, "666" for type 1
     * channels, or any area stored on a channel. Null before loadChannels and after clearCache,
     * and getChannelsByArea passes that null on.
     */
    private Map<String, List<Channel>> channelsByArea;
    /**
     * Area label from resources to section code string. Null before loadAreaCodes and after
     * clearCache.
     */
    private Map<String, String> areaCodes;

    /**
     * Handle of the running fetchChannels request. It is set on subscribe and cleared by
     * cancelRequest.
     */
    private Disposable disposable;

    private ChannelCache() {

    }

    /**
     * Disposes any pending request and drops its handle. fetchChannels calls this first so only
     * one request runs at a time, and both result callbacks call it once the stream ends.
     */
    private void cancelRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Builds one Channel per resource string, with rx and tx set to the same cleaned value and
     * area set to the given key. For example, "462.5625 MHz" loses "MHz" and is trimmed to
     * "462.5625".
     */
    private List<Channel> buildChannels(List<String> tmp, String areaCode) {
        List<Channel> channelList = new ArrayList<>();
        for (String freq : tmp) {
            Channel ch = new Channel();
            ch.channel_rx = ch.channel_tx = freq.replace("MHz", "").replace("\\s+", "").trim();
            ch.area = areaCode;
            channelList.add(ch);
        }
        return channelList;
    }

    public static ChannelCache getInstance() {
        if (instance == null) {
            instance = new ChannelCache();
        }
        return instance;
    }

    /**
     * Sorts every area list in place by tx frequency, ascending, parsing each value as a double.
     * For example, "462.5625" sorts before "467.5625". A tx value that does not parse makes
     * Double.valueOf throw NumberFormatException, which escapes loadChannels.
     */
    private void sortChannels() {
        if (channelsByArea != null && channelsByArea.size() > 0) {
            for (Map.Entry<String, List<Channel>> item : channelsByArea.entrySet()) {
                List<Channel> list = item.getValue();
                if (list != null && list.size() > 0) {
                    Collections.sort(list, new Comparator<Channel>() {
                        @Override
                        public int compare(Channel a, Channel b) {
                            double tx_a = Double.valueOf(a.channel_tx).doubleValue();
                            double tx_b = Double.valueOf(b.channel_tx).doubleValue();
                            if(tx_a > tx_b) {
                                return 1;
                            }
                            if(tx_a < tx_b) {
                                return -1;
                            }
                            return 0;
                        }
                    });
                }
            }
        }
    }

    /**
     * Appends to the "666" list, creating that list if it is missing. Nothing is written to
     * DataManager. While the map is null, before loadChannels or after clearCache, the channel is
     * dropped.
     */
    public void addChannel(Channel ch) {
        if (channelsByArea != null) {
            String areaCode = String.valueOf(666);
            List<Channel> list = channelsByArea.get(areaCode);
            if (list == null) {
                list = new ArrayList<>();
                channelsByArea.put(areaCode, list);
            }
            list.add(ch);
        }
    }

    /**
     * Nulls both maps, so hasChannels and hasAreaCodes report false until the maps are loaded
     * again.
     */
    public void clearCache() {
        if (areaCodes != null) {
            areaCodes.clear();
            areaCodes = null;
        }

        if (channelsByArea != null) {
            channelsByArea.clear();
            channelsByArea = null;
        }
    }

    /**
     * Returns the live map, not a copy, so callers see later loads and edits.
     */
    public Map<String, List<Channel>> getChannelsByArea() {
        return channelsByArea;
    }

    public Map<String, String> getAreaCodes() {
        return areaCodes;
    }

    /**
     * Numbers each label by its position in its resource array. channel_frequency_ch starts at 1,
     * channel_frequency_eu at 41 and channel_frequency_us at 131, so the third eu entry maps to
     * "43". A label that appears in more than one array keeps the code from the later array,
     * because put overwrites.
     */
    public void loadAreaCodes(Context context) {
        if (areaCodes == null) {
            areaCodes = new ConcurrentHashMap<>();
        }

        // The existing map instance is cleared and refilled, not replaced, so earlier references
        // from getAreaCodes stay current.
        areaCodes.clear();

        int sectionCode = 1;
        List<String> channelCh = Arrays.asList(context.getResources().getStringArray(R.array.channel_frequency_ch));
        for (String ch : channelCh) {
            areaCodes.put(ch, String.valueOf(sectionCode++));
        }

        sectionCode = 41;
        List<String> channelEu = Arrays.asList(context.getResources().getStringArray(R.array.channel_frequency_eu));
        for (String eu : channelEu) {
            areaCodes.put(eu, String.valueOf(sectionCode++));
        }

        sectionCode = 131;

        List<String> channelUs = Arrays.asList(context.getResources().getStringArray(R.array.channel_frequency_us));
        for (String us : channelUs) {
            areaCodes.put(us, String.valueOf(sectionCode++));
        }
    }

    public void loadChannels(Context context) {
        if (channelsByArea == null) {
            channelsByArea = new ConcurrentHashMap<>();
        }

        // The same map instance is reused, so any previously returned reference sees the reload.
        channelsByArea.clear();

        // user-defined channels are kept under key 666
        List<Channel> list = DataManager.getInstance().queryChannels(1);
        // The returned list itself is stored under "666", so addChannel and removeChannel change
        // that same list.
        if (list != null && list.size() > 0) {
            String key = String.valueOf(666);
            channelsByArea.put(key, list);
        }

        // Type 0 rows are bucketed by their stored area, which fetchChannels sets to "0", "1" or
        // "2".
        List<Channel> values = DataManager.getInstance().queryChannels(0);
        if (values != null && values.size() > 0) {
            for (Channel item : values) {
                String key = item.area;
                List<Channel> children = channelsByArea.get(key);
                if (children == null) {
                    children = new ArrayList<>();
                    channelsByArea.put(key, children);
                }
                children.add(item);
            }
        } else {
            // Defaults are used only when no type 0 rows are stored. They use keys "0", "1" and
            // "2", the same codes fetchChannels assigns, so server data later fills the same
            // buckets.
            List<String> cn = Arrays.asList(context.getResources().getStringArray(R.array.channel_default_cn));
            if (cn.size() > 0) {
                String key = String.valueOf(0);
                channelsByArea.put(key, buildChannels(cn, key));
            }

            List<String> eu = Arrays.asList(context.getResources().getStringArray(R.array.channel_default_eu));
            if (eu.size() > 0) {
                String key = String.valueOf(1);
                channelsByArea.put(key, buildChannels(eu, key));
            }

            List<String> us = Arrays.asList(context.getResources().getStringArray(R.array.channel_default_us));
            if (us.size() > 0) {
                String key = String.valueOf(2);
                channelsByArea.put(key, buildChannels(us, key));
            }
        }

        // Runs after every bucket is filled, so the "666" list is sorted too.
        sortChannels();
    }

    public boolean hasChannels() {
        return channelsByArea != null && channelsByArea.size() > 0;
    }

    public boolean hasAreaCodes() {
        return areaCodes != null && areaCodes.size() > 0;
    }

    /**
     * Removes the first equal channel from the "666" list only. Nothing happens if the map or that
     * list is null.
     */
    public void removeChannel(Channel ch) {
        if (channelsByArea != null) {
            String key = String.valueOf(666);
            List<Channel> list = channelsByArea.get(key);
            if (list != null) {
                list.remove(ch);
            }
        }
    }

    /**
     * Starts an asynchronous request on the io scheduler. Any earlier request is cancelled first,
     * so only the newest response is handled.
     */
    public void fetchChannels() {
        cancelRequest();
        try {
            String appVersion = AppInfoUtils.getAppVersion(SkiApplication.instance);
            String deviceId = AppSettings.getInstance().getChannel(SkiApplication.instance);
            String token = UserProfileManager.getInstance().getNetToken();
            ApiRequest channelRequest = new ApiCallBuilder(ApiClient.getInstance()).build();
            String channelLastUpdate = String.valueOf(AppSettings.getInstance().getChannelRegionLastUpdate(SkiApplication.instance));
            // The stored last-update value is sent as a string, together with the app version,
            // device id and net token.
            channelRequest.setLastUpdate(channelLastUpdate).setVersion(appVersion).setDeviceId(deviceId).setToken(token);
            channelRequest.request().subscribeOn(Schedulers.io())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            // Stored so cancelRequest, or the next fetchChannels call, can dispose
                            // this subscription.
                            ChannelCache.this.disposable = disposable;
                        }
                    })
                    .subscribe(new Consumer<ApiResponse<List<ChannelResp>>>() {
                        @Override
                        public void accept(ApiResponse<List<ChannelResp>> response) throws Exception {
                            // The response has arrived, so the handle is released before
                            // processing.
                            cancelRequest();
                            if(response != null && response.getCode() == 0) {
                                List<ChannelResp> result = response.getData();
                                if (result != null && result.size() > 0) {
                                    // Saved in seconds as soon as a non-empty response with code 0
                                    // arrives. This happens even if no region below matches, so
                                    // the timestamp can advance with no channels written.
                                    AppSettings.getInstance().setChannelRegionLastUpdate(SkiApplication.instance,
                                            System.currentTimeMillis()/1000);

                                    List<Channel> allChannels = new ArrayList<>();
                                    for (ChannelResp item : result) {
                                        int areaCode;
                                        String area = item.getEn_name();
                                        List<Channel> values = item.getList();

                                        // Maps the English region name to an area key. Names that
                                        // do not match get -1, and their channels are skipped.
                                        switch (area) {
                                            case "North America"://us
                                                areaCode = 2;
                                                break;
                                            case "Europe"://eu
                                                areaCode = 1;
                                                break;
                                            case "China"://ch
                                                areaCode = 0;
                                                break;
                                            default:
                                                areaCode = -1;
                                                break;
                                        }

                                        if(areaCode != -1 && values != null && values.size() > 0) {
                                            for (Channel ch : values) {
                                                ch.area = String.valueOf(areaCode);
                                                allChannels.add(ch);
                                            }
                                        }
                                    }

                                    // Old type 0 rows are deleted only when at least one channel
                                    // survived, so an empty or unmatched response leaves the
                                    // previous public channels in place.
                                    if(allChannels.size() > 0) {
                                        //clear old public channels
                                        DataManager.getInstance().deleteChannelsByType(0);
                                        //insert new public channels
                                        DataManager.getInstance().insertChannels(allChannels);
                                    }
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Failures only release the handle. Nothing is retried, and the stored
                            // data stays as it was.
                            cancelRequest();
                        }
                    });
        } catch (PackageManager.NameNotFoundException ex) {
            // The checked exception is only printed. The cache and the stored channels are left
            // unchanged.
            ex.printStackTrace();
        }
    }
}
