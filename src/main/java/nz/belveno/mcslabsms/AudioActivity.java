/*
 * Records one microphone clip per visit and hands its place back to the caller. Each tap toggles
 * on whether mRecorder is set: start() builds a timestamped file and a prepared recorder, and
 * stop() releases it, returns the directory and name as the result and finishes the screen.
 * mRecorder doubles as the recording flag, so every path that ends or abandons a recording sets it
 * back to null.
 */
package nz.belveno.mcslabsms;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nz.norberel.helpers.Helpers;

/**
 * Records sound into <storage>/Belveno/Audio/. The first tap starts, the second stops and returns
 * RESULT_OK with "DirectoryName" (ending in "/") and "FileName".
 */
public class AudioActivity extends Activity implements View.OnClickListener {
    /**
     * Non-null only between a successful start() and the next stop(); onClick and onPause read it
     * as whether a recording is running.
     */
    private MediaRecorder mRecorder;
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        findViewById(R.id.recordButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mRecorder == null) {
            start();
        } else {
            stop();
        }
    }

    private void start() {
        File directory = new File(Helpers.getStoragePath(this) + "/Belveno/Audio/");
        directory.mkdirs();
        // The name is the local time to the second (yyyyMMddHHmmss) plus .3gp; the English locale
        // keeps the digits ASCII whatever the device language.
        mFile = new File(directory, new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date()) + ".3gp");
        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, then output format, then the output file
        // and encoder, then prepare(); setting the encoder before the format throws
        // IllegalStateException.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(mFile.getAbsolutePath());
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            // A recorder that failed to prepare is released and cleared, so the next tap runs
            // start() again instead of stop().
            mRecorder.release();
            mRecorder = null;
            Toast.makeText(this, "Sound recording is not available", Toast.LENGTH_SHORT).show();
            return;
        }
        mRecorder.start();
        ((Button) findViewById(R.id.recordButton)).setText("Stop recording");
    }

    private void stop() {
        mRecorder.stop();
        mRecorder.release();
        mRecorder = null;
        Intent data = new Intent();
        data.putExtra("DirectoryName", mFile.getParent() + "/");
        data.putExtra("FileName", mFile.getName());
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends the recording and keeps what was recorded.
        if (mRecorder != null) {
            stop();
        }
    }
}
