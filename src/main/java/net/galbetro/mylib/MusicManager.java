/*
 * Keeps tCount MediaPlayer slots for background music and tCount SoundPool slots for sound
 * effects, plus ten global effect slots, all addressed by slot index. The setBGM and setSE forms
 * without an index fill the first free slot and return its index, or -1 when every slot is full or
 * loading fails. The indexed forms release whatever is in that slot and replace it. fON blocks new
 * playback from playBGM, playSE and playGlobalSE, and vol_master scales music volumes. end
 * releases the music and effect slots but not the global ones. Loads from files build their path
 * from dirname, so dirname must be set before them.
 */
package net.galbetro.mylib;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import java.io.File;

//---------------------------------------------------------------------------
// 音楽再生を管理するクラス
//---------------------------------------------------------------------------

public class MusicManager {
	/**
	 * Slot count for both the music table and the effect table.
	 */
	private int tCount;
	private Track trackList[];
	private waveTrack2 atrackList[];
	private Context app;
	private int vol_master;
	public boolean fON;
	public String dirname;

	/**
	 * Always ten slots, whatever tCount is, and end does not release them.
	 */
	private waveTrack2 globalTrack[] = new waveTrack2[10];
	
	public MusicManager(Context con, int num_track) {
		app = con;
		vol_master = 100;
		fON = true;
		tCount = num_track;
		trackList = new Track[tCount];
		for (int i = 0; i < tCount; i++)
			trackList[i] = null;
		atrackList = new waveTrack2[tCount];
		for (int i = 0; i < tCount; i++)
			atrackList[i] = null;
	}

	public void end() {
		int i;
		for (i = 0; i < tCount; i++) {
			if (trackList[i] != null) {
				try {
					// If stop or release throws, the exception is swallowed and the slot keeps its
					// reference.
					trackList[i].player.stop();
					trackList[i].player.release();
					trackList[i] = null;
				} catch (Exception e) {
				}
			}
			if (atrackList[i] != null) {
				try {
					atrackList[i].stop();
					atrackList[i].release();
					atrackList[i] = null;

				} catch (Exception e) {
				}
			}
		}
	}

	public void removeAllPhrase() {
		end();
	}

	public int isSetBGM(int id) {
		// Returns id only when it is in range and that music slot is empty; otherwise it returns
		// -1.
		if(id < 0 || id >= tCount) return -1;
		if (trackList[id] != null) return -1;
		return id;
	}
	
	// 汎用BGM用
	public int setBGM(int resID) {
		int i = 0;
		// Finds the first empty slot; for example, with slots 0 and 1 taken and tCount 4, the
		// track goes into slot 2.
		while (i < tCount && trackList[i] != null)
			i++;
		if (i == tCount)
			return -1;
		trackList[i] = new Track(resID);
		// player stays null when MediaPlayer.create returns null or the Track constructor catches
		// an exception, so the slot is freed and -1 is returned.
		if (trackList[i].player == null) {
			trackList[i] = null;
			return -1;
		}
		return i;
	}
	// 外部ファイル用
	public int setBGM(String path) {
		int i = 0;
		while (i < tCount && trackList[i] != null)
			i++;
		if (i == tCount)
			return -1;
		trackList[i] = new Track(path);
		if (trackList[i].player == null) {
			trackList[i] = null;
			return -1;
		}
		return i;
	}	
	
	public void setBGM(int resID, int trackID) {
		// trackID is not range-checked here, so an index out of range throws.
		if (trackList[trackID] != null) {
			try {
				trackList[trackID].player.stop();
				trackList[trackID].player.release();
				trackList[trackID] = null;
				System.gc();
			} catch (Exception e) {
			}
		}
		trackList[trackID] = new Track(resID);
		if (trackList[trackID].player == null) {
			trackList[trackID] = null;
		}
	}
	public void setBGM(String path, int trackID) {
		if (trackList[trackID] != null) {
			try {
				trackList[trackID].player.stop();
				trackList[trackID].player.release();
				trackList[trackID] = null;
				System.gc();
			} catch (Exception e) {
			}
		}
		trackList[trackID] = new Track(path);
		if (trackList[trackID].player == null) {
			trackList[trackID] = null;
		}
	}

	public void playBGM(int ID, boolean loop) {
		if (!fON)
			return;
		if (ID < 0 || ID >= tCount)
			return;
		if (trackList[ID] == null)
			return;
		try {
			// A track that is already playing is left as it is, so loop is not applied to it.
			if (trackList[ID].player.isPlaying()) {
				return;
			}
			// A paused track resumes where it stopped; any other track restarts from the
			// beginning.
			if (trackList[ID].fPause)
				trackList[ID].fPause = false;
			else
				trackList[ID].player.seekTo(0);
			// Only the stored vol is set to the master value; the player's own volume is not
			// changed here.
			trackList[ID].vol = vol_master;
			trackList[ID].player.setLooping(loop);
			trackList[ID].player.start();
			trackList[ID].fPause = false;
		} catch (Exception e) {
		}
	}

