package com.zaltarix.business.recorder;

/**
 * Sample rates of the team-talk voice; AudioTrackProxy plays the decoded Speex frames at 8000 Hz.
 */
public enum AudioSampleRate {
    HZ_8000(8000);

    private final int rate;

    AudioSampleRate(int rate) {
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }
}
