/*
 * Wraps the system audio service for media playback code: it registers and unregisters a receiver
 * for media button events, registers one for the audio-becoming-noisy broadcast, and hands out the
 * audio service or fresh players. The audio service is fetched once from the application context
 * when the singleton is built.
 */
package com.evmevex.varsity.android.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.evmevex.varsity.android.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MediaUtils
{
    private final AudioManager _audioManager;
    
    @Inject
    public MediaUtils()
    {
        _audioManager = (AudioManager) MainApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }
    
    public void registerMediaButtonEventReceiver(BroadcastReceiver broadcastReceiver)
    {
        // The component is named from the receiver's class, not the instance, so any receiver of
        // the same class maps to the same registration; unregister builds the identical name to
        // undo it.
        ComponentName componentName = new ComponentName(MainApplication.getAppContext().getPackageName(), broadcastReceiver.getClass().getName());
        _audioManager.registerMediaButtonEventReceiver(componentName);
    }
    
    public void unregisterMediaButtonEventReceiver(BroadcastReceiver broadcastReceiver)
    {
        ComponentName componentName = new ComponentName(MainApplication.getAppContext().getPackageName(), broadcastReceiver.getClass().getName());
        _audioManager.unregisterMediaButtonEventReceiver(componentName);
    }
    
    public void registerAudioBecomingNoisyReceiver(BroadcastReceiver broadcastReceiver)
    {
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        MainApplication.getAppContext().registerReceiver(broadcastReceiver, intentFilter);
    }
    
    public AudioManager getAudioManager()
    {
        return _audioManager;
    }
    
    public MediaPlayer getMediaPlayer()
    {
       return new MediaPlayer();
    }
}
