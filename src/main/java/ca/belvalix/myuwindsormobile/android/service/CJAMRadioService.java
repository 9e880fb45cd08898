package ca.belvalix.myuwindsormobile.android.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import ca.belvalix.myuwindsormobile.android.R;
import ca.belvalix.myuwindsormobile.android.activity.MainActivity;

import java.io.IOException;

/**
 * Bound service that streams the station. The player is created on first startPlayback and
 * released again by stopPlayback or onDestroy.
 */
public class CJAMRadioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	/** The mediaplayer class that handles media playback */
	MediaPlayer mMediaPlayer;

	/** The streaming url for CJAM radio */
	String streamURL;

	/** Id of the foreground notification shown while playing */
	private final int PLAYING_NOTIFICATION = 1111111;

	/** Binder that will be returned when binding to the service */
	private final android.os.Binder mBinder = new CJAMRadioServiceBinder();

	/** Initialization */
	@Override
	public void onCreate() {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service after it is killed; starting the service does
		// not start playback by itself.
		return START_STICKY;
	}

	/** public implementation for onBind() */
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** Start playing once the mediaplayer is prepared */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Also called directly by startPlayback when a player already exists.
		Toast.makeText(this, "CJAM playback started", Toast.LENGTH_LONG).show();
		mMediaPlayer.start();

		// Stay foregrounded
		showNotification();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(this, "Error connecting to CJAM stream.", Toast.LENGTH_LONG).show();
		stopPlayback();
		return false;
	}

	private void showNotification() {

		CharSequence text = "Now playing: CJAM 99.1FM";

		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.status_icon, text,
				System.currentTimeMillis());

		notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, getText(R.string.app_name));
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);

		// Stays in the foreground until stopPlayback calls stopForeground(true).
		startForeground(PLAYING_NOTIFICATION, notification);
	}

	@Override
	public void onDestroy() {

		// Stopped only while playing, but released in any state before the reference is dropped.
		if (isPlaying()) {
			mMediaPlayer.stop();
		}
		super.onDestroy();

		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

	}

	/**
	 * Logs a warning and does nothing if already playing. Otherwise it builds and prepares a new
	 * player, with playback starting in onPrepared. An existing player may still be preparing;
	 * start() then throws IllegalStateException, which is logged.
	 */
	public void startPlayback() {

		if (isPlaying()) {
			Log.w("CJAMRadioService",
					"startPlayback called when media player is already playing");
		} else {

			Toast.makeText(this, "Buffering...", Toast.LENGTH_LONG).show();

			if (mMediaPlayer == null)
				initMediaPlayer();
			else {
				try {
					onPrepared(mMediaPlayer);
				} catch (IllegalStateException e) {
					Log.e("CJAMRadioService",
							"Illegal state exception thrown when attempting to start media player.");
				}
			}
		}
	}

	public void stopPlayback() {
		if (mMediaPlayer != null) {

			// A player still preparing, or failed, refuses stop(); release() takes any state.
			if (isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			// A released player cannot be reused, so the next startPlayback builds a new one.
			mMediaPlayer = null;

			stopForeground(true);
		}
	}

	private void initMediaPlayer() {
		streamURL = getText(R.string.cjam_stream_hi).toString();

		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDataSource(streamURL);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnErrorListener(this);
			// Returns immediately and onPrepared starts playback once buffered. If an earlier call
			// throws, stopPlayback releases the player, so the next startPlayback builds a new one.
			mMediaPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			Log.e("CJAMRadioService",
					"Illegal argument exception when instantiating media player.");
			Log.e("CJAMRadioService", e.getMessage());
			stopPlayback();
		} catch (IllegalStateException e) {
			Log.e("CJAMRadioService",
					"Illegal state exception when instantiating media player.");
			Log.e("CJAMRadioService", e.getMessage());
			stopPlayback();
		} catch (IOException e) {
			Log.e("CJAMRadioService", "IOException exception when instantiating media player.");
			Log.e("CJAMRadioService", e.getMessage());
			stopPlayback();
		}

	}

	/**
	 * Returns the playback status of the media player
	 * 
	 * @return <code>true</code> if the service is currently playing audio, <code>false</code>
	 *         otherwise.
	 */
	public boolean isPlaying() {
		// With no player this reports false.
		return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
	}

	/**
	 * Binder class for the service - provides access to public data and methods
	 */
	public class CJAMRadioServiceBinder extends android.os.Binder {
		public CJAMRadioService getService() {
			return CJAMRadioService.this;
		}
	}

}
