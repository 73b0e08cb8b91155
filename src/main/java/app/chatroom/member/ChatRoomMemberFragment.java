/*
 * Shows the people in the current call as a four-column grid and, when opened with the "kick"
 * action, lets the user pick members and send a kick request for each. newInstance stores the
 * action in the arguments, and initData turns it into kickMode. onViewReady builds members from
 * the call data, putting the creator first, and binds that list to the adapter; onViewReady relies
 * on recyclerView, which initListener looks up. The room observer callbacks add or remove entries
 * as people join or leave, clicks toggle selection into selectedMembers, and kickSelectedMembers
 * sends requests for that selection.
 */
package app.chatroom.member;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.base.BaseFragment;
import app.call.CallManager;
import app.recycler2.LoadMoreAdapter;
import app.recycler2.MemberGridAdapter;
import app.util3.TagLogger;

import com.zaltarix.R;
import com.zaltarix.data.CallData;
import com.zaltarix.data.MemberModel;
import com.netease.chatroom.ChatRoomUtils;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ChatRoomMemberFragment extends BaseFragment implements LoadMoreAdapter.OnItemClickListener, ChatRoomUtils.RoomMemberChangedObserver {
    private RecyclerView recyclerView;
    /**
     * The adapter is given this same list instance, so changes here appear once the adapter is
     * notified.
     */
    private LinkedList<MemberModel> members;
    private MemberGridAdapter adapter;
    //是否能踢人
    private boolean kickMode;
    private List<CallData.SimpleUserInfo> userInfos;
    /**
     * Created on the first selection; it stays null until then, so every use checks for null.
     */
    private LinkedList<MemberModel> selectedMembers;
    private TagLogger logger = new TagLogger("ChatRoomMemberFragment");

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chatroom_member;
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    /**
     * The observer registered in initObserver is removed here so that ChatRoomUtils no longer
     * calls back into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (selectedMembers != null) {
            selectedMembers.clear();
            selectedMembers = null;
        }
        if (members != null) {
            members.clear();
            members = null;
        }
        userInfos = null;
        adapter.setOnItemClickListener(null);
        ChatRoomUtils.getInstance().unregisterRoomMemberChangedObserver(this);
        logger.log("onDestroy======");
    }

    @Override
    public void onRoomMemberExit(ChatRoomMember chatRoomMember) {
        logger.log("onRoomMemberExit ==" + chatRoomMember.getAccount());
        //列表上移除
        if (members != null && members.size() > 0) {
            // Only the first match is removed, and the loop breaks at once so it never continues
            // over the list it just changed.
            for (MemberModel mMemberModel : members) {
                if (mMemberModel.account != null) {
                    // Members are matched by the entry's account.
                    if (mMemberModel.account.equals(chatRoomMember.getAccount())) {
                        members.remove(mMemberModel);
                        if (selectedMembers != null) {
                            // A member who left is also dropped from the selection, so
                            // kickSelectedMembers no longer includes them.
                            selectedMembers.remove(mMemberModel);
                        }
                        break;
                    }
                }
            }
        }
        // A full refresh is used because the removed item's position is not tracked.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRoomMemberIn(ChatRoomMember chatRoomMember) {
        logger.log("onRoomMemberIn ==" + chatRoomMember.getAccount());
        // Skips accounts already listed, such as anyone who was in the call snapshot when
        // fillMembers ran.
        boolean isExist = false;
        //先查找 添加过的不再进行添加
        for (MemberModel mList : members) {
            if (mList.account != null) {
                if (mList.account.equals(chatRoomMember.getAccount())) {
                    isExist = true;
                }
            }
        }
        if (isExist) {
            return;
        }
        MemberModel mMemberModel = new MemberModel();
        mMemberModel.mChatRoomMember = chatRoomMember;
        mMemberModel.account = chatRoomMember.getAccount();
        if (kickMode) {
            // 2: member can be selected for kicking
            mMemberModel.action = 2;
        }
        // Unlike in fillMembers, a creator who joins later is appended at the end, not put first.
        if (chatRoomMember.getAccount().equals(ChatRoomUtils.getInstance().getCreateId())) {
            mMemberModel.isCreator = true;
            mMemberModel.action = 0;
        }
        members.add(mMemberModel);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        logger.log("onItemClick ==" + members.get(position));
        MemberModel mModel = members.get(position);
        // Entries are matched by account, whether fillMembers or onRoomMemberIn built them.
        if (TextUtils.isEmpty(mModel.account)) {
            return;//没有
        }
        // Only entries marked 2 toggle. This class sets 2 only in kick mode and resets the creator
        // to 0, so the creator can never be selected.
        if (2 == mModel.action) {
            mModel.isSelected = !mModel.isSelected;
            updateSelection(mModel);
            // Only the clicked cell is redrawn.
            adapter.notifyItemChanged(position, null);
        }
    }

    @Override
    public void initData() {
        // Reset on each call, so missing arguments or any action other than "kick" leave the list
        // view-only; for example, newInstance(null) attaches no arguments and kickMode stays
        // false.
        kickMode = false;
        Bundle args = getArguments();
        if (args != null) {
            String acTyep = args.getString("ACTION_KEY");
            if (!TextUtils.isEmpty(acTyep)) {
                if ("kick".equals(acTyep)) {
                    kickMode = true;
                }
            }
        }
        logger.log("init ===isKickMembers=" + kickMode);
    }

    @Override
    public void onViewReady() {
        members = new LinkedList<>();
        // Snapshots the values of the call's user map, so the order of entries follows that map's
        // iteration order.
        userInfos = new ArrayList<>(CallManager.acquire().getCallData().userList.values());
        fillMembers();
        adapter = new MemberGridAdapter(getContext(), members);
        // The grid is four columns wide and scrolls vertically.
        StaggeredGridLayoutManager mManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    private void updateSelection(MemberModel mModel) {
        if (mModel.isSelected) {
            if (selectedMembers == null) {
                selectedMembers = new LinkedList<>();
            }
            // The contains check keeps an entry from being listed twice if the same selection
            // reaches this method more than once.
            if (!selectedMembers.contains(mModel)) {
                if (!TextUtils.isEmpty(mModel.account)){
                    selectedMembers.add(mModel);
                }
            }
        } else{
            if (selectedMembers != null) {
                selectedMembers.remove(mModel);
            }
        }
    }

    @Override
    public void initObserver() {
        ChatRoomUtils.getInstance().registerRoomMemberChangedObserver(this);
    }

    private void fillMembers() {
        // The list is rebuilt from scratch from userInfos each time.
        members.clear();
        for (CallData.SimpleUserInfo roomMember : userInfos) {
            MemberModel mModel = new MemberModel();
            mModel.roomMember = roomMember;
            mModel.account = roomMember.getAccount();
            if (kickMode) {
                mModel.action = 2;
            }
            // For example, users A, C and B, with C as the creator, give the order C, A, B.
            if (roomMember.getAccount().equals(ChatRoomUtils.getInstance().getCreateId())) {
                // the creator is listed first and cannot be kicked
                mModel.isCreator = true;
                mModel.action = 0;
                members.addFirst(mModel);
            } else {
                members.addLast(mModel);
            }
        }
    }

    @Override
    public void initListener() {
        recyclerView = findView(R.id.fragment_chatroom_recyclerview);
    }

    public static ChatRoomMemberFragment newInstance(String actTyep) {
        ChatRoomMemberFragment mChatRoomMembersFragment = new ChatRoomMemberFragment();
        // An empty or null type attaches no arguments, which leaves kickMode false in initData.
        if (!TextUtils.isEmpty(actTyep)) {
            Bundle bundle = new Bundle();
            bundle.putString("ACTION_KEY", actTyep);
            mChatRoomMembersFragment.setArguments(bundle);
        }
        return mChatRoomMembersFragment;
    }

    public void kickSelectedMembers() {
        if (selectedMembers == null || selectedMembers.size() <= 0) {
            logger.log("没有选中的成员-----------");
            return;
        }
        String roomId = ChatRoomUtils.getInstance().getRoomId();
        // Without a room id, no request is sent.
        if (TextUtils.isEmpty(roomId)) return;
        Map<String, Object> notifyExt = new HashMap<>();
        notifyExt.put("reason", "kick");
        // One kick request goes out per selected member, all sharing the same notifyExt map.
        // The IM account is the member's account with the skiing_ prefix that ChatRoomUtils strips.
        for (MemberModel mSelected : selectedMembers) {
            ChatRoomUtils.getInstance().kickMember(roomId, "skiing_" + mSelected.account, notifyExt);
        }
    }
}
