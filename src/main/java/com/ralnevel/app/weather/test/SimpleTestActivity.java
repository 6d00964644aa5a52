/*
 * Shows the view of a WeatherController full screen and keeps the controller's pause state in step
 * with the activity lifecycle. A tap on that view also toggles the controller between paused and
 * resumed.
 */
package com.ralnevel.app.weather.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ralnevel.app.weather.api.WeatherController;

public class SimpleTestActivity extends Activity {

    private WeatherController mController;
    /**
     * Tracks only tap-driven pauses. onResume below clears this flag, since it resumes the
     * controller.
     */
    private boolean paused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController = new WeatherController(this);
        View view = mController.getView();
        setContentView(view);

        // A first tap pauses the controller and the next one resumes it. Because onResume resets
        // the flag, the first tap after returning to the activity always pauses.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (paused) {
                    mController.onResume();
                    paused = false;
                } else {
                    mController.onPause();
                    paused = true;
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The controller is paused whenever the activity pauses, even if a tap had already paused
        // it.
        mController.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mController.onResume();
        paused = false;
    }
}
