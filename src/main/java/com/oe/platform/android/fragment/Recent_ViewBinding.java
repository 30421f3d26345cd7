/*
 * Binds the list and music-bar views of a Recent fragment on construction and clears them in
 * unbind. A second unbind throws IllegalStateException because target is already null.
 */
package com.oe.platform.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.oe.platform.android.main.R;

public class Recent_ViewBinding implements Unbinder {
  private Recent target;

  /**
   * All five lookups are required, so a missing id or a view of another class fails construction.
   * Every Recent layout must supply rv_recent, ll_music, play_stat, tv_music_name and tv_dev_name.
   */
  public Recent_ViewBinding(Recent target, View source) {
    this.target = target;

    target.mRvRecent = Utils.findRequiredViewAsType(source, R.id.rv_recent, "field 'mRvRecent'", RecyclerView.class);
    target.mLlMusic = Utils.findRequiredViewAsType(source, R.id.ll_music, "field 'mLlMusic'", LinearLayout.class);
    target.mTvMusicStat = Utils.findRequiredViewAsType(source, R.id.play_stat, "field 'mTvMusicStat'", TextView.class);
    target.mTvMusicName = Utils.findRequiredViewAsType(source, R.id.tv_music_name, "field 'mTvMusicName'", TextView.class);
    target.mTvDevName = Utils.findRequiredViewAsType(source, R.id.tv_dev_name, "field 'mTvDevName'", TextView.class);
  }

  @Override
  public void unbind() {
    Recent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvRecent = null;
    target.mLlMusic = null;
    target.mTvMusicStat = null;
    target.mTvMusicName = null;
    target.mTvDevName = null;
  }
}
