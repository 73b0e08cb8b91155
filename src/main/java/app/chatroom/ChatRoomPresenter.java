/*
 * Relays chat room callbacks to a ChatRoomView. The constructor registers this presenter with the
 * chat room utility singleton and creates a ChatRoomManager with this presenter as its listener.
 * detachView undoes both. Every callback first checks that a view is attached, so events that
 * arrive after detaching are dropped.
 */
package app.chatroom;

import com.netease.chatroom.ChatRoomUtils;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

import app.cache.ChatRoomManager;
import app.presenter.WeakPresenter;
import app.util3.TagLogger;

import java.util.List;

public class ChatRoomPresenter extends WeakPresenter<ChatRoomView> implements ChatRoomUtils.ChatRoomCallback, ChatRoomManager.ChatRoomListener {

    private final ChatRoomManager teamJoiner;
    private TagLogger logger = new TagLogger("JoinTeamPresenter");

    public ChatRoomPresenter() {
        ChatRoomUtils.getInstance().registerChatRoomCallback(this);
        teamJoiner = new ChatRoomManager(this);
    }

    @Override
    public void create() {
        if (!isViewAttached()) {
            return;
        }
        getView().onRoomCreated();
    }

    @Override
    public void exit(final boolean needLogout){

    }

    @Override
    public void onMembersLoaded(List<ChatRoomMember> members) {
        if (isViewAttached()) {
            getView().refreshMembers();
        }
    }

    @Override
    public void onEnterResult(int status) {
        if (!isViewAttached()) {
            return;
        }
        getView().onStatusChanged(status);
    }

    @Override
    public void detachView() {
        super.detachView();
        // Unregistering here stops the singleton from calling this presenter once its view is
        // gone.
        ChatRoomUtils.getInstance().unregisterChatRoomCallback(this);
        teamJoiner.release();
    }

    @Override
    public void onMembersError(int errorCode) {
        // A member load error refreshes the view just as a successful load does.
        if (isViewAttached()) {
            getView().refreshMembers();
        }
    }
}
