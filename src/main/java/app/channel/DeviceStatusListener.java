/*
 * Callbacks through which DeviceManager reports helmet connection state, connect errors, battery
 * level, talk channel, fall, loss, focus and call events. DeviceStatusAdapter implements all
 * eleven methods as empty bodies, so a subclass overrides only the ones it needs.
 */
package app.channel;

import com.zaltarix.data.Channel;

public interface DeviceStatusListener {
    void onDisconnected(int deviceType);

    void onConnected(int deviceType);

    /**
     * errorCode is -1 when the broadcast carried no code.
     */
    void onConnectError(int errorCode);


    void onFallDown();

    void onFallDownCancel();

    void onLoss();

    void onFocusLost();

    void onHeadsetNotFound();

    /**
     * battery is 0 when the broadcast carried no value, and it is delivered even when no helmet is
     * tracked.
     */
    void onBatteryInfo(int deviceType, int battery);

    void onTalkInfo(String data, Channel channel);

    /**
     * event is 1 for call-down and 2 for call-up.
     */
    void onCallEvent(int event);


    class DeviceStatusAdapter implements DeviceStatusListener {

        @Override
        public void onDisconnected(int deviceType) {

        }

        @Override
        public void onConnected(int deviceType) {

        }

        @Override
        public void onConnectError(int errorCode) {

        }



        @Override
        public void onFallDown() {

        }

        @Override
        public void onFallDownCancel() {

        }


        @Override
        public void onBatteryInfo(int deviceType, int battery) {

        }


        @Override
        public void onTalkInfo(String data, Channel channel) {

        }

        @Override
        public void onLoss() {

        }

        @Override
        public void onFocusLost() {

        }

        @Override
        public void onHeadsetNotFound() {

        }

        @Override
        public void onCallEvent(int event) {

        }
    }

}
