/*
 * Keeps one list of member models that is rebuilt whole from CallManager's call data when the view
 * is ready and whenever a member joins or leaves. The grid adapter shares that list. The fragment
 * registers with CallManager in initObserver and unregisters in onDestroy. Push-to-talk touches go
 * to a PressRecordHelper from an application-wide ViewModel, which is also pointed back at the
 * talk layout. Grid clicks open the member list, a share dialog or the kick page on the host
 * activity.
 */
package app.chatroom.member;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.UserProfileManager;
import app.analytics.TrackerSink;
import app.base.BaseFragment;
import app.call.CallManager;
import app.dialog.ShareDialog2;
import app.recycler2.LoadMoreAdapter;
import app.recycler2.MemberGridAdapter;
import app.touch.PressRecordHelper;

import com.zaltarix.R;
import com.zaltarix.SkiApplication;
import com.zaltarix.data.CallData;
import com.zaltarix.data.MemberModel;
import com.zaltarix.ui.team.ChatRoomNewActivity;
import com.zaltarix.view.NewTeamTalkLayout;
import com.netease.chatroom.ChatRoomUtils;

import java.util.ArrayList;
import java.util.List;

import dalveza.DalveZaViewModel;

/**
 * The chat screen's first page: the call's members in a grid, followed by the invite and kick slots,
 * above the push-to-talk button.
 */
public class ChatRoomFragment extends BaseFragment implements LoadMoreAdapter.OnItemClickListener, TrackerSink,
        NewTeamTalkLayout.TalkViewListener {
    /**
     * The adapter holds this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final List<MemberModel> members = new ArrayList<>();
    private RecyclerView recyclerView;
    private MemberGridAdapter adapter;
    private NewTeamTalkLayout talkLayout;

    public static ChatRoomFragment newInstance(String mode) {
        ChatRoomFragment fragment = new ChatRoomFragment();
        // A null or empty mode leaves the fragment with no arguments at all.
        if (!TextUtils.isEmpty(mode)) {
            Bundle bundle = new Bundle();
            bundle.putString("ACTION_KEY", mode);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chatroom;
    }

    private PressRecordHelper pressRecordHelper() {
        // The ViewModel is keyed to the application as its store owner, so every call returns the
        // same helper for the whole app, not one per fragment.
        return new ViewModelProvider((ViewModelStoreOwner) SkiApplication.instance).get(DalveZaViewModel.class)
                .getMainExecutorHolder();
    }

    @Override
    public void initListener() {
        recyclerView = findView(R.id.chatroom_member_grid);
        talkLayout = findView(R.id.team_talk_layout);
    }

    @Override
    public void initObserver() {
        CallManager.acquire().addListener(this);
    }

    @Override
    public void onViewReady() {
        // Relies on initListener having already looked up recyclerView and talkLayout.
        adapter = new MemberGridAdapter(getContext(), members);
        // Four columns: for example, three members plus the invite and kick slots fill one row and
        // one cell of the next.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        fillMembers();
        talkLayout.setOnTalkViewListener(this);
        pressRecordHelper().setListener(talkLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CallManager.acquire().removeListener(this);
        pressRecordHelper().clearListener();
    }

    private void fillMembers() {
        // Users come first, in the order of userList's values with null entries skipped. The
        // invite slot and then the kick slot follow, so the last two positions are the actions.
        members.clear();
        for (CallData.SimpleUserInfo userInfo : CallManager.acquire().getCallData().userList.values()) {
            if (userInfo == null) {
                continue;
            }
            MemberModel model = new MemberModel();
            model.roomMember = userInfo;
            model.account = userInfo.getAccount();
            model.isCreator = ChatRoomUtils.getInstance().accountIsCreator(userInfo.getAccount());
            members.add(model);
        }
        MemberModel invite = new MemberModel();
        invite.action = MemberModel.INVITE;
        members.add(invite);
        MemberModel kick = new MemberModel();
        kick.action = MemberModel.KICK;
        members.add(kick);
        adapter.notifyDataSetChanged();
    }

    /**
     * CallManager reports each member that joins or leaves the call.
     */
    @Override
    public void trackEvent(boolean joined, String userId) {
        // Before onViewReady there is no adapter, and fillMembers would fail on
        // notifyDataSetChanged, so earlier events are dropped and the list is built once the view
        // is ready.
        if (adapter != null) {
            fillMembers();
        }
    }

    /**
     * These TrackerSink calls have empty bodies, so only trackEvent changes this screen.
     */
    @Override
    public void setEnabled(boolean enable) {
    }

    @Override
    public void setUserId(String userId) {
    }

    @Override
    public void flush() {
    }

    @Override
    public void trackPage(String pageId, boolean onlyOnCreate) {
    }

    @Override
    public void trackCount(long value, int unifyValue) {
    }

    @Override
    public void trackTime(long time) {
    }

    @Override
    public void trackStop() {
    }

    @Override
    public void onItemClick(View view, int position) {
        MemberModel model = members.get(position);
        // The host must be ChatRoomNewActivity or the cast throws; a detached fragment gets null
        // and stops here.
        ChatRoomNewActivity activity = (ChatRoomNewActivity) getActivity();
        if (activity == null) {
            return;
        }
        // Action slots have no roomMember, so for them the action field decides what opens.
        if (model.roomMember != null) {
            activity.showMembers();
        } else if (model.action == MemberModel.INVITE) {
            String text = getString(R.string.invite_content, UserProfileManager.getInstance().getNickName(),
                    CallManager.acquire().getCallData().channelName);
            ShareDialog2.newInstance(text).show(activity.getSupportFragmentManager(), "ShareDialog");
        } else if (model.action == MemberModel.KICK) {
            activity.showKickedFragment();
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    public void onTouchAction(int action) {
        pressRecordHelper().handleTouch(action);
    }
}
