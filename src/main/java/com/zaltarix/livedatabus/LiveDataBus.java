/*
 * Holds a process-wide registry of named BusLiveData channels, created lazily and kept in a
 * concurrent map that a channel leaves when its last observer goes.
 */
package com.zaltarix.livedatabus;

import java.util.concurrent.ConcurrentHashMap;

public class LiveDataBus {
    final ConcurrentHashMap<String, BusLiveData<?>> buses;

    private static final class SingletonHolder {
        static final LiveDataBus INSTANCE = new LiveDataBus();
    }

    private LiveDataBus() {
        this.buses = new ConcurrentHashMap<>(10);
    }

    public static LiveDataBus getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public <T> BusLiveData<T> getChannel(String channel){
        BusLiveData<T> busLiveData = (BusLiveData<T>) buses.get(channel);
        if (busLiveData == null){
            busLiveData = new BusLiveData<>(channel);
            // putIfAbsent settles a race: if another thread stored this name first, that channel
            // is returned and the new one is discarded.
            BusLiveData<T> existing = (BusLiveData<T>) buses.putIfAbsent(channel, busLiveData);
            if (existing != null) busLiveData = existing;
        }
        return busLiveData;
    }
}
