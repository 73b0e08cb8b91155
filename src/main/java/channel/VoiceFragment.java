package channel;

import androidx.fragment.app.Fragment;

import com.zaltarix.data.Channel;

/**
 * The voice page next to ChannelFragment on the helmet channel screen: it keeps the talk room,
 * the helmet's channel and whether talking is enabled, as HelmetChannelActivity reports them.
 */
public class VoiceFragment extends Fragment {
    private String roomId;
    private Channel channel;
    private boolean enabled;

    public void onTalkInfoReceived(String roomId) {
        this.roomId = roomId;
    }

    public void updateChannel(Channel channel) {
        this.channel = channel;
    }

    public void updateEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
