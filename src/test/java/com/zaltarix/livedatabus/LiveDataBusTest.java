package com.zaltarix.livedatabus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveDataBusTest {

    private static LifecycleOwner resumedOwner() {
        LifecycleOwner owner = new LifecycleOwner() {
            final LifecycleRegistry registry = new LifecycleRegistry(this);

            @Override
            public Lifecycle getLifecycle() {
                return registry;
            }
        };
        ((LifecycleRegistry) owner.getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        return owner;
    }

    /**
     * A channel is not sticky: a new observer misses the values sent before it came and gets each later
     * value once, posted ones too; when its owner is destroyed it is removed and the empty channel dropped.
     */
    @Test
    public void laterValuesOnlyAndChannelDroppedWithLastObserver() {
        BusLiveData<String> channel = LiveDataBus.getInstance().getChannel("test");
        channel.setValue("before");
        LifecycleOwner owner = resumedOwner();
        List<String> got = new ArrayList<>();
        channel.observe(owner, got::add);
        assertEquals(0, got.size());

        channel.setValue("one");
        channel.postValue("two");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("one", "two"), got);

        ((LifecycleRegistry) owner.getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        assertNotSame(channel, LiveDataBus.getInstance().getChannel("test"));
    }

    /** A value of a SingleDeliveryLiveData goes to one observer only. */
    @Test
    public void singleDeliveryGoesToOneObserver() {
        LifecycleOwner owner = resumedOwner();
        SingleDeliveryLiveData<String> data = new SingleDeliveryLiveData<>();
        List<String> got = new ArrayList<>();
        data.observe(owner, got::add);
        data.observe(owner, got::add);
        data.setValue("once");
        assertEquals(Arrays.asList("once"), got);
    }
}
