/*
 * Plays a main sound mixed with its effects from a foreground service, with an optional sleep
 * timer. onStartCommand takes the sound id from the intent extra or from the stored preference,
 * posts a notification, and then either resumes a paused mixer or builds a new SoundMixer from a
 * map of keys to raw resource ids. The state field records whether the service is idle, playing or
 * paused, and it guards against restarting while a sound plays. startTimer loads the stop-seconds
 * preference before starting the timer, and checkStopTime uses that value. The timer and the
 * callback are static fields, so every instance shares them.
 */
package net.syvovel.relaxsounds;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syvovel.meditationsounds.R;
import net.syvovel.relaxsounds.util.PreferenceStore;
import net.syvovel.relaxsounds.util.SoundMixer;
import net.syvovel.relaxsounds.data.ISoundData;
import net.syvovel.relaxsounds.data.ISoundEffect;

/**
 * Sound Mixing Service
 */
public class SoundService extends Service {

    /**
     * Map key for the main sound's raw resource. Effects are keyed by their pref keys, so an
     * effect whose key equals this one would replace the main entry.
     */
    private static String mainStreamKey = "main_stream_key";

    private final IBinder binder = new ServiceBinder(this);

    static ServiceCallback callback;

    private ISoundData currentSound;


    private SoundMixer soundMixer;

    static CountDownTimer timer;

    private MediaPlayer mediaPlayer;

    public int state = 0; //0=idle, 1=playing, 2=paused;

    private int notificationId = 8643548;

    private int stopAtSeconds;
    /**
     * Ensures the stop-time check fires only once; loadStopTime resets it to false.
     */
    private boolean fadeStarted = false;

    private boolean hasStopTime = false;

    /**
     * The reference is cleared right after the fade is requested, so later calls see no mixer and
     * build a new one.
     */
    private void fadeOutMixer(long fadeTime){
        if(soundMixer != null){
            soundMixer.fadeOut(fadeTime);
            soundMixer = null;
        }
    }

    /**
     * Effect volumes are applied under the same pref keys that buildSoundMap uses, which makes
     * each effect start at its stored volume.
     */
    private void startMixer(ISoundData soundData){
        if( soundMixer != null){
            quickFadeOut();
        }

        Map soundMap = buildSoundMap(soundData);

        soundMixer = new SoundMixer(soundMap, this);
        final List<ISoundEffect> effects = soundData.getEffects();
        for(ISoundEffect effect:effects){
            soundMixer.setVolume(effect.getPrefKey(), effect.getVolume());
        }
    }

    /**
     * A sound with two effects gives three entries. If two effects share a pref key, only the
     * later one keeps its entry.
     */
    private Map buildSoundMap(ISoundData sound){
        Map<String,Integer> map = new HashMap<String, Integer>();

        map.put(mainStreamKey, sound.getRawId());

        final List<ISoundEffect> effects = sound.getEffects();

        for(ISoundEffect effect:effects){
            map.put(effect.getPrefKey(), effect.getRawResId());
        }

        return map;
    }

    private void stopPlayback(long timeToFade){
        fadeOutMixer(timeToFade);
        state = 0;
        stopForeground(true);
        stopSelf();
    }

    /**
     * timeleft is in milliseconds and the division truncates. With stopAtSeconds 30, a timeleft of
     * 30999 gives 30, so the check fires. fadeStarted is set even when no sound is playing, so in
     * that case the gong is skipped for the rest of that timer run.
     */
    final void checkStopTime(long timeleft){
        if(hasStopTime && !fadeStarted){
            if(stopAtSeconds >= (timeleft / 1000)){
                fadeStarted = true;

                if( state == 1){
                    playGong();
                }
            }
        }
    }

    private void quickFadeOut(){
        fadeOutMixer(500);
    }

    private void playGong(){
        // The previous player is released first, so only one gong player exists at a time.
        releaseMediaPlayer();

        mediaPlayer = MediaPlayer.create( this, R.raw.gong_bell);
        mediaPlayer.setOnCompletionListener(new GongCompletionListener(this));
        mediaPlayer.start();
    }