	public void stopBGM(int ID, boolean fPause) {
		if (ID < 0 || ID >= tCount)
			return;
		if (trackList[ID] == null)
			return;
		try {
			// Both branches pause; fPause decides whether the next playBGM resumes the track or
			// rewinds it.
			if (fPause) {
				trackList[ID].player.pause();
				trackList[ID].fPause = true;
			} else {
				trackList[ID].player.pause();
			}
		} catch (Exception e) {
		}
	}

	public void resumeBGM(int ID) {
		if (ID < 0 || ID >= tCount)
			return;
		if (trackList[ID] == null)
			return;
		try {
			trackList[ID].player.start();
			trackList[ID].fPause = false;
		} catch (Exception e) {
		}
	}

	public void setVolume(int ID, int volume) {
		if (ID < 0 || ID >= tCount)
			return;
		if (volume < 0 || volume > 100)
			return;
		if (trackList[ID] == null)
			return;
		// The volume is scaled by the master volume. For example, 80 with master 50 gives 40. The
		// player takes it as 0 to 1.
		volume *= vol_master;
		volume /= 100;
		trackList[ID].vol = volume;
		trackList[ID].player.setVolume(volume / 100f, volume / 100f);
	}

	public int getVolume(int ID) {
		if (ID < 0 || ID >= tCount)
			return 0;
		if (trackList[ID] == null)
			return 0;
		return trackList[ID].vol;
	}

	public void muteTrack(int ID, boolean fMute) {
		if (ID < 0 || ID >= tCount)
			return;
		if (trackList[ID] == null)
			return;
		// vol keeps the volume set before, already scaled by the master volume.
		if (fMute)
			trackList[ID].player.setVolume(0, 0);
		else
			trackList[ID].player.setVolume(trackList[ID].vol / 100f, trackList[ID].vol / 100f);
	}

	public void releaseAudio(int ID) {
		if (ID < 0 || ID >= tCount)
			return;
		if (trackList[ID] == null)
			return;
		try {
			trackList[ID].player.stop();
			trackList[ID].player.release();
			trackList[ID] = null;
			System.gc();
		} catch (Exception e) {
		}
	}

	public boolean getBGMState(int ID) {
		if (ID < 0 || ID >= tCount)
			return false;
		return trackList[ID].player.isPlaying();
	}

	public boolean getStat() {
		return fON;
	}

	public void setStat(boolean f) {
		fON = f;
	}

	public void stopAll() {
		for (int i = 0; i < tCount; i++) {
			if (trackList[i] != null) {
				try {
					trackList[i].player.stop();
					// A stopped player must be prepared again before the next start.
					trackList[i].player.prepare();
				} catch (Exception e) {
				}
			}
		}
	}

	public void pauseAll() {
		for (int i = 0; i < tCount; i++) {
			// Only tracks that are playing now are marked, so resumeAll restarts just those.
			if (trackList[i] != null && trackList[i].player.isPlaying()) {
				trackList[i].player.pause();
				trackList[i].fPause = true;
			}
		}
	}

	public void resumeAll() {
		for (int i = 0; i < tCount; i++) {
			if (trackList[i] != null && trackList[i].fPause) {
				// fPause stays true here.
				trackList[i].player.start();
			}
		}
	}

	public void setMasterVol(int vol) {
		// vol_master is stored before the range check, so a value out of range still changes later
		// scaling even though no player is updated.
		vol_master = vol;
		if (vol < 0 || vol > 100)
			return;
		for (int i = 0; i < tCount; i++) {
			if (trackList[i] != null) {
				// Every loaded track takes the master value directly, which replaces any per-track
				// volume set by setVolume.
				trackList[i].vol = vol_master;
				trackList[i].player.setVolume(vol / 100f, vol / 100f);
			}
		}
	}

	public int getMasterVol() {
		return vol_master;
	}

	// *************************************************
	// 以下は効果音専用の処理
	// *************************************************
	public int isSetSE(int id) {
		if(id < 0 || id >= tCount) return -1;
		if (atrackList[id] != null) return -1;
		return id;
	}
	
	public int setSE(Context app, int resID) {
		// Finds the first free slot the same way setBGM does, and each effect gets its own
		// SoundPool.
		int i = 0;
		while (i < tCount && atrackList[i] != null)
			i++;
		if (i == tCount)
			return -1;
		atrackList[i] = new waveTrack2(app, resID);
		if (atrackList[i].sp == null) {
			atrackList[i] = null;
			return -1;
		}
		return i;
	}
	public int setSE(String path) {
		int i = 0;
		while (i < tCount && atrackList[i] != null)
			i++;
		if (i == tCount)
			return -1;
		atrackList[i] = new waveTrack2(path);
		if (atrackList[i].sp == null) {
			atrackList[i] = null;
			return -1;
		}
		return i;
	}	
	
