/*
 * Hosts a team chat room screen. initViews puts ChatRoomFragment into fragment_container, and
 * showMembers or showKickedFragment replace it with a ChatRoomMemberFragment pushed on the back
 * stack. Two pieces of shared state tie this together: the memberFragmentShown flag and the
 * toolbar item captured in onPrepareOptionsMenu. The flag decides whether the exit item's confirm
 * dialog leaves the room or kicks the selected members, and goBack pops the member list and
 * restores the item. Sharing runs from onShareSelected to a dialog that copies the text and then
 * opens a target picked by shareType. The chat room callback is registered in initListeners and
 * removed in onDestroy.
 */
package com.zaltarix.ui.team;

import app.chatroom.member.ChatRoomFragment;
import app.chatroom.member.ChatRoomMemberFragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.zaltarix.R;
import com.zaltarix.data.ShareBean;
import com.zaltarix.ui.base.BaseActivity;
import com.netease.chatroom.ChatRoomUtils;
import com.xiwi.shareauth.ShareAuthPlatformType;

import app.cache.ClipDataManager;

import app.util3.CountryUtils;

import app.dialog.ConfirmDialog;
import app.dialog.ShareDialog3;
import app.dialog.StyledAlertBuilder;

import app.call.CallManager;
import app.account.UserSession;

public class ChatRoomNewActivity extends BaseActivity implements ChatRoomUtils.ChatRoomCallback, ShareDialog3.ShareClickListener{

    /**
     * Exit item from menu_chat_ext, looked up again on every onPrepareOptionsMenu. It stays null
     * until the menu is first prepared, so every use checks for null.
     */
    private MenuItem menuItem;
    /**
     * Latest member fragment created by showMemberFragment; onOk uses it to kick the chosen
     * members.
     */
    private ChatRoomMemberFragment memberFragment;
    /**
     * True from showMemberFragment until goBack pops the member list; it switches the exit item
     * between kicking members and leaving the room.
     */
    private boolean memberFragmentShown;

