/*
 * Shows the device's music library in a list with a compact bottom bar and an expandable bottom
 * dialog, and drives playback through the static MusicController while AudioAnalyzer records sound
 * for the device given by the shortId and devType arguments. createContentView asks for storage
 * and microphone access, fills the list once access is granted, registers a PlaybackListener under
 * barTag and starts a one-second Handler loop that moves the circular progress bar. onStart and
 * onStop attach and detach playerListener on the shared analyzer, whose start, stop and colour
 * callbacks refresh the record tip and the wave colour. The dialog is built once and reused; each
 * show registers a second listener under shortId + "dialog" and starts its own one-second loop,
 * and each dismiss undoes both. onDestroyViewHook stops the bar loop, removes both MusicController
 * registrations and disposes every stored permission subscription.
 */
package com.oe.platform.android.fragment;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.main.R;
import com.oe.platform.android.recent.AppSettings;
import com.oe.platform.android.recent.MusicController;
import com.oe.platform.android.recent.MusicController.ColorListener;
import com.oe.platform.android.recent.MusicController.MusicInfo;
import com.oe.platform.android.recent.MusicController.PlaybackListener;
import com.oe.platform.android.service.AudioAnalyzer;
import com.oe.platform.android.service.AudioAnalyzer.AnalysisListener;
import com.oe.platform.android.service.MusicPlay;
import com.oe.platform.android.util.AppHelper;
import com.oe.platform.android.util.ThemeUtils;
import com.oe.platform.android.widget.CircleProgressBar;
import com.oe.platform.android.widget.MusicWave;
import com.oe.platform.android.widget.TImageView;
import com.oe.platform.android.widget.TintImageView;
import com.oe.platform.android.widget.replace.LinearLayoutManager;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ws.up.ui.config.UiHelper;
import com.dalvetec.utils.TaskScheduler;
import com.dalvetec.utils.Util;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.disposables.Disposable;

public class MusicControlFragment extends BaseFragment {
    /**
     * Created in createContentView and drives the bar's progress loop with message code 0;
     * onDestroyViewHook dereferences it, so that hook assumes the view was created first.
     */
    private Handler handler;
    /**
     * Evaluates to "MusicControlFragmentbar"; the same string is used to add and to remove the
     * bar's PlaybackListener, so the two calls stay paired.
     */
    private final String barTag = MusicControlFragment.class.getSimpleName() + "bar";

    /**
     * Null until createContentView runs, which is why playerListener checks it before forwarding
     * analyzer colours.
     */
    private ColorListener colorListener;

    /**
     * Both stay -1 when no arguments were passed; they go to MusicController.setGains, to
     * musicService.setDevice when recording starts, and shortId also forms the dialog's listener
     * key.
     */
    private int shortId = -1;
    private int devType = -1;

    /**
     * A shared instance, so the listeners collection edited in onStart and onStop belongs to the
     * analyzer rather than to this fragment.
     */
    @NonNull private final AudioAnalyzer musicService = AudioAnalyzer.getInstance();
    /**
     * These three views are assigned in createContentView; refreshPlayerState dereferences all of
     * them, so it must not run before the view exists.
     */
    private        View              recordTipView   = null;
    private        TintImageView     soundIcon       = null;
    private        ImageView         switchIcon      = null;

    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    public void onDestroyViewHook() {
        // The handler reposts itself every second, so without clearing its queue the loop would
        // keep writing to a progress bar whose view is gone.
        handler.removeCallbacksAndMessages(null);
        MusicController.removeColorListener(colorListener);
        MusicController.removeListener(barTag);
        //取消订阅
        for (Disposable disposable : disposables) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        super.onDestroyViewHook();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analyzer callbacks are received only between onStart and onStop, so a state change made
        // while the fragment is hidden is picked up again by refreshPlayerState in onResumeHook.
        musicService.listeners.add(playerListener);
    }