	public void setSE(Context app, int resID, int trackID) {
		if (atrackList[trackID] != null) {
			try {
				atrackList[trackID].stop();
				atrackList[trackID].release();
				atrackList[trackID] = null;
				System.gc();
			} catch (Exception e) {
			}
		}
		atrackList[trackID] = new waveTrack2(app, resID);
		if (atrackList[trackID].sp == null) {
			atrackList[trackID] = null;
		}
	}
	public void setSE(String path, int trackID) {
		if (atrackList[trackID] != null) {
			try {
				atrackList[trackID].stop();
				atrackList[trackID].release();
				atrackList[trackID] = null;
				System.gc();
			} catch (Exception e) {
			}
		}
		atrackList[trackID] = new waveTrack2(path);
		if (atrackList[trackID].sp == null) {
			atrackList[trackID] = null;
		}
	}	
	
	public void playSE(int ID, boolean loop) {
		if (!fON)
			return;
		if (ID < 0 || ID >= tCount)
			return;
		if (atrackList[ID] == null)
			return;
		try {
			// The loop argument is not used; play(0) plays the effect once.
			atrackList[ID].play(0);
		} catch (Exception e) {
		}
	}

	public void playSE(int ID) {
		playSE(ID, false);
	}

	public void stopSE(int ID) {
		if (ID < 0 || ID >= tCount)
			return;
		if (atrackList[ID] == null)
			return;
		try {
			atrackList[ID].stop();
		} catch (Exception e) {
		}
	}

	public void releaseSE(int ID) {
		if (ID < 0 || ID >= tCount)
			return;
		if (atrackList[ID] == null)
			return;
		try {
			atrackList[ID].stop();
			atrackList[ID].release();
			atrackList[ID] = null;
			System.gc();
		} catch (Exception e) {
		}
	}

	public int getSEState(int ID) {
		if (ID < 0 || ID >= tCount)
			return -1;
		if (atrackList[ID] == null)
			return -1;
		// Returns 0 when the slot holds an effect and -1 when the index is out of range or the
		// slot is empty; it does not report whether the effect is playing.
		return 0;
	}

	public void setGlobalSE(Context app, int resID, int trackID) {
		if (globalTrack[trackID] != null) {
			try {
				globalTrack[trackID].stop();
				globalTrack[trackID].release();
				globalTrack[trackID] = null;
				System.gc();
			} catch (Exception e) {
			}
		}
		globalTrack[trackID] = new waveTrack2(app, resID);
		if (globalTrack[trackID].sp == null) {
			globalTrack[trackID] = null;
		}
	}
	public void playGlobalSE(int ID) {
		if (!fON)
			return;
		// The bound of 10 matches the size of globalTrack.
		if (ID <0 || ID >= 10 || globalTrack[ID] == null)
			return;
		try {
			globalTrack[ID].play(0);
		} catch (Exception e) {
		}
	}
	
	// ************************************************************
	// 内部クラス
	// ************************************************************

	private class waveTrack2 {
		SoundPool sp;
		int sound_id;
		int stream_id;

		public waveTrack2(Context con, int resID) {
			// With maxStreams 1, each pool plays one stream at a time.
			int maxStreams = 1;
			int streamType = AudioManager.STREAM_MUSIC;
			int srcQuality = 0;
			sp = new SoundPool(maxStreams, streamType, srcQuality);
			// SoundPool.load is asynchronous, so a play straight after it may give no sound until
			// loading finishes.
			sound_id = sp.load(con, resID, 1);
		}
		public waveTrack2(String path) {
			int maxStreams = 1;
			int streamType = AudioManager.STREAM_MUSIC;
			int srcQuality = 0;
			sp = new SoundPool(maxStreams, streamType, srcQuality);
			// dirname is read from the enclosing manager when the track is built.
			sound_id = sp.load(dirname + "/" + path, 1);
		}
		public void play(int loop) {
			float volume = 1;
			// stream_id keeps the latest stream so that stop can end it; the call uses priority 0
			// and rate 1.
			stream_id = sp.play(sound_id, volume, volume, 0, loop, 1);
		}

		public void stop() {
			sp.stop(stream_id);
		}

		public void release() {
			sp.release();
		}
	}

	
	// MediaPlayer用のトラック
	private class Track {
		MediaPlayer player;
		boolean fPause;
		int vol;

		Track(int resID) {
			try {
				player = MediaPlayer.create(app, resID);
			} catch (Exception e) {
			}
			vol = 100;
			fPause = false;
		}
		Track(String filename) {
			app.getFilesDir();
			// The path is dirname, a slash and filename.
			File file = new File(dirname + "/" + filename);

			try {
				player = MediaPlayer.create(app, Uri.fromFile(file));
			} catch (Exception e) {
			}
			vol = 100;
			fPause = false;
		}
	}
}
