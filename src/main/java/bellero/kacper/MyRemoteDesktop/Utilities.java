package bellero.kacper.MyRemoteDesktop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import java.nio.ByteBuffer;

/**
 * Static helpers for console logging, building dialogs, locking screen orientation and writing
 * strings into byte buffers.
 */
public class Utilities {
    public static void pm(String content) {
        System.out.println("CONTROL >>> " + content);
    }

    /**
     * Process-wide counter. It yields 0, 1, 2, ... in call order until the process ends.
     */
    private static int actionIndexer = 0;
    public static int nextActionIndex(){
        return actionIndexer++;
    }

    /**
     * Instead Alert Dialog create custom dialog and displays it on screen
     * @param context - environment
     * @param layoutId - resource id of layout
     * @param titleId - resource id of text for header in dialog
     * @param cancelable - whether the dialog is cancelable
     * @return returned allocated dialog holder needed for further handling by user
     */
    public static Dialog createCustomAlertDialog(Context context,@LayoutRes int layoutId,
                                                 @StringRes int titleId, boolean cancelable){
        // Resolves the title resource and shows the dialog at once. cancelable decides whether
        // back or an outside tap can cancel it.
        return createCustomAlertDialog(context, layoutId, context.getString(titleId), cancelable);
    }

    public static Dialog createCustomAlertDialog(Context context,
                                                 @LayoutRes int layoutId,
                                                 String title, boolean cancelable){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Both branches give the dialog the same layout. Below API 21 it is inflated here and
        // passed as a view.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setView(layoutId);
        else
            builder.setView(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null));
        builder.setTitle(title)
                .setCancelable(cancelable)
                .create();
        // show() builds and displays the dialog. The caller gets it back to dismiss it later.
        return builder.show();
    }


    /**
     * Error codes. Each value is a separate case and must stay unique.
     */
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_CANT_PERFORM_ACTION = 1;
    public static final int ERROR_SCREEN_SHARING_CANT_START = 2;
    public static final int ERROR_REQUIRES_ELEVATION = 3;

    /**
     * Create alert dialog builder with the given layout set as its view
     * @param context - environment in which Alert Dialog will be displayed
     * @param layoutId - resource id of layout
     */
    public static AlertDialog.Builder getAlertDialogBuilder(Context context, @LayoutRes int layoutId){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setView(layoutId);
        else
            builder.setView(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null));
        return builder;
    }

    /**
     * Create generic alert dialog with various optional options
     * @param context - environment in which Alert Dialog will be displayed
     * @param titleId - resource id of text for header in dialog
     * @param descId - resource id of text for description of dialog
     * @param positiveButtonNameId - resource id of text for positive button
     * @param positiveClickListener - set click listener for positive button (you can pass null)
     * @param negativeButtonNameId - resource id of text for negative button
     * @param negativeClickListener - set click listener for negative button (you can pass null)
     * @param neutralButtonNameId - resource id of text for neutral button
     * @param neutralClickListener - set click listener for neutral button (you can pass null)
     * @param cancelable - whether the dialog is cancelable
     */
    public static Dialog createAlertDialog(Context context,
                                           @StringRes int titleId,
                                           @StringRes int descId,
                                           @StringRes int positiveButtonNameId,
                                           DialogInterface.OnClickListener positiveClickListener,
                                           @StringRes int negativeButtonNameId,
                                           DialogInterface.OnClickListener negativeClickListener,
                                           @StringRes int neutralButtonNameId,
                                           DialogInterface.OnClickListener neutralClickListener,
                                           boolean cancelable){
        // Resolves the description text and passes 0 as the layout, so it is shown as a plain
        // message.
        return Utilities.createAlertDialog(context, 0, titleId, context.getString(descId), positiveButtonNameId,
                positiveClickListener, negativeButtonNameId, negativeClickListener, neutralButtonNameId,
                neutralClickListener, cancelable);
    }

    public static Dialog createAlertDialog(Context context,
                                           @StringRes int titleId,
                                           String message,
                                           @StringRes int positiveButtonNameId,
                                           DialogInterface.OnClickListener positiveClickListener,
                                           @StringRes int negativeButtonNameId,
                                           DialogInterface.OnClickListener negativeClickListener,
                                           @StringRes int neutralButtonNameId,
                                           DialogInterface.OnClickListener neutralClickListener,
                                           boolean cancelable){
        // Same as above with the message already given as text; 0 means no custom layout.
        return createAlertDialog(context, 0, titleId, message, positiveButtonNameId, positiveClickListener,
                negativeButtonNameId, negativeClickListener, neutralButtonNameId, neutralClickListener,
                cancelable);
    }

    /**
     * Create generic alert dialog with various optional options
     * @param context - environment in which Alert Dialog will be displayed
     * @param customLayoutId - resource id of layout, or 0 to show the description as message
     * @param titleId - resource id of text for header in dialog
     * @param desc - text for description of dialog
     * @param positiveButtonNameId - resource id of text for positive button
     * @param positiveClickListener - setting click listener for positive button (you can pass null)
     * @param negativeButtonNameId - resource id of text for negative button
     * @param negativeClickListener - setting click listener for negative button (you can pass null)
     * @param neutralButtonNameId - resource id of text for neutral button
     * @param neutralClickListener - setting click listener for neutral button (you can pass null)
     * @param cancelable - whether the dialog is cancelable
     */
    public static Dialog createAlertDialog(Context context,
                                           @LayoutRes int customLayoutId,
                                           @StringRes int titleId,
                                           String desc,
                                           @StringRes int positiveButtonNameId,
                                           DialogInterface.OnClickListener positiveClickListener,
                                           @StringRes int negativeButtonNameId,
                                           DialogInterface.OnClickListener negativeClickListener,
                                           @StringRes int neutralButtonNameId,
                                           DialogInterface.OnClickListener neutralClickListener,
                                           boolean cancelable){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A layout id of 0 means no custom view, and desc is used as the message text.
        if(customLayoutId == 0) {
            builder.setMessage(desc);
        } else {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder.setView(customLayoutId);
            else
                builder.setView(((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(customLayoutId, null));
        }
        builder.setTitle(titleId)
                .setCancelable(cancelable);
        // A button is added only when both its listener and its name id are set. Pass null or 0 to
        // leave it out.
        if(positiveClickListener != null && positiveButtonNameId != 0)
            builder.setPositiveButton(positiveButtonNameId, positiveClickListener);
        if(neutralClickListener != null && neutralButtonNameId != 0)
            builder.setNeutralButton(neutralButtonNameId, neutralClickListener);
        if(negativeClickListener != null && negativeButtonNameId != 0)
            builder.setNegativeButton(negativeButtonNameId, negativeClickListener);

        // Not shown here; the caller decides when to show it.
        return builder.create();
    }


    /**
     * Locks the activity to its current orientation so a rotation does not recreate it. Any
     * orientation other than landscape is locked as portrait.
     */
    public static void preventFromScreenRotation(Activity act){
        int currentOrientation = act.getResources().getConfiguration().orientation;
        if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE){
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The runtime is free to ignore these collection requests.
     */
    public static void freeMemory(){
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * SENSOR hands orientation back to the device sensor, undoing preventFromScreenRotation. A
     * null activity is ignored.
     */
    public static void restoreScreenOrientation(Activity act) {
        if(act != null) {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Writes at absolute indexes starting at pos, using the platform default charset, and leaves
     * the buffer position unchanged. With pos 4, "abc" fills indexes 4 to 6. Any byte past the
     * limit throws IndexOutOfBoundsException, and bytes written before it remain.
     */
    public static void putStringIntoByteBuffer(ByteBuffer buffer, int pos, String message) {
        int i = 0;
        byte[] arr = message.getBytes();
        for(byte b : arr){
            buffer.put(i+pos, b);
            i++;
        }
    }
}