    /**
     * Shows a confirm dialog with title as its message. Cancel only dismisses it. OK leaves the
     * call room and calls exit(false) from the chat view, or kicks the selected members when the
     * member list is showing.
     */
    private void showCommAlert(String title) {
        ConfirmDialog dialog = ConfirmDialog.newInstance(null);
        dialog.setMessage(title);
        dialog.setShowIcon(false);
        dialog.setCancelColor(R.color.colorTextGray);
        dialog.setOkColor(R.color.colorBlue);

        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onOk() {
                dialog.dismiss();
                // The flag is read when OK is pressed, not when the dialog was opened, so the
                // branch follows whichever view is current at that moment.
                if(!memberFragmentShown){
                    CallManager.acquire().leaveRoom();
                    exit(false);
                } else if(memberFragment !=null){
                    memberFragment.kickSelectedMembers();
                }
            }
        });

        dialog.show(getSupportFragmentManager(),"CommAlertDialog");
    }

    /**
     * Offers the share text with a copy action. The copy happens before shareToPlatform, so the
     * text is already on the clipboard when the other app opens.
     */
    private void showShareDialog(ShareBean shareBean) {
        new StyledAlertBuilder(this).setTitle(
                R.string.share).setMessage(shareBean.shareText).setNegativeButton(
                android.R.string.cancel, (dialog, which) -> dialog.dismiss()).setPositiveButton(
                R.string.copy_to_clipboard, (dialog, which) -> {
                    dialog.dismiss();
                    ClipDataManager.getInstance().copyToClipboard(getString(R.string.copy_to_clipboard), shareBean.shareText);
                    shareToPlatform(shareBean);
                }).show();
    }

    /**
     * Picks a target by shareType. Types 0, 1 and 3 only launch an installed app and do not pass
     * the text. Type 2 does the same but has a web fallback. Type 4 sends the text to any text
     * handler, type 5 opens a mailto composer, and any other value does nothing. When an install
     * check fails, nothing is launched and no message is shown.
     */
    private void shareToPlatform(ShareBean shareBean) {
        switch (shareBean.shareType) {
            case 0:
                boolean wechat = CountryUtils.checkShareAppInstalled(getApplicationContext(), ShareAuthPlatformType.Wechat.getCode());
                if (wechat) {
                    Intent wxIntent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                    if (wxIntent != null) {
                        startActivity(wxIntent);
                    }
                }
                break;
            case 1:
                boolean qq = CountryUtils.checkShareAppInstalled(getApplicationContext(), ShareAuthPlatformType.QQ.getCode());
                if (qq) {
                    Intent qqIntent = getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
                    if (qqIntent != null) {
                        startActivity(qqIntent);
                    }
                }
                break;
            case 2:
                boolean facebook = CountryUtils.checkShareAppInstalled(getApplicationContext(), ShareAuthPlatformType.Facebook.getCode());
                if (facebook) {
                    Intent facebookIntent = getPackageManager().getLaunchIntentForPackage("com.facebook.katana");
                    // Reached only when the install check passed but the package manager gives no
                    // launch intent; a web page is then opened through ACTION_VIEW instead.
                    if (facebookIntent == null) {
                        facebookIntent = new Intent();
                        facebookIntent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse("http://facebook.com/");
                        facebookIntent.setData(content_url);
                        startActivity(facebookIntent);
                    } else {
                        // Starts the app in its own task, clearing activities above its root and
                        // bringing an existing task forward.
                        facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        startActivity(facebookIntent);
                    }
                }
                break;
            case 3:
                boolean twitter = CountryUtils.checkShareAppInstalled(getApplicationContext(), ShareAuthPlatformType.Twitter.getCode());
                if (twitter) {
                    Intent twitterIntent = getPackageManager().getLaunchIntentForPackage("com.twitter.android");
                    if (twitterIntent != null) {
                        startActivity(twitterIntent);
                    }
                }
                break;
            case 4:
                Intent textIntent = new Intent(Intent.ACTION_SEND);
                textIntent.setType("text/plain");
                // The text goes in EXTRA_TEXT and the sms_body extra. The resolveActivity check keeps
                // startActivity from running when nothing handles the intent.
                textIntent.putExtra(Intent.EXTRA_TEXT, shareBean.shareText);
                textIntent.putExtra("sms_body", shareBean.shareText);
                textIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                if (textIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(textIntent);
                }
                break;
            case 5:
                // ACTION_SENDTO with a bare mailto: URI limits resolution to apps that handle
                // email. The resolveActivity check keeps startActivity from throwing when none is
                // installed.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, shareBean.shareText);
                if (emailIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(emailIntent);
                }
                break;
        }
    }

    @Override
    public void onShareSelected(ShareBean shareBean) {
        showShareDialog(shareBean);
    }

    /**
     * Opens the plain member list and blanks and disables the exit item, so the item cannot be
     * used in this mode until goBack re-enables it.
     */
    public void showMembers(){
        showMemberFragment(null);
        if(menuItem!=null){
            menuItem.setTitle("");
            menuItem.setEnabled(false);
        }
    }

    /**
     * Opens the member list in "kick" mode and relabels the exit item to finish; its enabled state
     * is left as it was.
     */
    public void showKickedFragment(){
        showMemberFragment("kick");
        if(menuItem!=null){
            menuItem.setTitle(getString(R.string.finish));
        }
    }

    /**
     * Each call builds a new fragment and adds the transaction to the back stack, which goBack
     * later pops. The flag is set right after commit, which itself runs asynchronously.
     */
    private void showMemberFragment(String mode){
        memberFragment = ChatRoomMemberFragment.newInstance(mode);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_start_anim,
                R.anim.exit_end_anim,R.anim.enter_end_anim,R.anim.exit_start_anim)
                .replace(R.id.fragment_container, memberFragment,"ChatRoomMemberFragment")
                .addToBackStack(null).commit();
        memberFragmentShown = true;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chatroom_new;
    }

    @Override
    public void initListeners() {
        ChatRoomUtils.getInstance().registerChatRoomCallback(this);
    }

    @Override
    public void initViews() {
        // ChatRoomFragment is added without addToBackStack, so it stays as the base view that
        // popping the member list returns to.
        ChatRoomFragment fragment = ChatRoomFragment.newInstance(null);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment,"ChatRoomFragment")
                .commit();
        TextView textView = findView(R.id.tv_title);
        // The title is built from the current call's channelName. tv_title is cleared and the text
        // goes through setTitleText instead.
        String title = getString(R.string.ski_current_team, CallManager.acquire().getCallData().channelName);
        textView.setText("");
        setTitleText(title);
    }

    @Override
    protected void goBack() {
        // Back first closes the member list and restores the exit item's label and enabled state.
        // Only from the chat view does it fall through to the base class behaviour.
        if(memberFragmentShown){
            memberFragmentShown = false;
            // popBackStackImmediate runs the pop synchronously, so the chat fragment is back
            // before the menu item is updated.
            getSupportFragmentManager().popBackStackImmediate();
            if(menuItem != null){
                menuItem.setTitle(getString(R.string.chat_room_members));
                menuItem.setEnabled(true);
            }
        } else {
            super.goBack();
        }
    }

    @Override
    public void create() {

    }

    @Override
    public void exit(boolean normal) {
        // Logs out only when the session still holds a non-empty token.
        if(!TextUtils.isEmpty(UserSession.getInstance().getToken())){
            UserSession.getInstance().logout();
        }

        // runOnUiThread lets exit be called from any thread while finish still runs on the main
        // thread. The destroyed check skips finishing an activity that is already torn down.
        if(!destroyed){
            runOnUiThread(this::finish);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_ext,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatRoomUtils.getInstance().unregisterChatRoomCallback(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through goBack and is consumed, so it closes the member list
        // before leaving the screen.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        // The same item confirms kicking when the member list is showing and confirms leaving the
        // room otherwise.
        if (id == R.id.action_exit_room) {
            if(memberFragmentShown){
                showCommAlert(getString(R.string.and_kick_message));
            }else{
                showCommAlert(getString(R.string.exit_chat_room));
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menuItem = menu.findItem(R.id.action_exit_room);
        return super.onPrepareOptionsMenu(menu);
    }
}
