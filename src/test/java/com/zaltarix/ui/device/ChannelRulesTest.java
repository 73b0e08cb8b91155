/*
 * Checks the rules the channel screens depend on, with no helmet or server. It covers
 * ChannelCodec's command frame and its parse of the helmet's report, the regions
 * ChooseChannelRegionActivity offers, and the ranges ChannelFragment shows. It also covers how
 * CustomChannelActivity formats typed frequencies, picks sub-audio and saves. fresh resets the
 * shared singletons and makes IO work run inline, so each test loads its own channels through
 * loadChannels or loadAreaCodes. row lays a RecyclerView out before reading a row's text.
 */
package com.zaltarix.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.data.Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.channel.ChannelCache;
import app.dao.DataManager;
import app.dialog.LoopPickerDialog;
import app.prefs.AppSettings;
import app.util3.ChannelCodec;
import channel.ChannelFragment;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The rules the channel jobs rest on: the command's encoding, the regions' ranges, the custom channel's limits. */
@RunWith(RobolectricTestRunner.class)
public class ChannelRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        // Points SkiApplication.instance at this test's Application before any screen or cache
        // reads it.
        SkiApplication.instance = app;
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // the cache, the database and the stored region outlive a test
        ChannelCache.getInstance().clearCache();
        ReflectionHelpers.callInstanceMethod(DataManager.getInstance(), "initHelper");
        // Set straight on the field, bypassing setChannelRegion, so no earlier test's choice
        // remains; with it the range test starts on region 2's list.
        ReflectionHelpers.setField(AppSettings.getInstance(), "channelRegion", -1);
    }

    @After
    public void reset() {
        // Restores RxJava's default schedulers, undoing the trampoline handler from fresh.
        RxJavaPlugins.reset();
    }

    /**
     * Measures and lays the list out first, since unlaid rows have no view holder, then returns
     * the text of the view with the given id in that row.
     */
    private static String row(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void commandHoldsTheSteppedFrequenciesAndSubTones() {
        Channel ch = new Channel();
        ch.channel_tx = "462.5500";
        ch.channel_rx = "467.5500";
        ch.sub_tx_value = "10";
        ch.sub_rx_value = "255";
        String cmd = ChannelCodec.buildChannelCommand(ch);
        // 12.5 kHz steps above 400 MHz in four hex digits each, then the sub-tone codes in two
        assertEquals(28, cmd.length());
        // 462.5500 MHz is 62.55 MHz above 400, and 62.55 / 0.0125 = 5004 steps, hex 138c. 467.5500
        // gives 67.55 / 0.0125 = 5404, hex 151c. Together they read "138c151c".
        assertEquals(String.format("%04x%04x", 5004, 5404), cmd.substring(12, 20));
        // Sub-tone values 10 and 255 become two hex digits each, 0a and ff, at characters 22 to
        // 26.
        assertEquals("0aff", cmd.substring(22, 26));
        // empty fields go as zeros in the same frame
        assertEquals(cmd.substring(0, 12) + "00000000" + cmd.substring(20, 22) + "0000" + cmd.substring(26),
                ChannelCodec.buildChannelCommand(new Channel()));
        // the helmet's report of those fields reads back the channel; a sub-tone code names its tone
        ChannelCache.getInstance().loadAreaCodes(app);
        // The report reuses the command's frequency characters, then "00" and the sub-tone codes
        // 01 and 00. Code 01 reads back as the first channel_frequency_ch name, and the parse sets
        // type 1.
        Channel back = ChannelCodec.parseChannelNotification("88AA210A00" + cmd.substring(12, 20) + "000100");
        assertEquals("462.5500", back.channel_tx);
        assertEquals("467.5500", back.channel_rx);
        assertEquals(app.getResources().getStringArray(R.array.channel_frequency_ch)[0], back.sub_audio_tx);
        assertEquals(1, back.type);
        // between two steps the step below is sent
        ch.channel_tx = "446.00625";
        // 446.00625 MHz is 46.00625 / 0.0125 = 3680.5 steps above 400; the half step is dropped,
        // giving 3680, hex 0e60.
        assertEquals(String.format("%04x", 3680), ChannelCodec.buildChannelCommand(ch).substring(12, 16));
    }

    @Test
    public void regionsOfferedAndTheirRanges() {
        // without channels the region screen closes
        assertTrue(Robolectric.buildActivity(ChooseChannelRegionActivity.class).setup().get().isFinishing());
        // Once the channels are loaded the region screen stays open and lists two rows: the first
        // and third names of channel_full_names, with names[1] left out.
        ChannelCache.getInstance().loadChannels(app);
        RecyclerView regions = Robolectric.buildActivity(ChooseChannelRegionActivity.class).setup().get().findViewById(R.id.lv_channels);
        String[] names = app.getResources().getStringArray(R.array.channel_full_names);
        assertEquals(2, regions.getAdapter().getItemCount());
        assertEquals(names[0], row(regions, 0, R.id.channel_name));
        assertEquals(names[2], row(regions, 1, R.id.channel_name));
        // region 2 until one is chosen; each list runs from its lowest to its highest frequency
        HelmetChannelActivity screen = Robolectric.buildActivity(HelmetChannelActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ChannelFragment page = (ChannelFragment) screen.getSupportFragmentManager().getFragments().get(0);
        // Region 2's list, shown while no region is chosen, spans 462.5500 to 467.7125 MHz.
        assertEquals("462.5500 MHz - 467.7125 MHz", ((TextView) page.getView().findViewById(R.id.range)).getText().toString());
        AppSettings.getInstance().setChannelRegion(app, 0);
        // Storing region 0 and calling onActivityResult with 2000 and RESULT_OK makes the page
        // reload its range, now 409.7500 to 409.9875 MHz.
        page.onActivityResult(2000, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("409.7500 MHz - 409.9875 MHz", ((TextView) page.getView().findViewById(R.id.range)).getText().toString());
    }

    @Test
    public void customChannelLimits() {
        CustomChannelActivity screen = Robolectric.buildActivity(CustomChannelActivity.class).setup().visible().get();
        EditText tx = screen.findViewById(R.id.et_freq_tx);
        EditText rx = screen.findViewById(R.id.et_freq_rx);
        // typed as 4xx below 480 MHz, the dot put in, the decimals snapped to the 12.5 kHz step below; RX follows
        tx.requestFocus();
        // Characters are appended one at a time, as typing would, so the field's formatting runs
        // after each key; the seven keys end as 472.1125.
        for (char c : "5821234".toCharArray()) tx.append(String.valueOf(c));
        assertEquals("472.1125", tx.getText().toString());
        assertEquals("472.1125", rx.getText().toString());
        // a sub-audio picked once goes to both while they are linked
        screen.findViewById(R.id.iv_arrow_tx_sub).performClick();
        ((PopupWindow) ReflectionHelpers.getField(screen, "popup")).getContentView().findViewById(R.id.tv_set_tx_sub).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoopPickerDialog picker = (LoopPickerDialog) screen.getSupportFragmentManager().findFragmentByTag("ChannelSettingDialogFragment");
        // Confirming without scrolling takes the picker's first entry, the first
        // channel_frequency_ch tone, which the linked RX label must then show.
        picker.getView().findViewById(R.id.tv_confirm).performClick();
        String tone = app.getResources().getStringArray(R.array.channel_frequency_ch)[0];
        assertEquals(tone, ((TextView) screen.findViewById(R.id.tv_rx_sub_audio)).getText().toString());
        // only full frequencies (three digits, a dot, four decimals) are saved
        rx.setText("472.1");
        // 472.1 lacks the four decimals, so this save leaves the screen open and stores nothing.
        screen.findViewById(R.id.btn_save_custom_channel).performClick();
        assertFalse(screen.isFinishing());
        rx.setText("472.1125");
        screen.findViewById(R.id.btn_save_custom_channel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Querying with 1 must return exactly the one channel saved, carrying the RX frequency and
        // TX sub-audio set above.
        List<Channel> saved = DataManager.getInstance().queryChannels(1);
        assertEquals(1, saved.size());
        assertEquals("472.1125", saved.get(0).channel_rx);
        assertEquals(tone, saved.get(0).sub_audio_tx);
    }

    @Test
    public void aSavedCustomChannelJoinsTheLoadedChannels() {
        // Channels are loaded first so the test can check that saving adds to the cache rather
        // than replacing it.
        ChannelCache.getInstance().loadChannels(app);
        CustomChannelActivity screen = Robolectric.buildActivity(CustomChannelActivity.class).setup().visible().get();
        EditText tx = screen.findViewById(R.id.et_freq_tx);
        tx.requestFocus();
        for (char c : "5821234".toCharArray()) tx.append(String.valueOf(c));
        screen.findViewById(R.id.btn_save_custom_channel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // the regions loaded before stay, and the new channel is among the custom ones
        assertTrue(ChannelCache.getInstance().getChannelsByArea().get("2").size() > 0);
        // The new channel is the first entry under key "666", while region "2" keeps its list.
        assertEquals("472.1125", ChannelCache.getInstance().getChannelsByArea().get("666").get(0).channel_tx);
    }

    @Test
    public void theToggledSubAudioListGivesTheToneShown() {
        CustomChannelActivity screen = Robolectric.buildActivity(CustomChannelActivity.class).setup().visible().get();
        screen.findViewById(R.id.iv_arrow_rx_sub).performClick();
        ((PopupWindow) ReflectionHelpers.getField(screen, "popup")).getContentView().findViewById(R.id.tv_set_rx_sub).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LoopPickerDialog picker = (LoopPickerDialog) screen.getSupportFragmentManager().findFragmentByTag("ChannelSettingDialogFragment");
        // The toggle switches the picker to the sub_audio_reverse list; confirming then puts that
        // list's first entry on the RX label.
        picker.getView().findViewById(R.id.toggle_view).performClick();
        picker.getView().findViewById(R.id.tv_confirm).performClick();
        String tone = app.getResources().getStringArray(R.array.sub_audio_reverse)[0];
        assertEquals(tone, ((TextView) screen.findViewById(R.id.tv_rx_sub_audio)).getText().toString());
    }
}
