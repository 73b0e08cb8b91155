/*
 * Handles chat room messages for a team session. Location messages are throttled to one every 5
 * seconds. Each sender's latest point is kept in a per-account map, after optional WGS84/GCJ
 * conversion, and a change event goes out on RxBus. Text messages either carry start and end
 * markers or are voice content. The content goes to AudioController, and team start and stop
 * events are sent through sendNotify(). The map and the two notify flags are shared state across
 * calls, and release() drops the map.
 */
package com.netease.chatroom;

import com.zaltarix.data.Gps;
import com.zaltarix.data.MemberLocation;
import com.zaltarix.rxbus.RxBus;
import com.zaltarix.rxbus.event.MemberLocationEvent;
import com.zaltarix.rxbus.event.TeamEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.attachment.LocationAttachment;

import altitude.config.AppConfig;
import app.util3.GeoUtils;
import app.util3.TagLogger;
import audio.AudioController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class ParseNimMsgImp implements IParseMsg {
    private static final String TAG = "ParseNimMsgImp";
    /**
     * Created lazily on the first location message and set back to null by release(), so
     * getMemberLocations() can return null.
     */
    private ConcurrentHashMap<String, MemberLocation> mMemberLocations;
    private static final int UPDATE_LOCATION_DELAY = 5000;
    private boolean isSendStartNotify;
    /**
     * Cleared by the first sendNotify() call, after which plain text messages never raise a start
     * notification again.
     */
    private boolean isFirstEnter = true;
    private TagLogger log = new TagLogger("ParseNimMsgImp");
    private long lastUpdateTime;

    private void handlerLocationMsg(ChatRoomMessage message) {
        // Throttle: with lastUpdateTime at 9000 and a message at 12000, the gap is 3000 < 5000 and
        // the message is dropped without being stored.
        if (System.currentTimeMillis() - lastUpdateTime < UPDATE_LOCATION_DELAY) {
            return;
        }
        log.verbose("handlerLocationMsg ===");
        String fromAccount = message.getFromAccount();
        if (message.getAttachment() instanceof LocationAttachment) {
            LocationAttachment locationAttachment = (LocationAttachment) message.getAttachment();
            String address = locationAttachment.getAddress();
            double latitude = locationAttachment.getLatitude();
            double longitude = locationAttachment.getLongitude();
            int locationType = 0;
            Map<String, Object> remoteExtension = message.getRemoteExtension();
            if (remoteExtension != null && remoteExtension.containsKey("CoordType")) {
                // The extension value must be an Integer here; any other boxed type makes the cast
                // throw.
                locationType = (int) remoteExtension.get("CoordType");
            } else {
                log.verbose("fromAccount: remoteExtension=locationType=" + locationType);
            }

            log.errorIfDebug("fromAccount:" + fromAccount + "--address:" + address + "--latitude:" + latitude + "--longitude:" + longitude
                    + "-locationType +=" + locationType);
            log.verbose("fromAccount: remoteExtension=locationType=" + locationType);
            if (locationType == 0) {
                // wgs84
                if (!AppConfig.debugMode || !GeoUtils.isOutOfChina(latitude, longitude)) {
                    Gps gps = GeoUtils.wgsToGcj(latitude, longitude);
                    latitude = gps.getWgLat();
                    longitude = gps.getWgLon();
                    // The converted values are copied into the locals before recycle(), because
                    // the Gps object is released after this.
                    gps.recycle();
                }
            } else {
                // Any non-zero type is taken as GCJ-02 and only converted back to WGS84 in debug
                // mode.
                if (AppConfig.debugMode) {
                    Gps gps = GeoUtils.gcjToWgs(latitude, longitude);
                    latitude = gps.getWgLat();
                    longitude = gps.getWgLon();
                    gps.recycle();
                }
            }

            if (mMemberLocations == null) {
                mMemberLocations = new ConcurrentHashMap<>();
            }

            // An existing entry is updated in place, so each account keeps one MemberLocation
            // object.
            MemberLocation memLocation = mMemberLocations.get(fromAccount);
            if (memLocation != null) {
                memLocation.lat = latitude;
                memLocation.lon = longitude;
            } else {
                memLocation = new MemberLocation();
                memLocation.lat = latitude;
                memLocation.lon = longitude;
                memLocation.account = fromAccount;
                mMemberLocations.put(fromAccount, memLocation);
            }
        }

        // Posted whenever any location is stored, even if this message had no LocationAttachment.
        if (mMemberLocations != null && mMemberLocations.size() > 0) {
            MemberLocationEvent event = new MemberLocationEvent();
            event.code = 100;
            RxBus.get().postObj(event);
        }
        // Set even for messages without a location attachment, so those also restart the 5 second
        // window.
        lastUpdateTime = System.currentTimeMillis();
    }

    private void handlerTextMsg(ChatRoomMessage message) {
        String account = message.getFromAccount();
        String fromNick = message.getFromNick();
        String content = message.getContent();
        log.verbose("receive chat room message " + account + "; fromNick ==" + fromNick);
        // A null content would throw here, since switching on a null String raises
        // NullPointerException.
        switch (content) {
            case "KMesssageBeginIdentifer":
                log.verbose("receive chat room message " + account + "==START_FLAG");
                // The start marker only sets the flag and sends no event.
                isSendStartNotify = true;
                break;
            case "KMessageEndIdentifer":
                log.infoIfDebug("receive chat room message " + account + "==END_FLAG");
                isSendStartNotify = false;
                // The end marker queues the sender's key and sends a stop notification, and it
                // also clears the flag.
                AudioController.getInstance().queueKey(account);
                sendNotify(false, account);
                break;
            default:
                // Only a plain message that comes before any notification, and while isFirstEnter
                // is still true, sends a start notification. The content is then played in every
                // case.
                if (!isSendStartNotify && isFirstEnter) {
                    isSendStartNotify = true;
                    sendNotify(true, account);
                }
                AudioController.getInstance().playVoice(content, account);
                break;
        }
    }

    private void sendNotify(boolean hasContent, String userAccount) {
        isFirstEnter = false;
        // A start event is suppressed while voice is active, but a stop event still goes ahead.
        if (AudioController.getInstance().isVoiceActive() && hasContent) {
            return;
        }
        if (AudioController.getInstance().isPlaybackMode()) {
            log.errorIfDebug("当前用户正在录音 不做处理===========");
            return;
        }
        TeamEvent teamEvent = new TeamEvent();
        teamEvent.userAccount = userAccount;
        if (hasContent) {
            teamEvent.code = 5;
        } else {
            // If audio is still playing and not paused, the event is posted without its code being
            // set here.
            if (AudioController.getInstance().isPaused() || !AudioController.getInstance().isPlaying()) {
                log.errorIfDebug("stop ==========");
                teamEvent.code = 6;
            }
        }
        RxBus.get().postObj(teamEvent);
    }

    ConcurrentHashMap<String, MemberLocation> getMemberLocations() {
        return mMemberLocations;
    }

    @Override
    public void parseLocationMsg(ChatRoomMessage message) {
        handlerLocationMsg(message);
    }

    @Override
    public void parseTextMsg(ChatRoomMessage message) {
        handlerTextMsg(message);
    }

    void release() {
        if (mMemberLocations != null) {
            mMemberLocations.clear();
            mMemberLocations = null;
        }
    }
}
