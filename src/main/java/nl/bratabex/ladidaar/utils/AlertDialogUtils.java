/*
 * Static factories for the app's dialogs. Each returns a built but unshown dialog, leaving show
 * and dismiss to the caller, except where a button dismisses its own dialog. Two of them collect
 * text: one reports it through an editor-action listener, the other also through a Handler
 * message. The last turns a ChargingPoint and the user's location into a details dialog that
 * includes the distance in kilometres.
 */
package nl.bratabex.ladidaar.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import nl.bratabex.ladidaar.R;
import nl.bratabex.ladidaar.domain.models.ChargingPoint;

/**
 * Builds the app's dialogs.
 */
public abstract class AlertDialogUtils {

    public static ProgressDialog getProgressDialog(Context context, boolean cancelable, String title, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        // setCancelable decides whether Back can close the dialog.
        dialog.setCancelable(cancelable);
        dialog.setTitle(title);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * A plate field whose Done action goes to the listener.
     */
    public static Dialog addUserDialog(Activity activity, TextView.OnEditorActionListener listener) {
        Dialog dialog = new Dialog(activity);
        // requestWindowFeature must come before setContentView, otherwise Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_user);
        EditText plateEditText = (EditText) dialog.findViewById(R.id.addUserEditText);
        plateEditText.addTextChangedListener(LicencePlateUtils.licenceTextWatcher(plateEditText));
        TypeFaceUtil.setKentekenTypeface(plateEditText, activity);
        // The listener receives the EditText as its TextView argument and reads the plate from it;
        // this dialog is not dismissed here.
        plateEditText.setOnEditorActionListener(listener);
        return dialog;
    }

    /**
     * A name field whose Done action goes to the listener, and a button that sends the typed name
     * to the handler under "chatName".
     */
    public static Dialog setChatNameDialog(Activity activity, TextView.OnEditorActionListener listener, final Handler handler) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_chat_name);
        final EditText nameEditText = (EditText) dialog.findViewById(R.id.chatNameEditText);
        nameEditText.setOnEditorActionListener(listener);
        dialog.findViewById(R.id.setChatNameButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Message carries the name in its data Bundle, even when the name is
                // empty. The handler processes it later, on its own looper's thread, after the
                // dismiss below.
                Message message = new Message();
                Bundle data = new Bundle();
                data.putString("chatName", nameEditText.getText().toString());
                message.setData(data);
                handler.sendMessage(message);
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * The charging point's details and its distance from the given location.
     */
    public static AlertDialog createMapDetailsView(Activity activity, ChargingPoint point, Location location) {
        // distanceBetween writes the distance in metres into distance[0]; a one-element array is
        // enough when only the distance is wanted.
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), point.getLat(), point.getLng(), distance);
        // Dividing by 1000 gives kilometres as a float, so 2345.6 m becomes 2.3456; any rounding
        // is left to the format string.
        String details = activity.getString(R.string.map_details_text, point.getAddress(), point.getPostCode(), point.getCity(),
                point.getPhone(), point.getOpenTimes(), point.getChargeType(), point.getConnectorType(),
                point.getAvailableOutlets(), point.getNrOutlets(), point.getPrice(), point.getPower(), distance[0] / 1000);
        // The OK button has a null listener, so a tap on it only closes the dialog.
        return new AlertDialog.Builder(activity)
                .setTitle(point.getName())
                .setMessage(details)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