    private Spinner modeSpinner = null;
    /**
     * Gains one entry per permission request made here; all of them are disposed together in
     * onDestroyViewHook.
     */
    private ArrayList<Disposable> disposables = new ArrayList<>();

    @Override
    public void onResumeHook() {
        super.onResumeHook();
        // Re-reads the analyzer's recording state on each resume so the record tip, sound icon and
        // switch dimming match what happened while the fragment was not resumed.
        refreshPlayerState();
    }

    @Override
    public void onStop() {
        musicService.listeners.remove(playerListener);
        super.onStop();
    }

    @Override
    public LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root has to be a LinearLayout because the method returns the inflated view
        // with that cast.
        View view = inflater.inflate(R.layout.lay_music, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv_music_list);
        TImageView systemThumb = view.findViewById(R.id.iv_thumb);
        systemThumb.setTintColor(ThemeUtils.getPrimaryColor());

        TextView tv_music_name = view.findViewById(R.id.tv_music_name);
        TextView tv_artist = view.findViewById(R.id.tv_artist);
        soundIcon = view.findViewById(R.id.iv_sound);
        switchIcon = view.findViewById(R.id.iv_switch);
        final CircleProgressBar cpb_progress = view.findViewById(R.id.cpb_progress);
        final MusicWave musicWave = view.findViewById(R.id.mv_anim);
        RelativeLayout rlBar =  view.findViewById(R.id.rl_bar);
        // The spinner position is stored directly as the light mode, so entry order matters:
        // picking the third label stores 2.
        String[] lightModeArray = new String[]{UiHelper.getString(R.string.music_mode_normal),UiHelper.getString(R.string.music_mode_rock),UiHelper.getString(R.string.music_mode_colorful),
                UiHelper.getString(R.string.music_mode_dreamatic),UiHelper.getString(R.string.music_mode_one_color)};
        modeSpinner = view.findViewById(R.id.visual_mode_spin);
        modeSpinner.setAdapter(AppHelper.createArraySpinnerAdapter(getActivity(), lightModeArray));
        // The saved mode is restored with animation off before the listener is attached, so this
        // restore does not go through the listener's setMode call.
        modeSpinner.setSelection(MusicPlay.LightConfig.getMode(), false);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                MusicPlay.LightConfig.setMode(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        View notSupportTip = view.findViewById(R.id.not_support_music_tip);

        // The generator is called for the icon's tint; the sound icon is marked selected while
        // recording, which picks the theme colour from createColorStateList.
        soundIcon.setTintColorGenerator(() -> createColorStateList());

        recordTipView = view.findViewById(R.id.lay_record_tip); //提示录音的view

        // Colours arriving from the analyzer are handed to the wave through postRunnable in
        // updateWaveColor rather than set from the calling thread.
        colorListener = color -> {  // 刷新界面主体色;
            updateWaveColor(musicWave, color);
        };
        MusicController.addColorListener(colorListener);

        // Gains are only pushed to MusicController when arguments exist; without them the ids stay
        // -1 and setGains is not called.
        if (getArguments() != null) {
            shortId = getArguments().getInt("shortId", -1);
            devType = getArguments().getInt("devType", -1);
            MusicController.setGains(shortId, devType);
        }
        RxPermissions rxPermissions = new RxPermissions(this);

       // RxPermissions' request emits one boolean that is true only when both permissions are
       // granted; a refusal of either shows the storage error dialog instead of the list.
       Disposable subscribe = rxPermissions
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .subscribe(granted -> {
                    loadMusicWhenGranted(recyclerView, systemThumb, tv_music_name, tv_artist, cpb_progress, granted);
                });
        disposables.add(subscribe);

        // The bar refreshes its title, thumbnail, switch icon and list highlight on stop and on
        // progress events; onPlayingChanged only toggles the not-supported tip.
        MusicController.addListener(barTag, new PlaybackListener() {
            @Override
            public void onStop() {
                refreshDisplay();
            }

            @Override
            public void onProgress(int progress, int total) {
                refreshDisplay();
            }

            @Override
            public void onPlayingChanged(final boolean isPlaying) {
                notSupportTip.setVisibility(MusicController.isIdle() ? View.GONE : View.VISIBLE);
            }

            private void refreshDisplay() {
                // The refresh is posted through postRunnable, so the view updates do not run on
                // whatever thread delivers the playback event.
                postRunnable(() -> {
                    updateTrackInfo(systemThumb, tv_music_name, tv_artist, cpb_progress, MusicController.getProgress());
                    switchIcon.setImageResource(MusicController.isPlaying() ? R.drawable.pause_two_line : R.drawable.play_triangle);
                    // The adapter is null until the list has been loaded, so an event that arrives
                    // first only updates the bar.
                    MusicListAdapter adapter = (MusicListAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        // Sets the initial tip and switch state once; later changes come through the listener
        // registered above.
        notSupportTip.setVisibility(MusicController.isIdle() ? View.GONE : View.VISIBLE);

        switchIcon.setImageResource(MusicController.isPlaying() ? R.drawable.pause_two_line : R.drawable.play_triangle);
        switchIcon.setOnClickListener(this::onSwitchClick);

        cpb_progress.setProgressColor(ThemeUtils.getPrimaryColor());
        // Message code 0 sets the circular bar to MusicController.getDuration, which is read
        // against the track length that updateTrackInfo sets as its maximum, then schedules the
        // next tick 1000 ms later.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == 0) {
                    cpb_progress.setProgress(MusicController.getDuration());
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        };
        // Starts the loop; it keeps rescheduling itself until onDestroyViewHook clears the queue.
        handler.sendEmptyMessageDelayed(0, 1000);
        rlBar.setOnClickListener(this::onBarClick);
        // The sound icon toggles recording, asking for RECORD_AUDIO first when it has not been
        // granted yet.
        soundIcon.setOnClickListener(v->requestRecordPermission(rxPermissions,v));
        return (LinearLayout) view;
    }

    /**
     * Entries are matched in order, so enabled and selected gives the theme colour and enabled
     * alone gives 0xa0000000, black at alpha 160 of 255.
     */
    private static ColorStateList createColorStateList() {
        int color = AppSettings.getThemeColor();
        int provide = 0xa0000000;
        return new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_enabled, android.R.attr.state_selected},
                        new int[]{android.R.attr.state_enabled}},
                new int[]{color, provide});
    }
    /**
     * Start and stop of analyzer recording refresh the record tip and icons; colour changes go to
     * colorListener, which repaints the wave.
     */
    private final AnalysisListener playerListener = new AnalysisListener() {
        @Override
        public void onStopped() {
            refreshPlayerState();
        }

        @Override
        public void onColorChanged(@NonNull Util.UIColor color) {
            if (colorListener != null) {
                colorListener.onPerform(color);
            }
        }

        @Override
        public void onStarted() {
            refreshPlayerState();
        }
    };


    /**
     * Caches the four views of one list row so binding does not repeat the lookups.
     */
    protected class MusicViewHolder extends RecyclerView.ViewHolder {
        TextView sequenceView;
        TextView nameView;
        TextView artistView;
        TintImageView playingIcon;

        public MusicViewHolder(View linearLayout) {
            super(linearLayout);
            sequenceView = linearLayout.findViewById(R.id.tv_sequence);
            nameView = linearLayout.findViewById(R.id.tv_music_name);
            artistView = linearLayout.findViewById(R.id.tv_artist);
            playingIcon = linearLayout.findViewById(R.id.iv_playing);
        }
    }

    /**
     * Keeps the list reference it is given and reads it for each bind and for the item count.
     */
    protected class MusicListAdapter extends RecyclerView.Adapter<MusicViewHolder> {
        private List<MusicInfo> musicList;

        public MusicListAdapter(List<MusicInfo> musicList) {
            this.musicList = musicList;
        }

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_music, parent, false);
            return new MusicViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MusicViewHolder viewHolder, final int index) {
            // The row whose index equals MusicController.getProgress is treated as the current
            // track; both branches set the colours because rows are recycled, and without the else
            // a reused row would keep the highlight.
            if (index == MusicController.getProgress()) {
                viewHolder.playingIcon.setVisibility(View.VISIBLE);
                viewHolder.sequenceView.setTextColor(ThemeUtils.getPrimaryColor());
                viewHolder.nameView.setTextColor(ThemeUtils.getPrimaryColor());
                viewHolder.nameView.setFocusable(true);
                viewHolder.nameView.requestFocus();
            } else {
                viewHolder.playingIcon.setVisibility(View.INVISIBLE);
                viewHolder.sequenceView.setTextColor(getResources().getColor(R.color.black));
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.black));
            }

