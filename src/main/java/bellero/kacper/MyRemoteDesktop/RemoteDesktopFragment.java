/*
 * Streams a remote desktop as a sequence of images and shows each one in a zoomable view. start()
 * runs a RemoteDesktopListener on its own thread. That thread connects to the address and port in
 * the activity's ConnectionInfo, reads one encoded image per message, decodes it and hands it to
 * newImage, which posts it to the main thread. The image's zoom matrix is kept in the view model
 * and reapplied after every frame, so each frame keeps the same zoom and pan. onPause stops the
 * thread by closing its socket, and onResume starts a new one. A touch-mode toggle decides whether
 * touches zoom the image or go to the activity.
 */
package bellero.kacper.MyRemoteDesktop;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import bellero.kacper.MyRemoteDesktop.connection.InConnection;

import java.io.IOException;
import java.net.Socket;

public class RemoteDesktopFragment extends Fragment {


    private MyPhotoView rdImage;
    private Bitmap imageBitMap;
    private RemoteDesktopListener remoteDesktopListener;
    private Thread remoteDesktopThread;
    /**
     * While this is true, newImage stops copying the view's matrix into the view model and
     * reapplies the stored one instead.
     */
    private boolean changingFullscreen = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.remote_desktop_content, container, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // On each prepare pass, the menu is replaced with only the fullscreen item.
        menu.clear();
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.go_fullscreen).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MainActivity activity = (MainActivity) getActivity();
        MyViewModel mViewModel = activity.getmViewModel();

        rdImage = activity.findViewById(R.id.rdImageView);

        // After the system UI visibility changes, the matrix saved before the switch is put back
        // and per-frame capture resumes.
        rdImage.setOnSystemUiVisibilityChangeListener(visibility -> {
            rdImage.setSuppMatrix(mViewModel.imageScaleMatrixSupp);
            changingFullscreen = false;
        });

        // Seeded from the view's current supplementary matrix and kept in the view model, which
        // outlives this fragment.
        mViewModel.imageScaleMatrixSupp = new Matrix();
        rdImage.getSuppMatrix(mViewModel.imageScaleMatrixSupp);

        // In scaling mode, touches go to the PhotoView attacher for zoom and pan and are consumed.
        // Otherwise the activity handles them, and returning false lets the view receive the event
        // as well.
        rdImage.setOnTouchListener((v, event) -> {
            if (rdImage.isScalingMode()) {
                rdImage.getAttacher().onTouch(v, event);
                return true;
            }

            activity.onTouchEvent(event);
            return false;
        });

        // A double tap leaves scaling mode only when the activity allows touch-mode changes, and
        // the change is then reported back through setChangingTouchMode(true).
        if(activity.isChangingTouchModeEnable()) {
            rdImage.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {

                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    changeScalingModeTo(false);
                    Log.d("CONTROL", "RD/Scaling mode: " + rdImage.isScalingMode());
                    activity.setChangingTouchMode(true);
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent event) {
                    return false;
                }
            });
        }


        start();

        createActionMenu(activity.getActionBarMenu());
        activity.getSupportActionBar().setTitle("");

    }

    @Override
    public void onResume() {
        super.onResume();

        // The first start comes from onActivityCreated, which runs before onResume. Later resumes
        // restart the listener that onPause stopped.
        if (remoteDesktopListener != null && !remoteDesktopListener.shouldWork) {
            start();
        }

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A blank 1024x1024 bitmap fills the slot that the first arriving frame recycles and
        // replaces.
        imageBitMap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closing the socket makes the reader's blocking read fail, which ends its loop and leaves
        // shouldWork false for onResume to see.
        stop();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The view lets go of the frame before it is recycled; a frame after resume fills it.
        rdImage.setImageDrawable(null);
        if (imageBitMap != null)
            imageBitMap.recycle();
    }

    private void createActionMenu(Menu menu) {
        menu.clear();
        MenuItem mFullScreen = menu.add(Menu.NONE, 0, Menu.NONE, R.string.go_fullscreen);
        MenuItem mChangeMode = menu.add(Menu.NONE, 1, Menu.NONE, R.string.change_mode);
        mFullScreen.setIcon(R.drawable.fullscreen);
        mChangeMode.setIcon(R.drawable.mouse);
        mFullScreen.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        mChangeMode.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        // Returning false leaves the click to normal menu handling. The flag freezes the stored
        // matrix until the system UI visibility listener clears it.
        mFullScreen.setOnMenuItemClickListener(item -> {
            changingFullscreen = true;
            return false;
        });

        // Item 1 toggles between zoom-and-pan and pointer control.
        mChangeMode.setOnMenuItemClickListener(item -> {
            changeScalingModeTo(!rdImage.isScalingMode());

            return true;
        });
    }

    public void start() {

        // Each call creates a new listener and thread. The listener's constructor reads
        // getActivity, so this must run while the fragment is attached.
        remoteDesktopListener = new RemoteDesktopListener();
        remoteDesktopThread = new Thread(remoteDesktopListener);
        remoteDesktopThread.start();

        Log.d("CONTROL", "RD/Starting");
    }

    public void stop() {

        Log.d("CONTROL", "RD/Stopping");

        // The listener first clears shouldWork and closes its streams, and only then is the thread
        // interrupted.
        remoteDesktopListener.stop();
        remoteDesktopThread.interrupt();
    }


    @Override
    public void onDestroy() {
        // With rdImage null, frames still queued on the main thread return early in newImage.
        rdImage = null;
        remoteDesktopListener = null;
        remoteDesktopThread = null;

        super.onDestroy();
    }

    public void newImage(byte[] image, Handler handler, MyViewModel mViewModel) {
        // Decoding runs on the reader thread, and only the view update is posted. decodeByteArray
        // returns null for bytes it cannot decode.
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);

        handler.post(() -> {
            if(rdImage == null) return;
            // The current zoom is captured before the new bitmap is set and restored after it.
            // While changingFullscreen is set, the earlier stored matrix is reused instead.
            if(!changingFullscreen)
                rdImage.getSuppMatrix(mViewModel.imageScaleMatrixSupp);

            rdImage.setImageBitmap(bitmap);

            rdImage.setSuppMatrix(mViewModel.imageScaleMatrixSupp);

            // The previous frame is recycled only after the view has switched to the new bitmap.
            if(imageBitMap != null)
                imageBitMap.recycle();

            imageBitMap = bitmap;
        });



    }

    public void changeScalingModeTo(boolean isEnabled) {
        rdImage.setScalingMode(isEnabled);
        // Leaving scaling mode sets changingFullscreen, which freezes the stored matrix at the
        // last zoom. Entering scaling mode clears the flag, so the zoom is captured on every
        // frame.
        changingFullscreen = !isEnabled;
        FrameLayout flashScreen = getActivity().findViewById(R.id.flash_screen);
        flashScreen.setVisibility(View.VISIBLE);
        // A 250 ms fade from 0.3 to 0 alpha over the flash overlay marks the mode change, and the
        // overlay is hidden again when the fade ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 0.0f);
        alphaAnimation.setDuration(250);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                flashScreen.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        flashScreen.startAnimation(alphaAnimation);
    }


    class RemoteDesktopListener implements Runnable {

        private Socket socket;
        /**
         * onResume reads this to detect a stopped listener; stop() sets it false, and so does the
         * end of run().
         */
        private boolean shouldWork = true;
        /**
         * Bound to the main looper, so frames are applied on the UI thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        private MyViewModel mViewModel;
        private ConnectionInfo connectionInfo;
        private InConnection inConnection;

        RemoteDesktopListener() {
            // Takes the connection target and the view model from the host activity.
            MainActivity activity = (MainActivity) getActivity();

            this.connectionInfo = activity.getConnectionInfo();
            mViewModel = activity.getmViewModel();
        }

        void stop() {
            try {
                shouldWork = false;
                if (inConnection != null)
                    inConnection.close();
                if (socket != null)
                    socket.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {

            try {
                // A failed connect only logs the error and ends the thread.
                socket = new Socket(connectionInfo.getAddress(), connectionInfo.getRdPort());
                inConnection = new InConnection(socket.getInputStream());

            } catch (IOException e) {
                e.printStackTrace();
                return;
            }

            try {
                while (shouldWork) {
                    // Each readM call yields one encoded image. An IOException, such as the one
                    // caused by stop() closing the socket, ends the loop.
                    byte[] image = inConnection.readM();
                    newImage(image, handler, mViewModel);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Cleanup runs however the loop ends, and setting shouldWork to false lets
                // onResume start a new listener.
                shouldWork = false;
                handler = null;
                mViewModel = null;
                try {
                    inConnection.close();
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            Log.d("CONTROL", "RD/Remote Desktop Thread stopped");
        }
    }
}
