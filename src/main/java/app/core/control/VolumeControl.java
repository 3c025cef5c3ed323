package app.core.control;

import android.content.Context;
import android.media.AudioManager;

/**
 * Stream volumes and ringer modes (ring, vibrate, silent) through AudioManager.
 */
public class VolumeControl {
    private final AudioManager audioManager;

    VolumeControl(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getMaxVolume(int stream) {
        return audioManager.getStreamMaxVolume(stream);
    }

    public int getVolume(int stream) {
        return audioManager.getStreamVolume(stream);
    }

    public void setVolume(int stream, int volume) {
        audioManager.setStreamVolume(stream, volume, 0);
    }

    public int getRingerMode() {
        return audioManager.getRingerMode();
    }

    /** Silent, or back to ringing. */
    public void toggleMute() {
        switchRinger(AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL);
    }

    /** Ringing, or vibrate only. */
    public void toggleRing() {
        switchRinger(AudioManager.RINGER_MODE_NORMAL, AudioManager.RINGER_MODE_VIBRATE);
    }

    /** Vibrate only, or back to ringing. */
    public void toggleVibrate() {
        switchRinger(AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_NORMAL);
    }

    /** Silent, or vibrate only. */
    public void toggleSilent() {
        switchRinger(AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE);
    }

    /** Ringing with the ringer's vibration switched on, or off again. */
    @SuppressWarnings("deprecation")
    public void toggleRingAndVibrate() {
        boolean vibrating = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                && audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ON;
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
                vibrating ? AudioManager.VIBRATE_SETTING_OFF : AudioManager.VIBRATE_SETTING_ON);
    }

    // Sets the mode, or the other one when the mode is already on.
    private void switchRinger(int mode, int otherMode) {
        audioManager.setRingerMode(audioManager.getRingerMode() == mode ? otherMode : mode);
    }
}
