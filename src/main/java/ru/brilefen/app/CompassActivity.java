package ru.brilefen.app;

import android.annotation.SuppressLint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import ru.brilefen.app.helpers.GPSTracker;
import ru.brilefen.app.helpers.Helpers;

/**
 * Turns a compass rose with the device heading and an arrow toward the fixed point passed to
 * bearing below.
 */
public class CompassActivity extends BaseActivity implements SensorEventListener  {

    private ImageView imageCompass;
    private float currentDegree = 0f;
    private ImageView imageArrow;
    private float currentDegreeArrow = 0f;

    private SensorManager mSensorManager;
    TextView tvHeading;
    Double lat = 0.0;
    Double lng = 0.0;
    float headingJerusalem = 0f;
    float[] aValues = new float[3];
    float[] mValues = new float[3];
    private Helpers helpers;

    Toolbar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLocale();
        setContentView(R.layout.activity_compass);
        actionBar = findViewById(R.id.action_bar);
        actionBar.setTitle(R.string.Compass);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setSupportActionBar(actionBar);


        drawerLayout = findViewById(R.id.leftDrawerLayout);
        rightDrawerLayout = findViewById(R.id.right_drawer_layout);

        // our compass image
        imageCompass = findViewById(R.id.imageViewCompass);
        // our arrow image
        imageArrow = findViewById(R.id.imageViewArrow);

        // TextView that will tell the user what degree is he heading
        tvHeading = findViewById(R.id.tvHeading);

        // initialize your android device sensor capabilities
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        helpers = new Helpers(CompassActivity.this);
        // check if user grants permission to the application
        // Without permission or a location fix, headingJerusalem stays 0, so the arrow turns
        // exactly like the rose.
        if (helpers.checkLocationPermission()) {
            @SuppressLint("MissingPermission") GPSTracker gpsTracker = new GPSTracker(CompassActivity.this);
            if (gpsTracker.canGetLocation()) {
                lat = gpsTracker.getLatitude();
                lng = gpsTracker.getLongitude();

                // Argument order is own latitude, own longitude, target latitude, target
                // longitude. The result is combined with the azimuth in degrees, so it must be in
                // degrees.
                headingJerusalem = Helpers.bearing(lat, lng, 31.776718900000000, 35.232319800000000);
            }
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        init();
    }



    @Override
    protected void onResume() {
        super.onResume();

        // for the system's orientation sensor registered listeners
        Sensor magneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        mSensorManager.registerListener(this, magneticField, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // to stop the listener and save battery
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Copies are kept because the framework may reuse event.values; each array holds the
            // latest reading of its sensor.
            aValues = event.values.clone();

        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            mValues = event.values.clone();
        }
        float rotationMatrix[] = new float[9];
        float orientation[] = new float[3];
        SensorManager.getRotationMatrix(rotationMatrix, null, aValues, mValues);
        SensorManager.getOrientation(rotationMatrix, orientation);
        // orientation[0] is in radians from -π to π, so azimuth runs from -180 to 180, e.g. 1.5708
        // rad gives 90 degrees.
        float azimuth = (float) Math.toDegrees(orientation[0]);

        tvHeading.setText("Heading: " + Float.toString(azimuth) + " degrees");

        // Turning the rose against the heading keeps its north on magnetic north.
        float degree = -azimuth;

        // rotation animation - reverse turn degree degrees
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        // how long the animation will take place
        ra.setDuration(210);

        // keep the end state of the animation
        ra.setFillAfter(true);

        // Start animation of compass image
        imageCompass.startAnimation(ra);
        currentDegree = degree;

        // Animation Arrow
        RotateAnimation raa = new RotateAnimation(
                currentDegreeArrow,
                headingJerusalem - azimuth,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        // how long the animation will take place
        raa.setDuration(210);
        // keep the end state of the animation
        raa.setFillAfter(true);
        // Start animation of arrow image
        imageArrow.startAnimation(raa);
        // Must equal the end angle of raa so the next arrow animation starts where this one
        // stopped.
        currentDegreeArrow = headingJerusalem - azimuth;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not in use
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
