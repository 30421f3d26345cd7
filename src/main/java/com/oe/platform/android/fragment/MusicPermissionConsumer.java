/*
 * An RxJava consumer that receives the result of a permission request and passes it to the music
 * fragment's loading method, together with the views captured at construction.
 */
package com.oe.platform.android.fragment;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.oe.platform.android.widget.CircleProgressBar;
import com.oe.platform.android.widget.TImageView;

import io.reactivex.functions.Consumer;

public final class MusicPermissionConsumer implements Consumer {
  private final MusicControlFragment fragment;

  private final RecyclerView recyclerView;

  private final TImageView thumbView;

  private final TextView titleView;

  private final TextView artistView;

  private final CircleProgressBar progressBar;

  /**
   * Keeps the view references so the fragment can fill those exact views once the result arrives.
   */
  public MusicPermissionConsumer(MusicControlFragment fragment, RecyclerView recyclerView, TImageView thumbView, TextView titleView, TextView artistView, CircleProgressBar progressBar) {
    this.fragment = fragment;
    this.recyclerView = recyclerView;
    this.thumbView = thumbView;
    this.titleView = titleView;
    this.artistView = artistView;
    this.progressBar = progressBar;
  }

  /**
   * The incoming object must be a Boolean, or this cast throws ClassCastException; a null is
   * passed on as a null Boolean.
   */
  @Override
  public final void accept(Object object) {
    this.fragment.loadMusicWhenGranted(this.recyclerView, this.thumbView, this.titleView, this.artistView, this.progressBar, (Boolean) object);
  }
}
