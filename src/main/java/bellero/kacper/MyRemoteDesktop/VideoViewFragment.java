/*
 * Plays the remote desktop's RTSP video stream in a SurfaceView in landscape. onActivityCreated
 * first forces landscape and stops there if the screen is still portrait. Once landscape, it asks
 * the server for video, shows a waiting dialog and registers for surface callbacks. Playback
 * starts in initMediaPlayer, either from surfaceCreated when the connection already reports screen
 * sharing ready, or from startPlayingVideo once a surface exists. isGoodOriented gates all of this
 * setup. onPause releases the player and onResume creates a new one. onDestroy restores sensor
 * orientation and tells the server the user left if playback had begun.
 */
package bellero.kacper.MyRemoteDesktop;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.IOException;

public class VideoViewFragment extends Fragment implements SurfaceHolder.Callback, DialogInterface.OnCancelListener {
    /**
     * Set in onAttach by casting the context, so the fragment works only inside MainActivity.
     */
    private MainActivity activity;
    private MediaPlayer player;
    private ConnectionInfo connectionInfo;
    private Dialog waitingForServerDialog;

    /**
     * True between surfaceCreated and surfaceDestroyed; startPlayingVideo starts playback only
     * while it holds.
     */
    boolean holderReady = false;
    /**
     * Set when initMediaPlayer runs; startPlayingVideo uses it to avoid a second start, and
     * onDestroy uses it to decide on the user-left message.
     */
    boolean playing = false;
    /**
     * False while the orientation change is pending; onPause, onDestroy and startPlayingVideo do
     * nothing orientation-dependent until setup has run with this true.
     */
    boolean isGoodOriented = false;

    public VideoViewFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_view_content, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //make landscape orientation
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Returns before any player, dialog or surface callback exists, so the rest of setup
            // happens only when the activity is already landscape.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isGoodOriented = false;
            return;
        }
        isGoodOriented = true;
        // The video request goes out first, and the waiting dialog stays up until
        // startPlayingVideo or initMediaPlayer dismisses it.
        activity.sendMessageToServer(ConnectionControl.RTSP_VIDEO_REQUEST, null);
        connectionInfo = activity.getConnectionInfo();
        player = new MediaPlayer();
        waitingForServerDialog = Utilities.createCustomAlertDialog(activity, R.layout.buffering_dialog, R.string.waiting_for_server_title, true);

        waitingForServerDialog.setOnCancelListener(this);
        waitingForServerDialog.show();

        TextView status = waitingForServerDialog.findViewById(R.id.textView2);
        status.setText(R.string.waiting_for_server);

        SurfaceView surfaceView = activity.findViewById(R.id.surfaceView);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // surfaceCreated fires once the surface exists and may begin playback immediately.
        surfaceHolder.addCallback(this);

        // change action bar title
        activity.getSupportActionBar().setTitle(R.string.desktop_video_stream);
    }

    public void startPlayingVideo() {
        // Not yet set up in landscape, or already playing, means there is nothing to do.
        if (!isGoodOriented || playing) return;
        Log.d("CONTROL", "Starting player, holder status: " + holderReady);
        if (waitingForServerDialog != null)
            waitingForServerDialog.dismiss();
        if (holderReady) {
            // Posted to the UI thread because initMediaPlayer builds and shows dialogs, so this
            // method can be called from another thread.
            activity.runOnUiThread(() -> initMediaPlayer());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    private void initMediaPlayer() {
        playing = true;
        if (waitingForServerDialog.isShowing()) waitingForServerDialog.dismiss();
        String source = "rtsp://" + connectionInfo.getAddress().getHostAddress() + ":" + connectionInfo.getRtspPort();
        Log.d("CONTROL", "Connecting to: " + source);

        Dialog dialog = Utilities.createCustomAlertDialog(activity, R.layout.buffering_dialog, R.string.buffering_vide_title, true);
        dialog.setOnCancelListener(this);
        dialog.show();
        // This listener replaces the one set just above, so cancelling the buffering dialog
        // releases the player and leaves the screen.
        dialog.setOnCancelListener(dialogInterface -> {
            releaseMediaPlayer();
            activity.onBackPressed();
        });
        //change dialog background
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        TextView buff = dialog.findViewById(R.id.buff_percent);
        buff.setText(getString(R.string.percent, 0));
        // Returning false means the error is not handled here, so MediaPlayer goes on to call its
        // completion listener.
        player.setOnErrorListener((mediaPlayer, what, extra) -> {
            Log.d("CONTROL", "MediaPlayer error what:" + String.valueOf(what));
            Log.d("CONTROL", "MediaPlayer media extra: " + String.valueOf(extra));
            return false;
        });
        // prepareAsync finishes in the background, and playback starts only from this callback.
        player.setOnPreparedListener(mediaPlayer -> {
            Log.d("CONTROL", "Player start");
            mediaPlayer.start();
        });
        // Shows the buffering percent and closes the dialog once it reaches 100.
        player.setOnBufferingUpdateListener((mediaPlayer, i) -> {
            String percent = getString(R.string.percent, i);
            buff.setText(percent);
            Log.d("CONTROL", "Buffering percent: " + i);
            if (i == 100)
                dialog.dismiss();
        });
        try {
            player.setDataSource(source);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //if is not good orientation, fragment is not initialized yet
        if (!isGoodOriented)
            return;
        // A released MediaPlayer cannot be prepared again; onResume creates a new one.
        releaseMediaPlayer();
        // Cleared so onResume knows to build a new player.
        player = null;
        Log.d("CONTROL", "Player stopped");
        //clear keep screen on flag
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        // Undoes the landscape lock so the activity follows the sensor again.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        if (isGoodOriented && playing) {
            activity.sendMessageToServer(ConnectionControl.RTSP_VIDEO_USER_LEFT, null);
        }
        super.onDestroy();
    }

    public void releaseMediaPlayer() {
        // Release runs on its own thread, so the caller returns before it finishes. It releases
        // this player, not one that onResume has made since.
        MediaPlayer player = this.player;
        // The lambda uses the local copy taken above, so it releases that player even if
        // this.player changes later.
        new Thread(() -> {
            player.release();
            Log.d("CONTROL", "Media player released");
        }).start();
    }

    @Override
    public void onResume() {
        // Keeps the screen awake during playback; onPause clears the flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // onPause released the player; surfaceCreated plays in a new one.
        if (isGoodOriented && player == null)
            player = new MediaPlayer();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onResume();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holderReady = true;
        // The display must be set before preparing, because initMediaPlayer below starts preparing
        // right away.
        player.setDisplay(surfaceHolder);
        Log.d("CONTROL", "Display set");
        // If the server is not ready yet, playback waits for startPlayingVideo.
        if (connectionInfo.isScreenSharingReady()) {
            initMediaPlayer();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Stops startPlayingVideo from starting a player with no surface.
        holderReady = false;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {

    }
}
