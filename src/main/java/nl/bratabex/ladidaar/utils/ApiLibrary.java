/*
 * Wraps the app's remote calls: QuickBlox custom objects, users and chat over REST, push events, a
 * charging-point search service and a geocoder. Each public static method starts an asynchronous
 * request and returns at once. Requests go either through the QuickBlox SDK with a QBCallback, or
 * through a new loopj AsyncHttpClient that carries the current QB-Token header. Results come back
 * through optional Android Handlers, as empty messages or as Bundles under fixed keys. Most
 * methods show a progress dialog first and dismiss it in the completion branches. setUserSubscribe
 * chains getUserNewsletterApiCall, which may call deleteUserNewsletterByNewsletterId, before it
 * creates a new newsletter row.
 */
package nl.bratabex.ladidaar.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qb.gson.JsonObject;
import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.internal.core.exception.BaseServiceException;
import com.quickblox.internal.core.helper.StringifyArrayList;
import com.quickblox.module.auth.QBAuth;
import com.quickblox.module.custom.QBCustomObjects;
import com.quickblox.module.custom.QBCustomObjectsFiles;
import com.quickblox.module.custom.model.QBCustomObject;
import com.quickblox.module.messages.QBMessages;
import com.quickblox.module.messages.model.QBEnvironment;
import com.quickblox.module.messages.model.QBEvent;
import com.quickblox.module.messages.model.QBNotificationType;
import com.quickblox.module.users.model.QBUser;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import nl.bratabex.ladidaar.R;
import nl.bratabex.ladidaar.domain.models.ChargingPoint;
import nl.bratabex.ladidaar.domain.models.QBChatDialog;
import nl.bratabex.ladidaar.platform.Ladidaar;
import nl.bratabex.ladidaar.screens.report.ReportAbuseActivity;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provide static methods that calls few webservices and handle the results.
 */
public abstract class ApiLibrary {

    /**
     * Chooses which query parameters getListOfPoints adds: CITY sends city, POSTCODE sends
     * postcode, and GEO_LOCATION sends lat and lng taken from its two string inputs.
     */
    public enum PointsType {CITY, GEO_LOCATION, POSTCODE}

    /**
     * The services' addresses; the start and the tests point them at the stand-ins.
     */
    public static String QUICKBLOX_API = "https://api.quickblox.com";
    /**
     * Read on every getListOfPoints call as the complete request URL, with loopj appending the
     * query string; because the field is public and not final, assigning it redirects every later
     * point search.
     */
    public static String POINTS_API = "http://dev.points-api.example/electriccar/api.aspx/";
    /**
     * Queried by getGeoPointFromLocation with address and sensor parameters; only a response whose
     * status string is OK is read, and the first result's geometry.location supplies the
     * coordinates.
     */
    public static String GEOCODER_API = "https://maps.google.com/maps/api/geocode/json";