    final void releaseMediaPlayer(){
        if(mediaPlayer != null){
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    //public methods
    public ISoundData getCurrentSound(){
        return currentSound;
    }

    /**
     * For example, 15 minutes gives 900000 ms with a tick every 1000 ms. min must stay below
     * 35792, or the int product overflows. cancelTimer runs first, so only one timer exists at a
     * time.
     */
    public void startTimer(int min, ServiceCallback serviceCallback){
        cancelTimer();
        loadStopTime();
        SoundService.callback = serviceCallback;
        timer = new SleepTimer(SoundService.this, min * 60 * 1000, 1000);

        timer.start();
    }

    public void setEffectVolume(String sfxPrefKey, int volume){
        if( soundMixer != null){
            soundMixer.setVolume(sfxPrefKey, volume);
        }
    }

    public void setCallback(ServiceCallback serviceCallback){
        callback = serviceCallback;
    }

    /**
     * Sets state 2 and keeps the mixer, so a later start for the same sound resumes it instead of
     * rebuilding it.
     */
    public void stopSound(){
        state = 2;
        if(soundMixer != null){
            soundMixer.pause();
        }
        stopForeground(true);
        stopSelf();
    }

    public void fadeOutAndStop(){
        stopPlayback(500);
    }

    public void cancelTimer(){
        if(timer != null){
            timer.cancel();
        }
        // Clearing the field makes isTimerRunning return false.
        timer = null;
    }

    public boolean isTimerRunning(){
        return timer != null;
    }

    /**
     * Timer Methods
     */


    public void loadStopTime(){
        // A stored value of -1 means no stop time. The cast expects an Integer to be stored under
        // this key.
        stopAtSeconds = (Integer) PreferenceStore.get(PreferenceStore.KEY_STOP_SECONDS);

        if(stopAtSeconds != -1){
            hasStopTime = true;
            fadeStarted = false;
        }else{
            hasStopTime = false;
        }
    }



    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public void onDestroy() {
        quickFadeOut();
        state = 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // When a sound is already playing, a start request changes nothing except returning the
        // sticky flag.
        if( state != 1 ) {
            int soundId = 0;

            // An explicit id is saved, so a sticky restart with a null intent plays the same
            // sound. If extras exist without the key, getInt yields 0.
            if(intent != null && intent.getExtras() != null){
                soundId = intent.getExtras().getInt("sound_raw_id");
                PreferenceStore.put(PreferenceStore.KEY_SOUND_ID, soundId);
            }else{
                soundId = (Integer) PreferenceStore.get(PreferenceStore.KEY_SOUND_ID );
            }

            final SoundDataSource dataSource = SoundDataSource.getInstance(this);
            // The previous sound is kept so the code can decide below whether to resume it.
            final ISoundData pausedSound = currentSound;
            currentSound = dataSource.getSound(soundId);

            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setColor(getResources().getColor(R.color.notif_icon_background));
            notificationBuilder.setSmallIcon(R.drawable.ic_notif_playing);
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setContentText(getString(R.string.notification_playing) + " " + getString(R.string.app_name));

            final Intent notifIntent = new Intent(this, SoundActivity.class);
            notifIntent.putExtra("sound_raw_id", currentSound.getRawId());
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent, so the extra always carries
            // the current sound.
            final PendingIntent pendingNotifIntent = PendingIntent.getActivity(this, 0, notifIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            notificationBuilder.setContentIntent(pendingNotifIntent);

            final Notification notification = notificationBuilder.build();

            startForeground(notificationId, notification);

            // A paused mixer is resumed only for the sound it holds; another sound gets a new one.
            if (state == 2 && pausedSound != null && pausedSound.getRawId() == currentSound.getRawId()) {
                if (soundMixer != null) {
                    soundMixer.play();
                } else {
                    // The paused state can exist without a mixer when stopSound ran while no mixer
                    // was present, so a mixer is built here.
                    startMixer(currentSound);
                    soundMixer.play();
                }
            } else {
                startMixer(currentSound);
                soundMixer.play();

            }

            state = 1;
        }

        // START_STICKY asks the system to restart the service after it is killed, and the restart
        // delivers a null intent.
        return Service.START_STICKY;
    }
}
