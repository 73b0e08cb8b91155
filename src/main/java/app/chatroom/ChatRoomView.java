/*
 * Callbacks a chat room screen implements so its presenter can drive it.
 */
package app.chatroom;

import app.presenter.BaseView;

public interface ChatRoomView extends BaseView {

    void onRoomCreated();

    void refreshMembers();

    void onStatusChanged(int status);

}