    /**
     * Sends feedback.
     *
     * @param context        the context
     * @param feedbackText   the feedback text
     * @param optionalPhone  the optional phone number
     * @param successHandler the success handler
     */
    public static void sendFeedback(final Context context, final String feedbackText, final String optionalPhone, final Handler successHandler) {
        // The dialog is shown before the request starts and is dismissed in the completion
        // callback whatever the outcome, so it stays up for the whole round trip.
        final Dialog progress = AlertDialogUtils.getProgressDialog(context, false, null, "Laden...");
        progress.show();

        QBCustomObject feedback = new QBCustomObject("Send_Feedback");
        HashMap<String, Object> feedbackFields = new HashMap<>();
        feedbackFields.put("Suggestion", feedbackText);
        // The phone field is left out of the object entirely, rather than stored as empty, when
        // the argument is null or empty; the suggestion text is always put.
        if (!StringUtil.isNullOrEmpty(optionalPhone)) {
            feedbackFields.put("Optional_Phone", optionalPhone);
        }
        feedback.setFields(feedbackFields);

        // Both onComplete overloads run the same code, so the toast, the dismissal and the success
        // message happen the same way whichever overload the SDK invokes; a failure shows an error
        // toast but sends nothing to any handler.
        QBCustomObjects.createObject(feedback, new QBCallback() {
            @Override
            public void onComplete(Result result, Object object) {
                Toast.makeText(context, result.isSuccess() ? R.string.feedback_sent : R.string.feedback_error, Toast.LENGTH_LONG).show();
                progress.dismiss();
                if (successHandler != null && result.isSuccess()) {
                    successHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onComplete(Result result) {
                Toast.makeText(context, result.isSuccess() ? R.string.feedback_sent : R.string.feedback_error, Toast.LENGTH_LONG).show();
                progress.dismiss();
                if (successHandler != null && result.isSuccess()) {
                    successHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Subscribe or unsubscribe user.
     *
     * @param context            the context
     * @param userEmail          the user email
     * @param qbCustomDataUserId the qb custom data user id
     * @param successHandler     the success handler
     * @param errorHandler       the error handler
     * @param isSubscribed       the is subscribed
     */
    public static void setUserSubscribe(final Context context, final String userEmail, final int qbCustomDataUserId, final Handler successHandler, final Handler errorHandler, final boolean isSubscribed) {
        // Works as lookup then write. getUserNewsletterApiCall lists the User_Newsletter rows for
        // qbCustomDataUserId and requests deletion of every one. Only after that does
        // deleteHandler decide whether to create a fresh row holding userEmail. One progress
        // dialog spans both steps.
        final Dialog progress = AlertDialogUtils.getProgressDialog(context, false, null, "Laden...");
        progress.show();

        // Built up front and captured by deleteHandler, so this same object is the one created
        // later when isSubscribed is true.
        final QBCustomObject newsletter = new QBCustomObject("User_Newsletter");
        HashMap<String, Object> newsletterFields = new HashMap<>();
        newsletterFields.put("UserEmail", userEmail);
        newsletter.setFields(newsletterFields);
        // Handles only the create step; the isShowing check matters because deleteHandler has
        // already dismissed the dialog before createObject is called. Success goes to
        // successHandler and failure to errorHandler, each only when non-null.
        QBCallback callback = new QBCallback() {
            @Override
            public void onComplete(Result result, Object object) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                if (successHandler != null && result.isSuccess()) {
                    successHandler.sendEmptyMessage(0);
                } else if (errorHandler != null && !result.isSuccess()) {
                    errorHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onComplete(Result result) {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                if (successHandler != null && result.isSuccess()) {
                    successHandler.sendEmptyMessage(0);
                } else if (errorHandler != null && !result.isSuccess()) {
                    errorHandler.sendEmptyMessage(0);
                }
            }
        };
        // Constructed with no Looper argument, so it binds to the Looper of the calling thread;
        // setUserSubscribe therefore has to run on a thread that has one, such as the main thread.
        // It is passed as both the success and the failure handler of the lookup, and tells them
        // apart by whether the message data holds newsletterCount, which only the success path
        // puts in.
        Handler deleteHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }

                // When subscribing, the new row is created whether the lookup succeeded or failed.
                // When unsubscribing, the deletion done by the lookup is the whole job: a lookup
                // that came back with, say, newsletterCount 2 reports success, while a failed
                // lookup reports an error.
                if (isSubscribed) {
                    QBCustomObjects.createObject(newsletter, callback);
                } else if (successHandler != null && msg.getData().containsKey("newsletterCount")) {
                    successHandler.sendEmptyMessage(0);
                } else if (errorHandler != null && !msg.getData().containsKey("newsletterCount")) {
                    errorHandler.sendEmptyMessage(0);
                }
            }
        };
        // The true flag makes the lookup send deletion requests for all the rows it finds before
        // deleteHandler runs; the deletes are not awaited, so their completion is not ordered
        // against the later create.
        getUserNewsletterApiCall(qbCustomDataUserId, deleteHandler, deleteHandler, true);
    }


    /**
     * Updates the given user on the server.
     *
     * @param context        the context
     * @param user           the user
     * @param userLocation   the user location, stored as custom data
     * @param successHandler the success handler
     * @param failureHandler the failure handler
     */
    public static void updateUserApiCall(Context context, QBUser user, String userLocation, final Handler successHandler, final Handler failureHandler) {

        // Writes the user with a raw PUT instead of through the SDK, sending a body of the form
        // {"user":{login, email, full_name, phone, custom_data, blob_id}}. userLocation goes into
        // custom_data, which getUserByIdApiCall later reads back into the preferences. No password
        // is sent on this path.
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            // The token is read from the current QuickBlox session at call time; if that throws
            // BaseServiceException, no request is made and the catch below reports failure.
            client.addHeader("QB-Token", QBAuth.getBaseService().getToken());
            client.addHeader("Content-Type", "application/json");

            JsonObject json = new JsonObject();
            JsonObject userJson = new JsonObject();
            userJson.addProperty("login", user.getLogin());
            userJson.addProperty("email", user.getEmail());
            userJson.addProperty("full_name", user.getFullName());
            userJson.addProperty("phone", user.getPhone());
            userJson.addProperty("custom_data", userLocation);
            userJson.addProperty("blob_id", user.getFileId());

            json.add("user", userJson);

            ByteArrayEntity jsonEntity = null;
            try {
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // expected to run; if it did, jsonEntity would stay null and be passed as the
                // body.
                jsonEntity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // URL example: user id 1234 gives QUICKBLOX_API followed by /users/1234.json.
            client.put(context, QUICKBLOX_API + "/users/" + user.getId() + ".json", jsonEntity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Only status 200 counts as success here; any other 2xx status that reaches
                    // onSuccess sends no message to either handler.
                    if (statusCode == 200 && successHandler != null) {
                        successHandler.sendEmptyMessage(0);
                    }
                }

                // loopj calls the String overload when the error body is not JSON and the
                // JSONObject overload when it parses as an object; both send the same empty
                // failure message.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (failureHandler != null) {
                        failureHandler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (failureHandler != null) {
                        failureHandler.sendEmptyMessage(0);
                    }
                }
            });

        } catch (BaseServiceException e) {
            e.printStackTrace();
            if (failureHandler != null) {
                failureHandler.sendEmptyMessage(0);
            }
        }

    }


    /**
     * Creates a new user with POST /users.json, building the same JSON shape as updateUserApiCall
     * plus the password field. Unlike the update, any call of onSuccess counts as success, with no
     * status check. A BaseServiceException while reading the token reports failure without sending
     * a request.
     */
    public static void singUpUserApiCall(Context context, QBUser user, String userLocation, final Handler successHandler, final Handler failureHandler) {

        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("QB-Token", QBAuth.getBaseService().getToken());
            client.addHeader("Content-Type", "application/json");

            JsonObject json = new JsonObject();
            JsonObject userJson = new JsonObject();
            userJson.addProperty("login", user.getLogin());
            userJson.addProperty("email", user.getEmail());
            userJson.addProperty("full_name", user.getFullName());
            userJson.addProperty("phone", user.getPhone());
            userJson.addProperty("password", user.getPassword());
            userJson.addProperty("custom_data", userLocation);
            userJson.addProperty("blob_id", user.getFileId());

            json.add("user", userJson);

            ByteArrayEntity jsonEntity = null;
            try {
                jsonEntity = new ByteArrayEntity(json.toString().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            client.post(context, QUICKBLOX_API + "/users.json", jsonEntity, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (successHandler != null) {
                        successHandler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (failureHandler != null) {
                        failureHandler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (failureHandler != null) {
                        failureHandler.sendEmptyMessage(0);
                    }
                }
            });

        } catch (BaseServiceException e) {
            e.printStackTrace();
            if (failureHandler != null) {
                failureHandler.sendEmptyMessage(0);
            }
        }

    }

    /**
     * Loads the user with the given id and stores its location in the preferences.
     *
     * @param context        the context
     * @param user_id        the user id
     * @param successHandler the success handler
     * @param failureHandler the failure handler
     */
    public static void getUserByIdApiCall(final Context context, final int user_id, final Handler successHandler, final Handler failureHandler) {

        // Fetches one user with GET /users/{user_id}.json and stores its custom_data string as the
        // user location in UserPreferences. This reverses what updateUserApiCall and
        // singUpUserApiCall write. The success message is sent only after the preference is saved,
        // so a receiver can read it straight away.
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("QB-Token", QBAuth.getBaseService().getToken());

            client.get(QUICKBLOX_API + "/users/" + user_id + ".json", new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (failureHandler != null) {
                        failureHandler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (failureHandler != null) {
                        failureHandler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The response wraps the record under user; whatever JsonParserHelper returns
                    // for custom_data is stored as is, with no check.
                    JSONObject user = JsonParserHelper.returnJSONObjectFrom(response, "user");

                    UserPreferences.setUserLocation(context, JsonParserHelper.returnStringForKey("custom_data", user));
                    if (successHandler != null) {
                        successHandler.sendEmptyMessage(0);
                    }
                }
            });

        } catch (BaseServiceException e) {
            e.printStackTrace();
            if (failureHandler != null) {
                failureHandler.sendEmptyMessage(0);
            }
        }

    }


    /**
     * Gets user newsletter api call.
     *
     * @param userId         the user id
     * @param successHandler the success handler
     * @param failureHandler the error handler
     * @param deletion       the deletion
     */
    public static void getUserNewsletterApiCall(int userId, final Handler successHandler, final Handler failureHandler, final boolean deletion) {

        // Lists User_Newsletter rows filtered by user_id. With deletion true, every listed _id is
        // gathered and handed to deleteUserNewsletterByNewsletterId in a single call. The success
        // message is then sent straight away, without waiting for that delete request to finish.
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("QB-Token", QBAuth.getBaseService().getToken());

            RequestParams params = new RequestParams();
            params.add("user_id", String.valueOf(userId));

            client.get(QUICKBLOX_API + "/data/User_Newsletter.json", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    JSONArray newsletterArray = JsonParserHelper.returnJSONArrayFrom(response, "items");


                    // With an empty items array the id list is empty, and the delete method is
                    // still called.
                    if (deletion) {
                        List<String> newslettersId = new ArrayList<>();
                        for (int i = 0; i < newsletterArray.length(); i++) {
                            JSONObject newsletter = JsonParserHelper.returnJSONObjectFrom(newsletterArray, i);
                            newslettersId.add(JsonParserHelper.returnStringForKey("_id", newsletter));
                        }

                        ApiLibrary.deleteUserNewsletterByNewsletterId(newslettersId);
                    }

                    if (successHandler != null) {
                        Message message = new Message();
                        Bundle data = new Bundle();
                        // The count is the number of rows found before any deletion, e.g. 3 when
                        // three rows were listed; setUserSubscribe uses the presence of this key,
                        // not its value, as the success signal.
                        data.putInt("newsletterCount", newsletterArray.length());
                        message.setData(data);
                        successHandler.sendMessage(message);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (failureHandler != null) {
                        failureHandler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (failureHandler != null) {
                        failureHandler.sendEmptyMessage(0);
                    }
                }
            });

        } catch (BaseServiceException e) {
            e.printStackTrace();
            if (failureHandler != null) {
                failureHandler.sendEmptyMessage(0);
            }
        }

    }


    /**
     * Delete user newsletter by newsletter id.
     *
     * @param ids the ids
     */
    public static void deleteUserNewsletterByNewsletterId(List<String> ids) {
        // Deletes several custom-object rows in one request by putting their ids, joined with
        // commas, into the path. The response is ignored. A BaseServiceException while reading the
        // token only prints its trace.
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("QB-Token", QBAuth.getBaseService().getToken());
            // List.toString gives a form like [a1, b2]; stripping the brackets and spaces yields
            // a1,b2, so the URL ends with /data/User_Newsletter/a1,b2. This expects ids that
            // contain no brackets or spaces of their own. For an empty list the path ends at
            // /data/User_Newsletter/ with no id.
            String url = QUICKBLOX_API + "/data/User_Newsletter/" + ids.toString().replace("[", "").replace("]", "").replace(" ", "");
            client.delete(url, new JsonHttpResponseHandler() {
            });

        } catch (BaseServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets user residence.
     *
     * @param userLocation    the user location
     * @param successHandler the success handler
     * @param errorHandler   the error handler
     */
    public static void setUserResidence(final Context context, final String userLocation, final Handler successHandler, final Handler errorHandler) {
        // Creates a User_Details custom object whose single field, UserResidence, holds
        // userLocation. The dialog is dismissed before any handler is messaged, and only the
        // handler that matches the outcome hears back.
        final Dialog progress = AlertDialogUtils.getProgressDialog(context, false, null, "Laden...");
        progress.show();

        final QBCustomObject userDetails = new QBCustomObject("User_Details");
        HashMap<String, Object> userDetailsFields = new HashMap<>();
        userDetailsFields.put("UserResidence", userLocation);
        userDetails.setFields(userDetailsFields);
        QBCustomObjects.createObject(userDetails, new QBCallback() {
            @Override
            public void onComplete(Result result, Object object) {
                progress.dismiss();
                if (successHandler != null && result.isSuccess()) {
                    successHandler.sendEmptyMessage(0);
                } else if (errorHandler != null && !result.isSuccess()) {
                    errorHandler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onComplete(Result result) {
                progress.dismiss();
                if (successHandler != null && result.isSuccess()) {
                    successHandler.sendEmptyMessage(0);
                } else if (errorHandler != null && !result.isSuccess()) {
                    errorHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Sends report.
     *
     * @param context         the context
     * @param reportText      the report text
     * @param reportType      the report type
     * @param reportImageFile the optional image to attach
     * @param successHandler  the success handler
     */
    public static void sendReport(final Context context, final String reportText, final ReportAbuseActivity.ReportType reportType, final File reportImageFile, final Handler successHandler) {
        // Runs in two steps. First a Report_Abuse object with Description and Type is created. If
        // that succeeds and an image file was given, uploadImage attaches the file. The progress
        // dialog, the toast and the success message are left to whichever step finishes last.
        final Dialog progress = AlertDialogUtils.getProgressDialog(context, false, null, "Laden...");
        progress.show();

        final QBCustomObject report = new QBCustomObject("Report_Abuse");
        HashMap<String, Object> reportFields = new HashMap<>();
        reportFields.put("Description", reportText);

        // Type stores a label read from the app's resources rather than the enum name, so the
        // stored text follows the resources for the current locale; OTHERS and any unlisted value
        // share option 3. A null reportType throws NullPointerException at the switch, before any
        // request is made.
        switch (reportType) {
            case NON_ELECTRIC:
                reportFields.put("Type", context.getResources().getString(R.string.report_option_1));
                break;
            case INCOMPATIBLE_VEHICLE:
                reportFields.put("Type", context.getResources().getString(R.string.report_option_2));
                break;
            case OTHERS:
                reportFields.put("Type", context.getResources().getString(R.string.report_option_3));
                break;
            default:
                reportFields.put("Type", context.getResources().getString(R.string.report_option_3));
                break;
        }

        report.setFields(reportFields);

        QBCustomObjects.createObject(report, new QBCallback() {
            @Override
            public void onComplete(Result result, Object object) {

                // A failed create, or a missing image, ends here: the toast and the dismissal
                // happen now and uploadImage is never called. Both overloads repeat this so the
                // behaviour does not depend on which one the SDK invokes.
                if (result.isSuccess() && reportImageFile != null) {
                    uploadImage(result, context, report, reportImageFile, successHandler, progress);
                } else {
                    Toast.makeText(context, result.isSuccess() ? R.string.report_sent : R.string.report_error, Toast.LENGTH_LONG).show();
                    progress.dismiss();
                    if (successHandler != null && result.isSuccess()) {
                        successHandler.sendEmptyMessage(0);
                    }
                }
            }

            @Override
            public void onComplete(Result result) {
                if (result.isSuccess() && reportImageFile != null) {
                    uploadImage(result, context, report, reportImageFile, successHandler, progress);
                } else {
                    Toast.makeText(context, result.isSuccess() ? R.string.report_sent : R.string.report_error, Toast.LENGTH_LONG).show();
                    progress.dismiss();
                    if (successHandler != null && result.isSuccess()) {
                        successHandler.sendEmptyMessage(0);
                    }
                }
            }
        });
    }

    /**
     * Upload image to server.
     *
     * @param result         the result
     * @param context        the context
     * @param customObject   the custom object
     * @param reportImage    the image file to upload
     * @param successHandler the success handler
     * @param progress       the progress
     */
    private static void uploadImage(Result result, final Context context, final QBCustomObject customObject, File reportImage, final Handler successHandler, final Dialog progress) {
        // Uploads the file into the Photo file field of the given custom object. The shown callers
        // pass only successful results, so for them this check always passes.
        if (result.isSuccess()) {
            QBCustomObjectsFiles.uploadFile(reportImage, customObject, "Photo", new QBCallback() {
                // This result parameter shadows the outer one, so the toast and the success
                // message reflect the upload, not the earlier create.
                @Override
                public void onComplete(Result result, Object object) {
                    progress.dismiss();
                    Toast.makeText(context, result.isSuccess() ? R.string.report_sent : R.string.report_error, Toast.LENGTH_LONG).show();
                    if (successHandler != null && result.isSuccess()) {
                        successHandler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onComplete(Result result) {
                    progress.dismiss();
                    Toast.makeText(context, result.isSuccess() ? R.string.report_sent : R.string.report_error, Toast.LENGTH_LONG).show();
                    if (successHandler != null && result.isSuccess()) {
                        successHandler.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

    /**
     * Save message to history.
     *
     * @param dialogId      the dialog id
     * @param messageToSave the message to save
     * @param occupant_id   the occupant id
     */
    public static void saveMessageToHistory(String dialogId, String messageToSave, String occupant_id) {
        // Posts a chat message record to /chat/Message.json, with chat_dialog_id, message and
        // recipient_id as request parameters. Every callback only calls its superclass, so the
        // caller gets no result. A BaseServiceException while reading the token just prints its
        // trace.
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("QB-Token", QBAuth.getBaseService().getToken());
            client.addHeader("Content-Type", "application/json");

            RequestParams params = new RequestParams();

            params.put("chat_dialog_id", dialogId);
            params.put("message", messageToSave);
            params.put("recipient_id", occupant_id);

            client.post(QUICKBLOX_API + "/chat/Message.json", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });

        } catch (BaseServiceException e) {
            e.printStackTrace();
        }
    }

    /**
     * Send push.
     *
     * @param userIds the user ids
     * @param message the message
     */
    public static void sendPush(StringifyArrayList<Integer> userIds, String message) {

        // Fires a push event to the listed user ids in the PRODUCTION environment. Both completion
        // callbacks are empty, so success and failure are equally silent to the caller.
        QBEvent qbEvent = new QBEvent();
        qbEvent.setNotificationType(QBNotificationType.PUSH);
        qbEvent.setEnvironment(QBEnvironment.PRODUCTION);
        qbEvent.setMessage(message);
        qbEvent.setUserIds(userIds);

        QBMessages.createEvent(qbEvent, new QBCallback() {
            @Override
            public void onComplete(Result result, Object data) {

            }

            @Override
            public void onComplete(Result result) {

            }
        });

    }

    /**
     * Loads all chat dialogs and posts them to the success handler under "listOfChats".
     *
     * @param context        the context
     * @param successHandler the success handler
     */
    public static void getAllChats(final Context context, final Handler successHandler) {
        // Fetches GET /chat/Dialog.json and turns each item into a QBChatDialog; the resulting
        // ArrayList is posted under listOfChats. The dialog is dismissed on every path, including
        // a token failure, but only a 200 response reaches the handler.
        final Dialog progress = AlertDialogUtils.getProgressDialog(context, false, null, "Laden...");
        progress.show();

        AsyncHttpClient client = new AsyncHttpClient();
        try {
            client.addHeader("QB-Token", QBAuth.getBaseService().getToken());
            client.get(QUICKBLOX_API + "/chat/Dialog.json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (statusCode == 200) {
                        ArrayList<QBChatDialog> chatDialogList = new ArrayList<>();
                        JSONArray chatArray = JsonParserHelper.returnJSONArrayFrom(response, "items");
                        for (int i = 0; i < chatArray.length(); i++) {
                            JSONObject chatJson = JsonParserHelper.returnJSONObjectFrom(chatArray, i);
                            QBChatDialog chatDialog = new QBChatDialog();
                            chatDialog.setLastMessage(JsonParserHelper.returnStringForKey("last_message", chatJson));
                            chatDialog.setId(JsonParserHelper.returnStringForKey("_id", chatJson));
                            chatDialog.setUnreadMessagesCount(JsonParserHelper.returnIntForKey("unread_messages_count", chatJson));
                            chatDialog.setType(QBChatDialog.QBChatType.fromInteger(JsonParserHelper.returnIntForKey("type", chatJson)));
                            chatDialog.setUserId(JsonParserHelper.returnIntForKey("user_id", chatJson));
                            chatDialog.setLastMessageUserId(JsonParserHelper.returnIntForKey("last_message_user_id", chatJson));
                            chatDialog.setName(JsonParserHelper.returnStringForKey("name", chatJson));
                            chatDialog.setXmppRoomJid(JsonParserHelper.returnStringForKey("xmpp_room_jid", chatJson));
                            // The int read of last_message_date_sent is compared with -99, and
                            // when it matches, the current time is used. Otherwise the value is
                            // read as a long count of seconds and multiplied by 1000L into the
                            // milliseconds Date expects, e.g. 1400000000 becomes 1400000000000.
                            if (JsonParserHelper.returnIntForKey("last_message_date_sent", chatJson) != -99) {
                                chatDialog.setLastMessageDateSent(new Date(JsonParserHelper.returnLongForKey("last_message_date_sent", chatJson) * 1000L));
                            } else {
                                chatDialog.setLastMessageDateSent(new Date());
                            }
                            ArrayList<Integer> occupantsIds = new ArrayList<>();
                            JSONArray occupants_ids = JsonParserHelper.returnJSONArrayFrom(chatJson, "occupants_ids");
                            // The id of the user returned by Ladidaar.getInstance().getQbUser() is
                            // skipped, so occupantsIds lists only the other participants; with
                            // occupants 5 and 9 and a current user of 5, the list is [9].
                            for (int j = 0; j < occupants_ids.length(); j++) {
                                if (JsonParserHelper.returnIntForKey(occupants_ids, j) != Ladidaar.getInstance().getQbUser().getId()) {
                                    occupantsIds.add(Integer.valueOf(JsonParserHelper.returnIntForKey(occupants_ids, j)));
                                }
                            }
                            chatDialog.setOccupantsIds(occupantsIds);
                            chatDialogList.add(chatDialog);

                        }

                        if (successHandler != null) {
                            Bundle b = new Bundle();
                            b.putSerializable("listOfChats", chatDialogList);
                            Message m = new Message();
                            m.setData(b);
                            // dispatchMessage runs the handler's code at once, on the thread
                            // delivering this callback, instead of queueing it on the handler's
                            // Looper; the list is therefore handled before the progress dialog is
                            // dismissed below.
                            successHandler.dispatchMessage(m);
                        }

                    }
                    progress.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    progress.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    progress.dismiss();
                }
            });
        } catch (BaseServiceException e) {
            e.printStackTrace();
            progress.dismiss();
        }

    }

    /**
     * Gets the list of pins to show into the google map.
     *
     * @param context        the context
     * @param type           the kind of search
     * @param input          the city, the postcode or the latitude, depending on the type
     * @param input2         the longitude, used for geo location searches
     * @param radius         the radius
     * @param successHandler the success handler
     * @param requestDate    the request date
     * @return the list of points
     */
    public static List<ChargingPoint> getListOfPoints(final Context context, final PointsType type, final String input, String input2, float radius, final Handler successHandler, String requestDate) {

        // Queries the charging-point service and fills listOfPoints from its data array. The list
        // is returned at once and is still empty at that point; entries are added later, when the
        // response arrives. The same list object is also handed to successHandler under
        // ListOfPins.
        final Dialog progress = AlertDialogUtils.getProgressDialog(context, false, null, "Laden...");
        progress.show();

        final List<ChargingPoint> listOfPoints = new ArrayList<>();
        RequestParams requestParams = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();

        // Every request carries method=getpoints and the radius as text, e.g. 5.0f becomes 5.0.
        // The type then adds city, postcode, or the lat and lng pair.
        requestParams.put("method", "getpoints");
        requestParams.put("radius", String.valueOf(radius));

        switch (type) {
            case CITY:
                requestParams.put("city", input);
                break;
            case GEO_LOCATION:
                requestParams.put("lat", input);
                requestParams.put("lng", input2);
                break;
            case POSTCODE:
                requestParams.put("postcode", input);
                break;
        }

        // Sets loopj's connection and socket timeouts to 180000 ms, which is three minutes.
        client.setTimeout(180000);
        client.get(POINTS_API, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // The body's status field picks the outcome: 0 parses the points and messages the
                // handler, 1 shows a no-results toast, and any other value only dismisses the
                // dialog. Each point is copied field by field from capitalised JSON keys; Lat and
                // Lng are read as floats and every other field as a string.
                if (JsonParserHelper.returnIntForKey("status", response) == 0) {
                    JSONArray listOfChargingPointsJson = JsonParserHelper.returnJSONArrayFrom(response, "data");

                    for (int i = 0; i < listOfChargingPointsJson.length(); i++) {
                        JSONObject chargingPointJson = JsonParserHelper.returnJSONObjectFrom(listOfChargingPointsJson, i);

                        ChargingPoint chargingPoint = new ChargingPoint();
                        chargingPoint.setPointId(JsonParserHelper.returnStringForKey("PointId", chargingPointJson));
                        chargingPoint.setLng(JsonParserHelper.returnFloatForKey("Lng", chargingPointJson));
                        chargingPoint.setLat(JsonParserHelper.returnFloatForKey("Lat", chargingPointJson));
                        chargingPoint.setName(JsonParserHelper.returnStringForKey("Name", chargingPointJson));
                        chargingPoint.setAddress(JsonParserHelper.returnStringForKey("Address", chargingPointJson));
                        chargingPoint.setPostCode(JsonParserHelper.returnStringForKey("PostCode", chargingPointJson));
                        chargingPoint.setCity(JsonParserHelper.returnStringForKey("City", chargingPointJson));
                        chargingPoint.setCountry(JsonParserHelper.returnStringForKey("Country", chargingPointJson));
                        chargingPoint.setPhone(JsonParserHelper.returnStringForKey("Phone", chargingPointJson));
                        chargingPoint.setUrl(JsonParserHelper.returnStringForKey("Url", chargingPointJson));
                        chargingPoint.setOwner(JsonParserHelper.returnStringForKey("Owner", chargingPointJson));
                        chargingPoint.setEmail(JsonParserHelper.returnStringForKey("Email", chargingPointJson));
                        chargingPoint.setOpenTimes(JsonParserHelper.returnStringForKey("OpenTimes", chargingPointJson));
                        chargingPoint.setChargeType(JsonParserHelper.returnStringForKey("ChargeType", chargingPointJson));
                        chargingPoint.setConnectorType(JsonParserHelper.returnStringForKey("ConnectorType", chargingPointJson));
                        chargingPoint.setNrOutlets(JsonParserHelper.returnStringForKey("NrOutlets", chargingPointJson));
                        chargingPoint.setPriceMethod(JsonParserHelper.returnStringForKey("PriceMethod", chargingPointJson));
                        chargingPoint.setPrice(JsonParserHelper.returnStringForKey("Price", chargingPointJson));
                        chargingPoint.setPower(JsonParserHelper.returnStringForKey("Power", chargingPointJson));
                        chargingPoint.setVehicle(JsonParserHelper.returnStringForKey("Vehicle", chargingPointJson));
                        chargingPoint.setAvailableOutlets(JsonParserHelper.returnStringForKey("AvailableOutlets", chargingPointJson));
                        chargingPoint.setOccupied(JsonParserHelper.returnStringForKey("Occupied", chargingPointJson));
                        chargingPoint.setFailure(JsonParserHelper.returnStringForKey("Failure", chargingPointJson));

                        listOfPoints.add(chargingPoint);
                    }
                    if (successHandler != null) {
                        Bundle b = new Bundle();
                        b.putSerializable("ListOfPins", (Serializable) listOfPoints);
                        // requestDate is passed back unchanged next to the list, so the receiver
                        // gets the same value it supplied with this request.
                        b.putString("requestDate", requestDate);
                        Message m = new Message();
                        m.setData(b);
                        successHandler.dispatchMessage(m);
                    }
                } else if (JsonParserHelper.returnIntForKey("status", response) == 1) {
                    Toast.makeText(context, context.getResources().getString(R.string.pins_no_results_message), Toast.LENGTH_LONG).show();
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                progress.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                progress.dismiss();
            }

            @Override
            public void onCancel() {
                super.onCancel();
                progress.dismiss();
            }
        });
        return listOfPoints;
    }

    /**
     * Geocodes the given address and posts its coordinates to the success handler.
     *
     * @param context        the context
     * @param address        the address to look up
     * @param successHandler the success handler
     */
    public static void getGeoPointFromLocation(final Context context, String address, final Handler successHandler) {
        final Dialog progress = AlertDialogUtils.getProgressDialog(context, false, null, "Laden...");
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams requestParams = new RequestParams();
        requestParams.put("address", address);
        requestParams.put("sensor", "false");
        client.get(GEOCODER_API, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Only status OK is processed. The coordinates come from
                // results[0].geometry.location, e.g. a location of {lat: 52.37, lng: 4.89} posts
                // those two doubles under lat and lng.
                if (JsonParserHelper.returnStringForKey("status", response).equals("OK")) {

                    JSONObject locationJson = JsonParserHelper.returnJSONObjectFrom(JsonParserHelper.returnJSONObjectFrom(JsonParserHelper.returnJSONObjectFrom(JsonParserHelper.returnJSONArrayFrom(response,
                            "results"), 0), "geometry"), "location");
                    double lat = JsonParserHelper.returnDoubleForKey("lat", locationJson);
                    double lon = JsonParserHelper.returnDoubleForKey("lng", locationJson);

                    // A 0,0 pair counts as no result and posts nothing, while one non-zero
                    // coordinate is enough to post; dispatchMessage runs the handler synchronously
                    // inside this callback.
                    if ((lat != 0 || lon != 0) && successHandler != null) {
                        Message m = new Message();
                        Bundle data = new Bundle();
                        data.putDouble("lat", lat);
                        data.putDouble("lng", lon);
                        m.setData(data);
                        successHandler.dispatchMessage(m);
                    }
                }
                progress.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                progress.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                progress.dismiss();
            }
        });


    }

    /**
     * Deletes a chat message and posts its list position to the success handler.
     *
     * @param dialogId  the dialog id
     * @param messageId the message id
     * @param position  the position of the message in the list
     */
    public static void deleteMessage(final Context context, final String dialogId, final String messageId, final int position, final Handler successHandler) {

        // Deletes one message with DELETE /chat/Message/{messageId},{dialogId}.json, e.g. ids m1
        // and d1 give /chat/Message/m1,d1.json. On a 200 the handler receives, in a Bundle, the
        // position the caller passed in, unchanged. Every other outcome, including a token
        // failure, only dismisses the dialog.
        final Dialog progress = AlertDialogUtils.getProgressDialog(context, false, null, "Laden...");
        progress.show();
        AsyncHttpClient client = new AsyncHttpClient();

        try {
            client.addHeader("Content-Type", "application/json");
            client.addHeader("QB-Token", QBAuth.getBaseService().getToken());
            String url = QUICKBLOX_API + "/chat/Message/" + messageId + "," + dialogId + ".json";
            // A plain AsyncHttpResponseHandler is used, so the response body is never parsed; only
            // the status code is checked.
            client.delete(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200 && successHandler != null) {
                        Message message = new Message();
                        Bundle data = new Bundle();
                        data.putInt("position", position);
                        message.setData(data);
                        successHandler.sendMessage(message);
                    }
                    progress.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    progress.dismiss();
                }
            });
        } catch (BaseServiceException e) {
            progress.dismiss();
        }
    }

    /**
     * Deletes a chat dialog.
     *
     * @param chatId the chat dialog id
     */
    public static void deleteChatDialog(final Context context, String chatId, final Handler successHandler) {
        // Deletes a whole dialog with DELETE /chat/Dialog/{chatId}.json and sends an empty message
        // only on status 200. Failures and a token error just dismiss the dialog and tell the
        // caller nothing.
        final Dialog progress = AlertDialogUtils.getProgressDialog(context, false, null, "Laden...");
        progress.show();
        AsyncHttpClient client = new AsyncHttpClient();

        try {
            client.addHeader("Content-Type", "application/json");
            client.addHeader("QB-Token", QBAuth.getBaseService().getToken());
            String url = QUICKBLOX_API + "/chat/Dialog/" + chatId + ".json";
            client.delete(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (statusCode == 200 && successHandler != null) {
                        successHandler.sendEmptyMessage(0);
                    }
                    progress.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    progress.dismiss();

                }
            });
        } catch (BaseServiceException e) {
            progress.dismiss();
        }
    }

    /**
     * Renames a chat dialog, or removes an occupant from it when an occupant id is given.
     *
     * @param chatId the chat dialog id
     */
    public static void updateChatDialog(final Context context, final String chatId, final String name, final String occupant_id_to_remove, final Handler successHandler) {

        // Sends one of two PUT updates to /chat/Dialog/{chatId}.json. When occupant_id_to_remove
        // is non-empty it removes that occupant and ignores name; otherwise it sets the name. The
        // same test later picks which success message is sent.
        final Dialog progress = AlertDialogUtils.getProgressDialog(context, false, null, "Laden...");
        progress.show();
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();

        // occupant_id_to_remove has to be a decimal integer string such as 42, because
        // Integer.valueOf parses it outside what the JSONException catch covers. For 42 the
        // pull_all object then holds occupants_ids [42].
        if (!StringUtil.isNullOrEmpty(occupant_id_to_remove)) {

            JSONObject pull_all = new JSONObject();
            try {
                JSONArray occupants_ids = new JSONArray();
                occupants_ids.put(Integer.valueOf(occupant_id_to_remove));
                pull_all.put("occupants_ids", occupants_ids);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            params.put("pull_all", pull_all);
            // The JSON streamer makes loopj send the params as a JSON body instead of form fields,
            // so pull_all goes out as a nested object; the rename branch keeps the default
            // encoding.
            params.setUseJsonStreamer(true);
        } else {
            params.put("name", name);
        }
        try {
            client.addHeader("Content-Type", "application/json");
            client.addHeader("QB-Token", QBAuth.getBaseService().getToken());
            String url = QUICKBLOX_API + "/chat/Dialog/" + chatId + ".json";
            client.put(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    // A rename reports newName using the name that was sent, not one read from the
                    // response; an occupant removal sends an empty message. Statuses other than
                    // 200 send nothing.
                    if (statusCode == 200 && successHandler != null) {
                        if (StringUtil.isNullOrEmpty(occupant_id_to_remove)) {
                            Message message = new Message();
                            Bundle data = new Bundle();
                            data.putString("newName", name);
                            message.setData(data);
                            successHandler.sendMessage(message);
                        } else {
                            successHandler.sendEmptyMessage(0);
                        }
                    }
                    progress.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    progress.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    progress.dismiss();
                }
            });
        } catch (BaseServiceException e) {
            progress.dismiss();
        }
    }

}