            viewHolder.nameView.setText(musicList.get(index).title);
            viewHolder.artistView.setText(musicList.get(index).artist);
            // Numbers are shown one-based, so index 0 reads "1:".
            viewHolder.sequenceView.setText(String.valueOf(index + 1) + ":");
            // The tapped row is highlighted at once; playback changes only when a different track
            // is tapped, so tapping the current one does not restart it, and failures from
            // playIndex are only printed.
            viewHolder.itemView.setOnClickListener(v -> {
                viewHolder.playingIcon.setVisibility(View.VISIBLE);
                viewHolder.sequenceView.setTextColor(ThemeUtils.getPrimaryColor());
                viewHolder.nameView.setTextColor(ThemeUtils.getPrimaryColor());
                
                if (index != MusicController.getProgress()) {
                    try {
                        MusicController.playIndex(index);
                    } catch (IllegalArgumentException | IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.musicList.size();
        }
    }

    /**
     * With access granted, a non-empty list already held by MusicController is shown directly; a
     * null or empty one triggers loadMusic, whose callback posts the result to the views.
     */
    void loadMusicWhenGranted(RecyclerView recyclerView, TImageView systemThumb, TextView tv_music_name, TextView tv_artist, CircleProgressBar cpb_progress, Boolean granted) {
        if (granted) {
            List<MusicInfo> musicList = MusicController.getMusicList();
            if (musicList == null || musicList.isEmpty()) {
                MusicController.loadMusic(musicList1 -> showMusicWithList(recyclerView, systemThumb, tv_music_name, tv_artist, cpb_progress, musicList1));
            } else {
                setupMusicList(recyclerView, musicList);
                updateTrackInfo(systemThumb, tv_music_name, tv_artist, cpb_progress, MusicController.getProgress());
            }
        } else {
            showErrorDialog(AppHelper.getString2(R.string.need_to_read_storage_for_music));
        }
    }

    /**
     * The loadMusic callback reaches the views only through postRunnable.
     */
    private void showMusicWithList(RecyclerView recyclerView, TImageView systemThumb, TextView tv_music_name, TextView tv_artist, CircleProgressBar cpb_progress, List musicList1) {
        postRunnable(() -> showMusicWhenReady(musicList1, recyclerView, systemThumb, tv_music_name, tv_artist, cpb_progress));
    }

    /**
     * A null result from loading leaves the list and bar unchanged.
     */
    private void showMusicWhenReady(List musicList1, RecyclerView recyclerView, TImageView systemThumb, TextView tv_music_name, TextView tv_artist, CircleProgressBar cpb_progress) {
        if (musicList1 != null) {
            setupMusicList(recyclerView, musicList1);
            updateTrackInfo(systemThumb, tv_music_name, tv_artist, cpb_progress, MusicController.getProgress());
        }
    }

    /**
     * A new adapter is installed for each list that is set, using the project's own
     * LinearLayoutManager.
     */
    private void setupMusicList(RecyclerView recyclerView, List<MusicInfo> musicList) {
        recyclerView.setAdapter(new MusicListAdapter(musicList));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Built on the first bar click and reused afterwards; setupDialog runs only that first time,
     * and later shows go through the OnShowListener set there.
     */
    private Dialog dialog2;

    /**
     * Returns early on a null or empty list because setupDialog indexes into it.
     */
    private void onBarClick(View view) {
        if (MusicController.getMusicList() == null || MusicController.getMusicList().isEmpty()) {
            return;
        }

        if (dialog2 != null) {
            if (dialog2.isShowing()) {
                return;
            } else {
                dialog2.show();
            }
        } else {
            dialog2 = AppHelper.showBottomDialog(getActivity(), R.layout.dialog_music_control, this::setupDialog);
        }
    }

    /**
     * Binds the dialog views to the current track and wires previous, next, play, play mode and
     * seek; the one-second loop and the playback listener run only while the dialog is showing.
     */
    private void setupDialog(Dialog dialog, Window window) {
        TextView tv_name = window.findViewById(R.id.tv_music_name);
        ImageView iv_mode = window.findViewById(R.id.iv_play_mode);
        TextView tv_artist = window.findViewById(R.id.tv_artist);
        ImageView iv_hide = window.findViewById(R.id.iv_hide);
        TImageView thumb = window.findViewById(R.id.iv_thumb);
        thumb.setTintColor(ThemeUtils.getPrimaryColor());
        TextView tv_progress = window.findViewById(R.id.tv_progress);
        SeekBar seekBar = window.findViewById(R.id.seekBar);
        TextView tv_duration = window.findViewById(R.id.tv_duration);
        ImageView iv_pre = window.findViewById(R.id.iv_previous);
        ImageView iv_next = window.findViewById(R.id.iv_next);
        ImageView iv_switch = window.findViewById(R.id.iv_switch);

        // A negative progress index (no current track) is clamped to 0, as in updateTrackInfo.
        MusicInfo curMusic = MusicController.getMusicList().get(Math.max(0, MusicController.getProgress()));
        tv_name.setText(curMusic.title);
        tv_artist.setText(curMusic.artist);

        updatePlayModeIcon(iv_mode);
        iv_mode.setOnClickListener(v -> togglePlayMode(iv_mode, v));

        iv_hide.setOnClickListener(v -> dismissDialog(dialog, v));
        // The background cover load holds the thumbnail only weakly, so it does not keep the view
        // alive.
        WeakReference<TImageView> weakReference = new WeakReference<>(thumb);

        TaskScheduler.getInstance().execute(() -> refreshThumb(curMusic, weakReference));

        // Formats a millisecond count as minutes and seconds of a time of day in the default zone;
        // 83000 gives "01:23" where the zone offset is a whole number of hours.
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.CHINA);
        int duration1 = MusicController.getDuration();
        tv_progress.setText(sdf.format(duration1));
        tv_duration.setText(sdf.format(curMusic.duration));
        iv_pre.setOnClickListener(MusicControlFragment::onPreviousClick);
        iv_next.setOnClickListener(MusicControlFragment::onNextClick);
        iv_switch.setImageResource(MusicController.isPlaying() ? R.drawable.pause : R.drawable.play);
        iv_switch.setOnClickListener(this::onDialogSwitchClick);
        // The seek bar's maximum is the track length cast to int, and its position uses the same
        // value getDuration gives the bar loop.
        seekBar.setMax((int) curMusic.duration);
        seekBar.setProgress(MusicController.getDuration());
        // A separate loop for the dialog, moving the seek bar and elapsed text each second;
        // onDialogShow starts it and onDialogDismiss clears it.
        final Handler handler3 = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == 0) {
                    int duration = MusicController.getDuration();
                    seekBar.setProgress(duration);
                    tv_progress.setText(sdf.format(duration));
                    sendEmptyMessageDelayed(0, 1000);
                }
            }
        };
        // With no shortId argument the key is "-1dialog"; the same string is passed to add and
        // remove the listener.
        final String dialogKey = shortId + "dialog";
        // On stop or progress events the dialog re-reads the current track and refreshes title,
        // times, seek range, switch icon and cover.
        PlaybackListener listener = new PlaybackListener() {
            @Override
            public void onStop() {
                postRunnable(this::refreshDisplay);
            }

            @Override
            public void onProgress(int progress, int total) {
                postRunnable(this::refreshDisplay);
            }

            @Override
            public void onPlayingChanged(boolean isPlaying) {
            }

            protected void refreshDisplay() {
                // A negative index is clamped to 0; the null check only covers a null element
                // in the list.
                MusicInfo curMusic = MusicController.getMusicList().get(Math.max(0, MusicController.getProgress()));
                if (curMusic == null) {
                    return;
                }
                tv_name.setText(curMusic.title);
                tv_artist.setText(curMusic.artist);

                tv_progress.setText(sdf.format(MusicController.getDuration()));
                tv_duration.setText(sdf.format(curMusic.duration));

                seekBar.setMax((int) curMusic.duration);

                iv_switch.setImageResource(MusicController.isPlaying() ? R.drawable.pause : R.drawable.play);

                // Each refresh starts another cover decode on the scheduler, with the result
                // posted back to the views.
                TaskScheduler.getInstance().execute(() -> loadThumb(curMusic, thumb));
            }

            // Unlike refreshThumb, this holds the thumbnail strongly and leaves its tint setting
            // unchanged.
            private void loadThumb(MusicInfo music, TImageView thumb) {
                Bitmap path = loadEmbeddedCover(music.path);
                if (path != null) {
                    postRunnable(() -> setThumb(thumb, path));
                } else {
                    postRunnable(() -> setDefaultThumb(thumb));
                }
            }

            private void setDefaultThumb(ImageView thumb) {
                thumb.setImageResource(R.drawable.ic_music_default);
            }

            private void setThumb(ImageView thumb, Bitmap path) {
                thumb.setImageBitmap(path);
            }
        };

