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

import e.b.a.b.h2.j0;
import e.b.a.b.q1;
import e.b.a.b.u0;

/**
 * Dialog that streams the given url in a PlayerView and releases the player when closed.
 */
public class ExoPlayerDialog extends AppCompatDialogFragment {
private Activity activity ;
private String url ;
private String title = "" ;
private q1 player;
/**
 * These three values are captured by releasePlayer and restored by initializePlayer.
 */
private boolean playWhenReady = true;
private int currentWindow = 0;
private long playbackPosition = 0;

    public ExoPlayerDialog(Activity activity , String url, String title){
        this.activity = activity ;
        this.url = url  ;
        this.title = title ;
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }
    @Override
    public void v0() {
        super.v0();
        // Below 24 the player is released here. At 24 and above D0 releases it instead, so each
        // cycle releases it once.
        if (j0.a_4 < 24) {
            releasePlayer();
        }
    }
    @Override
    public void A0() {
        super.A0();
        // Below 24, or when no player exists, playback resumes here. At 24 and above C0 handles
        // it.
        if (( j0.a_4 < 24 || player == null)) {
            initializePlayer();
        }
    }
    @Override
    public void C0() {
        super.C0();
        if ( j0.a_4 >= 24) {
            initializePlayer();
        }
    }
    @Override
    public void D0() {
        super.D0();
        if ( j0.a_4 >= 24) {
            releasePlayer();
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(l());
        LayoutInflater inflater = l().getLayoutInflater();
        final View view1 = inflater.inflate(R.layout.layout_online_dialog_stream_sound, null);
        builder.setView(view1)
                .setTitle(title)
                .setNegativeButton("بستن", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This is the same call releasePlayer makes, but the field is left
                        // non-null.
                        player.S0();
                        dialog.cancel();
                    }
                });
        PlayerView playerView = view1.findViewById(R.id.video_view);
        // The player is created and prepared here, before any lifecycle callback touches it.
        player = new q1.b(activity).u();
        playerView.setPlayer(player);
        u0 mediaItem = u0.c(url);
        player.c0(mediaItem);
        player.f();
        return builder.create();
    }
    /**
     * Restores the play flag, window index and position saved by releasePlayer.
     */
    private void initializePlayer() {
        player.h(playWhenReady);
        player.m(currentWindow, playbackPosition);
        player.f();
    }
    /**
     * Saves state before S0 and nulls the field, so A0's null check sees the player as released.
     */
    private void releasePlayer() {
        if (player != null) {
            playWhenReady = player.o();
            playbackPosition = player.X();
            currentWindow = player.S();
            player.S0();
            player = null;
        }
    }
}
