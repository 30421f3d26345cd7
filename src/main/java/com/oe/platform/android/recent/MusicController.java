/*
 * Wraps a bound MusicPlay service behind static calls so that UI code can list, play and control
 * local MP3 tracks. loadMusic scans MediaStore as a TaskScheduler task and caches the result in
 * musicList. On first use, playIndex starts and binds the service and parks the requested index in
 * pendingIndex until onServiceConnected replays it. Control calls reach the binder only while
 * service is non-null, and the stored gains are re-sent to it around track changes. Listeners
 * registered by name, or in the color list, receive the state, progress, stop and color events
 * that the notify methods push in.
 */
package com.oe.platform.android.recent;

import java.io.IOException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.MediaStore;

import com.oe.platform.android.main.R;
import com.oe.platform.android.service.MusicPlay;
import com.oe.platform.android.util.AppHelper;
import com.ws.up.frame.CoreData;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//音乐控制器
public class MusicController {
    private static final String TAG = "c";
    /**
     * Left and right gain start at -1 and are kept here even while nothing is bound, so values set
     * before the service connects reach it in onServiceConnected.
     */
    private static int gainLeft = -1;
    private static int gainRight = -1;
    /**
     * Non-null only between onServiceConnected and unbindPlayer. Most control methods do nothing,
     * or return a default, while it is null; playNext, playPrevious and togglePlay instead start
     * playback through playIndex.
     */
    private static MusicPlay.PlayerBinder service = null;
    /**
     * Set as soon as binding is requested, before the binder arrives, and cleared only by
     * unbindPlayer.
     */
    private static boolean bound = false;
    private static List<MusicInfo> musicList = new ArrayList<>();
    private static int pendingIndex = -1;//暂存一个播放请求
    /**
     * Keyed by name, so adding a second listener under the same name replaces the first.
     */
    private static HashMap<String, PlaybackListener> listeners = new HashMap<>();
    private static ArrayList<ColorListener> colorListeners = new ArrayList<>();
    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Holds the class lock while the binder is stored and the queued index is replayed;
            // playIndex itself takes no lock.
            synchronized (MusicController.class) {
                service = (MusicPlay.PlayerBinder) binder;
                // Applies gains recorded while the service was still connecting.
                MusicController.setGains(gainLeft, gainRight);
                // Replays the index queued by playIndex; with service now set, playIndex plays it
                // and resets pendingIndex to -1.
                if (pendingIndex != -1) {
                    try {
                        playIndex(pendingIndex);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public static List<MusicInfo> getMusicList() {
        return musicList;
    }

    public static void playIndex(int index) throws IOException {
        // With no scanned tracks nothing is bound or queued; the user only sees a toast.
        if (getMusicList() == null || getMusicList().isEmpty()) {
            AppHelper.showToastRes(R.string.no_music, false);
        } else {
            // bound turns true as soon as binding starts, so a second call during binding only
            // queues its index until the service connects.
            if (!bound) {
                pendingIndex = index;
                bindPlayer();
            } else if (service == null) {
                pendingIndex = index;
            } else {
                service.playTrack(index);
                service.setDevice(gainLeft, gainRight);
                pendingIndex = -1;
            }
        }
    }

    public static void setGains(int gainLeft, int gainRight) {
        MusicController.gainLeft = gainLeft;
        MusicController.gainRight = gainRight;
        if (service != null) {
            service.setDevice(gainLeft, gainRight);
        }
    }

    /**
     * A non-empty cache goes straight to the callback on the caller's thread. An empty cache,
     * including one left by a scan that found no MP3 files, starts a new scan whose callback runs
     * wherever TaskScheduler executes the task.
     */
    public static void loadMusic(MusicListCallback callback) {
        if (!musicList.isEmpty()) {
            callback.onFinished(musicList);
        } else {
            TaskScheduler.getInstance().execute(() -> queryMusic(callback));
        }
    }

    public static void removeColorListener(ColorListener color) {
        colorListeners.remove(color);
    }

    /**
     * Calls each color listener directly on the caller's thread, unlike notifyListenersState,
     * which posts to the main thread.
     */
    public static void notifyColor(Util.UIColor color) {
        if (!colorListeners.isEmpty()) {
            for (ColorListener listener : colorListeners) {
                listener.onPerform(color);
            }
        }
    }

    public static void removeListener(String name) {
        listeners.remove(name);
    }

    public static void addListener(String name, PlaybackListener listener) {
        listeners.put(name, listener);
    }

    /**
     * Skips a name that was removed between taking the key snapshot and this posted call running
     * (a page left while the music plays).
     */
    private static void notifyListener(String name, boolean isPlaying) {
        PlaybackListener listener = listeners.get(name);
        if (listener != null) listener.onPlayingChanged(isPlaying);
    }

    /**
     * Loops over a copy of the keys and posts one call per listener, so the loop never walks the
     * live map.
     */
    public static void notifyListenersState(boolean isPlaying) {
        ArrayList<String> keys = new ArrayList<>(listeners.keySet());
        for (String key : keys) {
            AppHelper.postToMainThread(() -> notifyListener(key, isPlaying));
        }
    }

    public static int getProgress() {
        return service != null ? service.getTrackIndex() : 0;
    }

    public static void seek(int position) {
        if (service != null) {
            service.seekTo(position);
        }
    }

    /**
     * Runs synchronously on the caller's thread and looks each listener up by its name from the
     * snapshot.
     */
    public static void notifyProgress(int index, int position) {
        ArrayList<String> keys = new ArrayList<>(listeners.keySet());
        for (String key : keys) {
            listeners.get(key).onProgress(index, position);
        }
    }

    //查询手机上的mp3音乐列表
    private static void queryMusic(MusicListCallback callback) {
        Cursor cursor = null;
        try {
            // Asks for every external audio row with all columns; the loop keeps only rows whose
            // display name ends in the lowercase suffix .mp3, because endsWith is case-sensitive.
            cursor = AppHelper.getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                List<MusicInfo> musicList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // A null display name would throw here, and the catch below then reports an
                    // empty list.
                    String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                    if (displayName.endsWith(".mp3")) {
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                        String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                        String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                        String mineType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        // Duration is read as an int and widened to long.
                        long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                        MusicInfo musicInfo = new MusicInfo(id, title, album, artist, displayName, mineType, path, size, duration);
                        musicList.add(musicInfo);
                    }
                }
                // The callback gets the new list before it becomes the cache. An empty result is
                // cached too, so the next loadMusic scans again.
                callback.onFinished(musicList);
                MusicController.musicList = musicList;//saved
            }
        } catch (Exception e) {
            // On any failure the error is logged and the callback still gets an empty list, while
            // the previous cache stays in place.
            CoreData.openErrorLog(e);
            callback.onFinished(new ArrayList<>());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void addColorListener(ColorListener color) {
        colorListeners.add(color);
    }

    public static void stopMusic() {
        // bindPlayer also started the service, so unbinding alone would leave it running;
        // stopService ends it.
        unbindPlayer();
        Intent musicIntent = new Intent(AppHelper.getContext(), MusicPlay.class);
        AppHelper.getContext().stopService(musicIntent);
    }

    public static void setRepeatMode(int index) {
        if (service != null) {
            service.setPlayMode(index);
        }
    }

    /**
     * With no service yet, this starts the second track (index 1) through playIndex, which binds
     * first.
     */
    public static void playNext() {
        if (service != null) {
            service.setDevice(gainLeft, gainRight);
            service.playNext();
        } else {
            try {
                playIndex(1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void playPrevious() {
        if (service != null) {
            service.setDevice(gainLeft, gainRight);
            service.playPrevious();
        } else {
            try {
                // With no service yet, this starts the last track. For an empty list it passes -1,
                // but playIndex shows the no-music toast before it uses the index.
                playIndex(musicList.size() - 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isIdle() {
        return service == null || service.isLightOn();
    }

    public static void resume() {
        if (service != null) {
            service.resumePlayback();
        }
    }

    public static void pause() {
        if (service != null) {
            service.pausePlayback();
        }
    }

    public static int getGainLeft() {
        return gainLeft;
    }

    public static void notifyRefresh() {
        ArrayList<String> keys = new ArrayList<>(listeners.keySet());
        for (String key : keys) {
            listeners.get(key).onStop();
        }
    }

    /**
     * When bound, it flips between pause and resume based on the service's own isPlaying; when not
     * bound, it starts track 0, which binds the service.
     */
    public static void togglePlay() throws IOException {
        if (service != null) {
            service.setDevice(gainLeft, gainRight);
            if (service.isPlaying()) {
                service.pausePlayback();
            } else {
                service.resumePlayback();
            }
        } else {
            playIndex(0);
        }
    }

    public static int getPlayMode() {
        // Returns 1 while no service is bound.
        return service != null ? service.getPlayMode() : 1;
    }

    public static int getDuration() {
        return service != null ? service.getCurrentPosition() : 0;
    }

    public static boolean isPlaying() {
        return service != null && service.isPlaying();
    }

    private static void bindPlayer() {
        bound = true;
        Intent playIntent = new Intent(AppHelper.getContext(), MusicPlay.class);
        // Starting the service as well as binding keeps it alive apart from the binding;
        // BIND_AUTO_CREATE creates it if needed.
        AppHelper.getContext().startService(playIntent);
        AppHelper.getContext().bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private static void unbindPlayer() {
        // Clearing service sends control methods back to their unbound defaults and makes the next
        // playIndex bind again.
        if (bound) {
            AppHelper.getContext().unbindService(serviceConnection);
            bound = false;
            service = null;
        }
    }

    public interface ColorListener {
        void onPerform(Util.UIColor color);
    }

    public interface PlaybackListener {
        void onStop();

        void onProgress(int index, int position);

        void onPlayingChanged(boolean isPlaying);
    }

    /**
     * Plain holder for one MediaStore audio row; its fields are public and mutable.
     */
    public static class MusicInfo {
        public String album;
        public int id;
        public String title;
        public String artist;
        public String displayName;
        public String mimeType;
        public String path;
        public long size;
        public long duration;

        /**
         * The data argument is stored as path; queryMusic passes the MediaStore DATA column here.
         */
        public MusicInfo(int id, String title, String album, String artist, String displayName, String mimeType, String data,
                         long size, long duration) {
            this.album = album;
            this.artist = artist;
            this.duration = duration;
            this.id = id;
            this.displayName = displayName;
            this.path = data;
            this.size = size;
            this.title = title;
            this.mimeType = mimeType;
        }

        @Override
        public String toString() {
            // The trailing newline puts each track on its own line when a list is printed.
            return "Music{" +
                    "album='" + album + '\'' +
                    ", id=" + id +
                    ", title='" + title + '\'' +
                    ", artist='" + artist + '\'' +
                    ", name='" + displayName + '\'' +
                    ", type='" + mimeType + '\'' +
                    ", path='" + path + '\'' +
                    ", size=" + size +
                    ", duration=" + duration +
                    "}\n";
        }
    }

    /**
     * Receives the scanned list, an empty list after a failed scan, or the cached list.
     */
    public interface MusicListCallback {
        void onFinished(List<MusicInfo> list);
    }
}