        // Dismissing stops the dialog loop and unregisters its listener, so a hidden dialog stops
        // receiving updates.
        dialog.setOnDismissListener(dialog1 -> onDialogDismiss(handler3, dialogKey, dialog1));
        DialogInterface.OnShowListener listener1 = dialog1 -> onDialogShow(handler3, listener, dialogKey, dialog1);
        dialog.setOnShowListener(listener1);
        // Called directly once so the loop and listener start during this first setup and not only
        // on a later show event.
        listener1.onShow(dialog);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                // Seeks only when the finger lifts, with a value in the same units as the maximum,
                // the track length.
                MusicController.seek(seek.getProgress());
            }
        });
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * The first tick comes after one second, so listener.onStop is called to refresh the dialog at
     * once before the listener is registered.
     */
    private static void onDialogShow(Handler handler3, PlaybackListener listener, String dialogKey, DialogInterface dialog1) {
        handler3.sendEmptyMessageDelayed(0, 1000);
        listener.onStop();
        MusicController.addListener(dialogKey, listener);
    }

    /**
     * Clearing handler3's queue ends its self-rescheduling loop.
     */
    private static void onDialogDismiss(Handler handler3, String dialogKey, DialogInterface dialog1) {
        handler3.removeCallbacksAndMessages(null);
        MusicController.removeListener(dialogKey);
    }

    /**
     * Runs on the scheduler: decodes the cover, gives up if the thumbnail has been collected, and
     * otherwise posts either the cover with tint off or the default icon with tint on.
     */
    private void refreshThumb(MusicInfo music, WeakReference<TImageView> weakReference) {
        Bitmap path = loadEmbeddedCover(music.path);
        TImageView weakThumb = weakReference.get();
        if (weakThumb == null) {
            return;
        }
        if (path != null) {
            postRunnable(() -> applyThumb(weakThumb, path));
        } else {
            postRunnable(() -> resetThumb(weakThumb));
        }
    }

    private static void resetThumb(TImageView thumb) {
        thumb.setTint(true);
        thumb.setImageResource(R.drawable.ic_music_default);
    }

    private static void applyThumb(TImageView weakThumb, Bitmap path) {
        weakThumb.setTint(false);
        weakThumb.setImageBitmap(path);
    }

    private static void onNextClick(View v) {
        MusicController.playNext();
    }

    private static void onPreviousClick(View v) {
        MusicController.playPrevious();
    }

    /**
     * Recording is stopped before playback is toggled, and the bar icon is updated right after the
     * toggle, even when togglePlay throws.
     */
    private void onSwitchClick(View v) {
        try {
            stopPlayback();
            MusicController.togglePlay();
        } catch (IOException e) {
            e.printStackTrace();
        }
        switchIcon.setImageResource(MusicController.isPlaying() ? R.drawable.pause_two_line : R.drawable.play_triangle);
    }

    /**
     * Same order as the bar switch; the dialog's own icon is updated by its listener's
     * refreshDisplay.
     */
    private void onDialogSwitchClick(View v) {
        stopPlayback();
        try {
            MusicController.togglePlay();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void updateWaveColor(MusicWave musicWave, Util.UIColor color) {
        postRunnable(() -> applyWaveColor(musicWave, color));
    }

    private static void applyWaveColor(MusicWave musicWave, Util.UIColor color) {
        musicWave.setColor(color);
    }

    /**
     * Returns null when the file has no embedded picture, when setDataSource or decoding fails, or
     * when the bytes do not decode; the retriever is released in every case.
     */
    public Bitmap loadEmbeddedCover(String path) {
        Bitmap bitmap = null;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            byte[] cover = mmr.getEmbeddedPicture();
            if (cover != null) {
                bitmap = BitmapFactory.decodeByteArray(cover, 0, cover.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Does nothing while already recording, so the device is only set before a fresh start.
     */
    private void startMusicSync() {
        if (musicService.isRecording()) {
            return;
        }
        musicService.setDevice(shortId, devType);
        musicService.startRecording();
        refreshPlayerState();
    }

    /**
     * Only refreshes the UI when recording was actually stopped.
     */
    private void stopPlayback() {
        if (musicService != null && musicService.isRecording()) {
            musicService.stopRecording();
            refreshPlayerState();
        }
    }

    /**
     * Fades the record tip toward alpha 1 while recording and 0 otherwise; showing happens at once
     * so the fade-in is visible, while hiding waits 300 ms in updateRecordTip so the fade-out can
     * finish.
     */
    private void refreshPlayerState() {
        boolean active = musicService.isRecording();
        ObjectAnimator.ofFloat(recordTipView, "alpha", recordTipView.getAlpha(),
                active ? 1f : 0f).start();
        if (active) {
            recordTipView.setVisibility(musicService.isRecording() ? View.VISIBLE : View.GONE);
        }
        postRunnableDelayed(() -> updateRecordTip(), 300);
        // Selecting the sound icon picks the theme colour from createColorStateList, and the
        // switch is dimmed to 0.618 alpha while recording.
        soundIcon.setSelected(active);

        switchIcon.setAlpha(active ? .618f : 1);
    }

    /**
     * Checks again after the delay, so recording that restarted within the 300 ms keeps the tip
     * visible.
     */
    private void updateRecordTip() {
        if (!musicService.isRecording()) {
            recordTipView.setVisibility(musicService.isRecording() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A negative index such as -1 is clamped to 0; with a null or empty list nothing is updated.
     */
    private void updateTrackInfo(TImageView systemThumb, TextView tv_music_name, TextView tv_artist, final CircleProgressBar cpb_progress, int progress) {
        if (progress < 0) {
            progress = 0;
        }

        if (MusicController.getMusicList() != null && !MusicController.getMusicList().isEmpty()) {
            MusicInfo musicInfo = MusicController.getMusicList().get(progress);
            tv_music_name.setText(musicInfo.title);
            tv_artist.setText(musicInfo.artist);
            // The circular bar's maximum is the track length, and its position comes from
            // getDuration, as in the one-second loop.
            cpb_progress.setMax((int) MusicController.getMusicList().get(progress).duration);
            cpb_progress.setProgress(MusicController.getDuration());
            WeakReference<TImageView> weakReference = new WeakReference<>(systemThumb);
            TaskScheduler.getInstance().execute(() ->loadThumbAsync(musicInfo, weakReference));
        }
    }

    /**
     * Same flow as refreshThumb: decode off the main thread, skip if the view was collected, post
     * the result.
     */
    private void loadThumbAsync(MusicInfo musicInfo, WeakReference<TImageView> weakReference) {
        Bitmap path = loadEmbeddedCover(musicInfo.path);
        TImageView weakThumb = weakReference.get();
        if (weakThumb == null) {
            return;
        }
        if (path != null) {
            postRunnable(() -> setThumb(weakThumb, path));
        } else {
            postRunnable(() -> setDefaultThumb(weakThumb));
        }
    }

    /**
     * These TImageView versions also set the tint, unlike the dialog listener's ImageView helpers
     * of the same names.
     */
    private static void setDefaultThumb(TImageView thumb) {
        thumb.setTint(true);
        thumb.setImageResource(R.drawable.ic_music_default);
    }

    private static void setThumb(TImageView thumb, Bitmap path) {
        thumb.setTint(false);
        thumb.setImageBitmap(path);
    }

    /**
     * Cycles the mode 0, 1, 2, then back to 0, since (2 + 1) % 3 is 0, and repaints the icon.
     */
    private void togglePlayMode(ImageView iv_mode, View v) {
        MusicController.setRepeatMode((MusicController.getPlayMode() + 1) % 3);
        updatePlayModeIcon(iv_mode);
    }

    /**
     * Mode 1 shows the list icon, 0 the single icon, and any other value the random icon.
     */
    private void updatePlayModeIcon(ImageView iv_mode) {
        iv_mode.setImageResource(MusicController.getPlayMode() == 1 ? R.drawable.mode_list : (MusicController.getPlayMode() == 0 ? R.drawable.mode_single : R.drawable.mode_random));
    }

    /**
     * When recording, stops it and pauses playback; otherwise resumes playback first and then
     * starts recording.
     */
    private void toggleRecording() {
        if (musicService.isRecording()) {
            stopPlayback();
            MusicController.pause();
        } else {
            MusicController.resume();
            startMusicSync();
        }
    }

    /**
     * With RECORD_AUDIO already granted the toggle runs at once; otherwise the request's
     * subscription is stored so onDestroyViewHook can dispose it.
     */
    private void requestRecordPermission(RxPermissions rxPermissions, View v) {
        Runnable runnable = this::toggleRecording;
        int i = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
        if (i == PackageManager.PERMISSION_GRANTED) {
            runnable.run();
            return;
        }
        Disposable subscribe = rxPermissions.requestEach(Manifest.permission.RECORD_AUDIO)
                .subscribe(aBoolean -> onPermissionResult(runnable, aBoolean));
        disposables.add(subscribe);
    }

    /**
     * Runs the toggle when the permission is granted and shows the record-permission error when it
     * is refused.
     */
    private void onPermissionResult(Runnable runnable, Permission aBoolean) {
        if (aBoolean.granted) {
            runnable.run();
        } else {
            showErrorDialog(getString(R.string.need_record_permission));
        }
    }

}
