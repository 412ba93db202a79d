package com.syveza.shora_baghershahr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.Util;

/**
 * Dialog that streams the given url in a PlayerView and releases the player when closed.
 */
public class ExoPlayerDialog extends AppCompatDialogFragment {
private Activity activity ;
private String url ;
private String title = "" ;
private SimpleExoPlayer player;
/**
 * These three values are captured by releasePlayer and restored by initializePlayer.
 */
private boolean playWhenReady = true;
private int currentWindow = 0;
private long playbackPosition = 0;

    public ExoPlayerDialog(){
    }
    public ExoPlayerDialog(Activity activity , String url, String title){
        this.activity = activity ;
        this.url = url  ;
        this.title = title ;
        Bundle arguments = new Bundle();
        arguments.putString("url", url);
        arguments.putString("title", title);
        setArguments(arguments);
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // After a rotation Android makes the dialog again with no arguments: url and title come back
        // from the arguments, and the player is built for the new activity
        activity = (Activity) context;
        url = requireArguments().getString("url");
        title = requireArguments().getString("title");
    }
    @Override
    public void onPause() {
        super.onPause();
        // Below 24 the player is released here. At 24 and above onStop releases it instead, so each
        // cycle releases it once.
        if (Util.SDK_INT < 24) {
            releasePlayer();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Below 24, or when no player exists, playback resumes here. At 24 and above onStart handles
        // it.
        if (( Util.SDK_INT < 24 || player == null)) {
            initializePlayer();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        if ( Util.SDK_INT >= 24) {
            initializePlayer();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        if ( Util.SDK_INT >= 24) {
            releasePlayer();
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.layout_online_dialog_stream_sound, null);
        builder.setView(dialogView)
                .setTitle(title)
                .setNegativeButton("بستن", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This is the same call releasePlayer makes, but the field is left
                        // non-null.
                        player.release();
                        dialog.cancel();
                    }
                });
        PlayerView playerView = dialogView.findViewById(R.id.video_view);
        // The player is created and prepared here, before any lifecycle callback touches it.
        player = new SimpleExoPlayer.Builder(activity).build();
        playerView.setPlayer(player);
        MediaItem mediaItem = MediaItem.fromUri(url);
        player.setMediaItem(mediaItem);
        player.prepare();
        return builder.create();
    }
    /**
     * Restores the play flag, window index and position saved by releasePlayer.
     */
    private void initializePlayer() {
        // Released in onStop when the app went to the background: a new player takes the same url
        if (player == null) {
            player = new SimpleExoPlayer.Builder(activity).build();
            ((PlayerView) getDialog().findViewById(R.id.video_view)).setPlayer(player);
            player.setMediaItem(MediaItem.fromUri(url));
        }
        player.setPlayWhenReady(playWhenReady);
        player.seekTo(currentWindow, playbackPosition);
        player.prepare();
    }
    /**
     * Saves state before release and nulls the field, so onResume's null check sees the player as released.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.getPlayWhenReady();
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            player.release();
            player = null;
        }
    }
}
