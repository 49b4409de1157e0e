/*
 * Form for reporting a charging point problem. The camera button launches any app that handles
 * image capture; the returned thumbnail is scaled, shown and written to a private JPEG file. The
 * send button hands the description, the type chosen in the radio group and that file (or null) to
 * ApiLibrary.sendReport. The reply comes back through sentHandler, which clears the form. Only one
 * photo is kept at a time, since every capture writes the same file.
 */
package nl.bratabex.ladidaar.screens.report;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import nl.bratabex.ladidaar.R;
import nl.bratabex.ladidaar.screens.miscellaneous.BaseActivity;
import nl.bratabex.ladidaar.utils.ApiLibrary;

/**
 * Reports abuse of a charging point: a description, its type and an optional photo.
 */
public class ReportAbuseActivity extends BaseActivity {

    /**
     * The category passed to sendReport. getReportType maps the radio buttons onto these values.
     */
    public enum ReportType {
        NON_ELECTRIC, INCOMPATIBLE_VEHICLE, OTHERS
    }

    /**
     * onActivityResult checks this request code to recognise the camera result.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;

    private EditText mDescriptionEditText;
    private RadioGroup mReportTypeRadioGroup;
    private ImageView mPhotoImageView;
    /**
     * Set only after the JPEG has been written and closed; null means the report goes without a
     * photo.
     */
    private File mPhotoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_abuse);
        findViews();
    }

    private void findViews() {
        mDescriptionEditText = (EditText) findViewById(R.id.reportDescriptionEditText);
        mReportTypeRadioGroup = (RadioGroup) findViewById(R.id.reportTypeRadioGroup);
        mPhotoImageView = (ImageView) findViewById(R.id.reportPhotoImageView);

        findViewById(R.id.reportPhotoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // resolveActivity returns null on devices with no app that can capture images.
                // Skipping the launch then avoids ActivityNotFoundException, and the tap does
                // nothing.
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            }
        });

        findViewById(R.id.sendReportButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are read at tap time; an empty description is sent as it is.
                ApiLibrary.sendReport(me, mDescriptionEditText.getText().toString(), getReportType(), mPhotoFile, sentHandler);
            }
        });
    }

    private ReportType getReportType() {
        // With no button checked the id is -1, which falls to the default and gives OTHERS.
        switch (mReportTypeRadioGroup.getCheckedRadioButtonId()) {
            case R.id.reportOption1RadioButton:
                return ReportType.NON_ELECTRIC;
            case R.id.reportOption2RadioButton:
                return ReportType.INCOMPATIBLE_VEHICLE;
            default:
                return ReportType.OTHERS;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // Without EXTRA_OUTPUT, the camera app returns only a small thumbnail Bitmap under
            // "data".
            Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
            int newImageWidth = 150;
            // The height keeps the aspect ratio using integer math. For example, a 320x240
            // thumbnail becomes 150 wide and 240*150/320 = 112 high, the .5 being dropped. false
            // turns off filtering while scaling.
            Bitmap image = Bitmap.createScaledBitmap(imageBitmap, newImageWidth, imageBitmap.getHeight() * newImageWidth / imageBitmap.getWidth(), false);
            mPhotoImageView.setImageBitmap(image);
            mPhotoImageView.setVisibility(View.VISIBLE);
            // The file has a fixed name in app-private storage, so each capture replaces the last.
            File file = new File(getFilesDir(), "report.jpeg");
            try {
                FileOutputStream fOut = new FileOutputStream(file);
                // Quality 100 keeps the most detail; the 150-pixel width keeps the file small
                // regardless.
                image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.close();
                mPhotoFile = file;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the form once the report is stored.
     */
    private Handler sentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Resets every input the report reads, so the next report starts empty. The Handler is
            // built with the activity on the main thread, so this runs there and may touch views.
            mDescriptionEditText.setText("");
            mReportTypeRadioGroup.clearCheck();
            mPhotoImageView.setVisibility(View.GONE);
            mPhotoFile = null;
        }
    };
}
