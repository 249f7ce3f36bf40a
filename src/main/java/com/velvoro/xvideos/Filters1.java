/*
 * Shows a live camera preview through a CameraRenderer attached to a TextureView and lets the user
 * pick a filter from a scrollable tab strip or the options menu. A bottom navigation bar toggles
 * photo and video mode with a short centre press and captures with a long press; its side items
 * open the store listing or flip the camera. The booleans "video" (video mode) and "camera" in the
 * "space" preferences are written by these handlers and read back by the capture code and the
 * preview transform, so every part agrees on mode and facing. Photos are written as PNG files
 * under Pictures/Video FX and then media-scanned. Video goes through the platform's screen-capture
 * consent screen, whose result starts a ScreenRecorder that the next short centre press stops.
 * Camera permission must be granted before the renderer exists, and a grant restarts the activity.
 */
package com.velvoro.xvideos;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.luseen.spacenavigation.SpaceItem;
import com.luseen.spacenavigation.SpaceNavigationView;
import com.luseen.spacenavigation.SpaceOnClickListener;
import com.luseen.spacenavigation.SpaceOnLongClickListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Filters1 extends AppCompatActivity {
    private static final String TAG = "Filters1";
    private TextureView textureView;
    public ProgressBar progressBar;
    /**
     * Last filter id chosen from the options menu; it starts as the unfiltered filter0, and a
     * preview touch replaces it with the tab's filter.
     */
    private int filterId = R.id.filter0;
    /**
     * Counts short centre presses; on the third one a hint toast is shown and it resets to 0, and
     * a long press also resets it.
     */
    private int click_count = 0;
    /**
     * Counts tab selections and is never reset, so the equality test in the tab listener triggers
     * the interstitial only once per activity instance, on the seventh selection.
     */
    private int tab_count = 0;
    /**
     * Stays null until setupCameraPreviewView runs, which only happens when camera permission is
     * already held; the click and tab handlers therefore null-check it.
     */
    private CameraRenderer renderer;
    private TabLayout mTabs;
    /**
     * Tab position N is mapped to the resource id named "filterN", so this order must match those
     * ids: 21 entries give filter0 to filter20, with "Original" at 0 as the unfiltered view.
     */
    private String[] tabs = new String[]{"Original",
            "EdgeDectection",
            "Pixelize",
            "EMInterference",
            "TrianglesMosaic",
            "Legofied",
            "TileMosaic",
            "Blueorange",
            "ChromaticAberration",
            "BasicDeform",
            "Contrast",
            "NoiseWarp",
            "Refraction",
            "Mapping",
            "Crosshatch",
            "LichtensteinEsque",
            "AsciiArt",
            "MoneyFilter",
            "Cracked",
            "Polygonization",
            "JFAVoronoi"};
    private SpaceNavigationView spaceNavigationView;
    private SharedPreferences sharedPreferences;
    /**
     * Name of the preferences file holding the "video" flag (true means video mode) and the
     * "camera" flag (true after switching to the back camera).
     */
    public static final String PREF_FILE_NAME = "space";
    private InterstitialAd mInterstitialAd;
    /**
     * Position of the last selected tab, used to restore its filter when a preview touch ends.
     */
    private int tabPosition;
    private Tracker mTracker;
    /**
     * Sent with the screen-capture intent; onActivityResult does not compare it, so any activity
     * result is treated as the capture reply.
     */
    private static final int REQUEST_CODE = 1;
    private MediaProjectionManager mMediaProjectionManager;
    /**
     * True from a successful projection in onActivityResult until the next short centre press
     * stops the recorder.
     */
    private boolean isRecording;
    private ScreenRecorder mRecorder;
    /**
     * Set when recording starts and read again when it stops, so the finished file can be
     * media-scanned under the same name.
     */
    private String filename;

    /**
     * The request codes that onRequestPermissionsResult handles.
     */
    static final int CAMERA = 1;
    static final int WRITE_EXST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filters1);
        Log.d(TAG, "on create");

        // If permission is already granted this builds the preview at once; setupCameraPreviewView
        // looks up the TextureView itself, and its layout listener reads sharedPreferences only
        // later, after the assignment below has run.
        askForPermission(android.Manifest.permission.CAMERA, CAMERA);
        textureView = findViewById(R.id.textureView);
        progressBar = findViewById(R.id.progressBar);
        sharedPreferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);

        // Sends one screen-view hit, named after TAG, each time the activity is created.
        mTracker = GoogleAnalytics.getInstance(this).newTracker("UA-00000000-0");
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The projection manager exists only on Lollipop and later; every later use sits behind
        // the same version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mMediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }

        spaceNavigationView = findViewById(R.id.space);
        // Restores the bar's state from the bundle saved in onSaveInstanceState.
        spaceNavigationView.initWithSaveInstanceState(savedInstanceState);
        spaceNavigationView.setCentreButtonIconColorFilterEnabled(false);
        spaceNavigationView.showIconOnly();
        // Item index 0 is RATE and index 1 is the camera item; the click handlers depend on this
        // order.
        spaceNavigationView.addSpaceItem(new SpaceItem("RATE", R.drawable.ic_star_24dp));
        // The centre icon reflects the saved mode: camcorder for video, camera for photo.
        if (sharedPreferences.getBoolean("video", false)) {
            spaceNavigationView.setCentreButtonIcon(R.drawable.ic_camcorder);
        } else {
            spaceNavigationView.setCentreButtonIcon(R.drawable.ic_camera);
        }


        // The side item's label names the camera a tap switches to, so when "camera" is true (back
        // camera) it reads FRONT.
        if (sharedPreferences.getBoolean("camera", false)) {
            spaceNavigationView.addSpaceItem(new SpaceItem("FRONT", R.drawable.ic_camera_front_24dp));
        } else {
            spaceNavigationView.addSpaceItem(new SpaceItem("BACK", R.drawable.ic_camera_back_24dp));
        }

        spaceNavigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onCentreButtonClick() {
                click_count = click_count + 1;
                if (click_count == 3) {
                    Toast.makeText(getApplicationContext(), "Long press the center button to record or take a picture", Toast.LENGTH_LONG).show();
                    click_count = 0;
                }
                // While recording, a short press only stops the recording; otherwise it toggles
                // between photo and video mode.
                if (isRecording) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        StopRecording();
                        isRecording = false;
                        spaceNavigationView.changeCenterButtonIcon(R.drawable.ic_camcorder);
                        // Rebuilds the path that onActivityResult used from the saved filename so
                        // the finished video can be media-scanned.
                        File recdFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Video FX", filename);
                        refreshAndroidGallery(Uri.fromFile(recdFile));
                        Toast.makeText(getApplicationContext(), "Video saved!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // commit() writes synchronously, so a long press right after sees the new
                    // mode.
                    if (sharedPreferences.getBoolean("video", false)) {
                        sharedPreferences.edit().putBoolean("video", false).commit();
                        spaceNavigationView.changeCenterButtonIcon(R.drawable.ic_camera);
                    } else {
                        sharedPreferences.edit().putBoolean("video", true).commit();
                        spaceNavigationView.changeCenterButtonIcon(R.drawable.ic_camcorder);
                    }
                }

                Log.d("onCentreButtonClick ", "onCentreButtonClick");
            }

            @Override
            public void onItemClick(int itemIndex, String itemName) {
                // The item is matched by index and by its current label; each branch relabels it,
                // so the next tap takes the other branch. Rotating the view 180 degrees is the
                // front-camera orientation.
                if (itemIndex == 1 && itemName.equals("FRONT")) {
                    textureView.setRotation(180);
                    spaceNavigationView.changeItemIconAtPosition(1, R.drawable.ic_camera_back_24dp);
                    spaceNavigationView.changeItemTextAtPosition(1, "BACK");
                    sharedPreferences.edit().putBoolean("camera", false).commit();
                    // Without camera permission the renderer is null, but the label, rotation and
                    // stored flag still change.
                    if (renderer != null) renderer.switchFrontCamera();
                }
                if (itemIndex == 1 && itemName.equals("BACK")) {
                    textureView.setRotation(0);
                    spaceNavigationView.changeItemIconAtPosition(1, R.drawable.ic_camera_front_24dp);
                    spaceNavigationView.changeItemTextAtPosition(1, "FRONT");
                    sharedPreferences.edit().putBoolean("camera", true).commit();
                    if (renderer != null) renderer.switchBackCamera();
                }
                if (itemIndex == 0 && itemName.equals("RATE")) {
                    // Opens this package's own store listing by building the URI from
                    // getPackageName().
                    Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
                    startActivity(goToMarket);
                }
                Log.d("onItemClick ", itemIndex + " " + itemName);
            }

            @Override
            public void onItemReselected(int itemIndex, String itemName) {
                // Reselecting any item also toggles photo and video mode before the item's own
                // action runs.
                if (sharedPreferences.getBoolean("video", false)) {
                    sharedPreferences.edit().putBoolean("video", false).commit();
                    spaceNavigationView.changeCenterButtonIcon(R.drawable.ic_camera);
                } else {
                    sharedPreferences.edit().putBoolean("video", true).commit();
                    spaceNavigationView.changeCenterButtonIcon(R.drawable.ic_camcorder);
                }


                if (itemIndex == 1 && itemName.equals("FRONT")) {
                    textureView.setRotation(180);
                    spaceNavigationView.changeItemIconAtPosition(1, R.drawable.ic_camera_back_24dp);
                    spaceNavigationView.changeItemTextAtPosition(1, "BACK");
                    sharedPreferences.edit().putBoolean("camera", false).commit();
                    if (renderer != null) renderer.switchFrontCamera();
                }

                if (itemIndex == 1 && itemName.equals("BACK")) {
                    textureView.setRotation(0);
                    spaceNavigationView.changeItemIconAtPosition(1, R.drawable.ic_camera_front_24dp);
                    spaceNavigationView.changeItemTextAtPosition(1, "FRONT");
                    sharedPreferences.edit().putBoolean("camera", true).commit();
                    if (renderer != null) renderer.switchBackCamera();
                }
                if (itemIndex == 0 && itemName.equals("RATE")) {
                    Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
                    startActivity(goToMarket);
                }
                Log.d("onItemReselected ", itemIndex + " " + itemName);
            }
        });
        spaceNavigationView.setSpaceOnLongClickListener(new SpaceOnLongClickListener() {
            @Override
            public void onCentreButtonLongClick() {
                click_count = 0;
                // In video mode a long press asks the user for screen-capture consent; recording
                // starts only when the reply reaches onActivityResult.
                if (sharedPreferences.getBoolean("video", false)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Intent captureIntent = mMediaProjectionManager.createScreenCaptureIntent();
                        startActivityForResult(captureIntent, REQUEST_CODE);
                    } else {
                        // Below Lollipop recording is unavailable, so only the OS version is
                        // reported.
                        String androidOS = Build.VERSION.RELEASE;
                        Toast.makeText(getApplicationContext(), "Your Android OS version is: "+androidOS+"\nRecording works with 5.0.0 or above", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Runtime storage permission exists only from Marshmallow on; earlier versions
                    // capture directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Without storage permission this press only asks for it. The picture is
                        // then taken in onRequestPermissionsResult case WRITE_EXST.
                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            askForPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXST);
                        } else {
                            // Both version branches call capture() on the UI thread and toast its
                            // result.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                boolean result = capture();
                                Toast.makeText(Filters1.this, result ? "Picture saved!" : "Picture save failed!", Toast.LENGTH_SHORT).show();
                            } else {
                                boolean result = capture();
                                Toast.makeText(Filters1.this, result ? "Picture saved!" : "Picture save failed!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            boolean result = capture();
                            Toast.makeText(Filters1.this, result ? "Picture saved!" : "Picture save failed!", Toast.LENGTH_SHORT).show();
                        } else {
                            boolean result = capture();
                            Toast.makeText(Filters1.this, result ? "Picture saved!" : "Picture save failed!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(int itemIndex, String itemName) {

            }
        });

        // Tabs are added in array order, so a tab's position equals its index in tabs.
        mTabs = findViewById(R.id.toolbar);
        for (String tab_name : tabs) {
            mTabs.addTab(mTabs.newTab().setText(tab_name));
        }
        mTabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab_count = tab_count + 1;
                Log.e(TAG, "tab count" + tab_count);
                // Shows the ad on the seventh selection only if one has finished loading;
                // otherwise it starts another load.
                if (tab_count == 7) {
                    Log.e(TAG, "showad");
                    showInterstitial();
                }
                tabPosition = tab.getPosition();
                // Builds the id name from the position, e.g. position 4 gives "filter4";
                // getIdentifier returns 0 if no such id exists.
                int tabFilterId = getResources()
                        .getIdentifier("filter" + tab.getPosition(),
                                "id", getPackageName());
                if (renderer != null) renderer.setSelectedFilter(tabFilterId);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The call to showInterstitial at the end of onCreate normally finds nothing loaded yet,
        // so it only starts the first load, which the seventh tab selection can then show.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
        });
        showInterstitial();
    }

    /**
     * Shows a loaded ad or, if none is ready, starts loading so a later call can show it.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            loadInterstitial();
        }
    }
    private void loadInterstitial() {
        // Skips a new request while one is in flight or already loaded, so repeated calls do not
        // stack loads.
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }
    /**
     * When the permission is already held this goes straight to building the preview. Callers
     * request WRITE_EXST only when it is missing, so that path reaches setupCameraPreviewView only
     * for the camera permission.
     */
    private void askForPermission(String permission, int requestCode) {
        Log.d(TAG, "perm");
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            }
        } else {
            setupCameraPreviewView();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.d(TAG, "perm2");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first permission is checked, and the request code picks the follow-up. A
        // denied or interrupted (empty) request does nothing.
        if (permissions.length > 0 && ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case CAMERA:
                    // Restart the activity so the camera preview is set up
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                    break;
                case WRITE_EXST:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        // From Jelly Bean MR2 on, the photo is saved by TakePhotoTask, which shows
                        // a progress bar and toasts the result when it finishes.
                        new TakePhotoTask().execute();
                    } else {
                        boolean result = capture();
                        Toast.makeText(this, result ? "Picture saved!" : "Picture save failed!", Toast.LENGTH_SHORT).show();
                    }
            }
        }
    }
    @SuppressLint("ClickableViewAccessibility")
    void setupCameraPreviewView() {
        Log.d(TAG, "setup");
        // The renderer is registered as the TextureView's surface listener below, so it receives
        // the surface callbacks and draws the filtered frames.
        renderer = new CameraRenderer(this);

        assert textureView != null;
        textureView = findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(renderer);

        // Show the unfiltered image while the preview is touched
        textureView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Releasing the touch restores the tab's filter, not a filter picked from the options
                // menu.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Log.e(TAG, "ACTION_DOWN");
                        // filter0 is the "Original" tab, i.e. the unfiltered image.
                        renderer.setSelectedFilter(R.id.filter0);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        Log.e(TAG, "ACTION_CANCEL");
                        // tabPosition comes from the tab listener and is mapped to an id the same
                        // way, e.g. tab 2 gives "filter2".
                        int tabFilterId = getResources()
                                .getIdentifier("filter" + tabPosition,
                                        "id", getPackageName());
                        renderer.setSelectedFilter(tabFilterId);
                        break;
                }
                // Returning true consumes the touch, so the up or cancel event that restores the
                // filter is also delivered.
                return true;
            }
        });
        textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Passes the new view size to the renderer; no SurfaceTexture is passed here, only
                // the width and height.
                renderer.onSurfaceTextureSizeChanged(null, v.getWidth(), v.getHeight());
                if (sharedPreferences.getBoolean("camera", false)) {
                    textureView.setRotation(0);
                } else {
                    // Mirror and rotate the preview for the other camera
                    Matrix matrix = new Matrix();
                    // Scaling x by -1 and then shifting by the width maps x to width - x, e.g.
                    // with width 1080 the left edge 0 lands at 1080, mirroring the image within
                    // its bounds.
                    matrix.setScale(-1, 1);
                    matrix.postTranslate(textureView.getWidth(), 0);
                    textureView.setTransform(matrix);
                    textureView.setRotation(180);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the navigation bar's state so initWithSaveInstanceState can restore it in
        // onCreate.
        spaceNavigationView.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu choice is kept apart from tabPosition. A preview touch
        // therefore replaces it with the tab's filter.
        filterId = item.getItemId();
        // The title shows the chosen menu item's title after the app name.
        setTitle(getString(R.string.app_name) + " - " + item.getTitle());

        if (renderer != null) {
            renderer.setSelectedFilter(filterId);
        }
        return true;
    }

    public void refreshAndroidGallery(Uri imageUri) {
        // From KitKat on, only the single file is scanned; earlier versions broadcast a mount of
        // the whole external storage to trigger a rescan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(imageUri);
            sendBroadcast(mediaScanIntent);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Saves the current preview frame like capture() but off the UI thread, showing the progress
     * bar at the start and hiding it in onPostExecute; its params are not read.
     */
    public class TakePhotoTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Video FX" + File.separator);
            root.mkdirs();
            Date date = new Date();
            // Names have one-second resolution, so two captures in the same second share a file
            // name; the existing file is deleted first and the later capture replaces it.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timeString = dateFormat.format(date);
            File imageFile = new File(root, timeString + ".png");

            if (imageFile.exists()) imageFile.delete();
            // getBitmap returns the frame as drawn in the TextureView, so the active filter is
            // included in the picture.
            Bitmap bitmap = textureView.getBitmap();
            Matrix matrix = new Matrix();
            // When "camera" is false the preview is shown mirrored and rotated by 180 degrees, and
            // this matrix applies that same rotation and mirror to the saved picture.
            if (sharedPreferences.getBoolean("camera", false)) {
                matrix.postRotate(0);
            } else {
                matrix.postRotate(180);
                matrix.preScale(-1, 1);
            }
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            try {
                OutputStream outputStream = new FileOutputStream(imageFile);
                // PNG is lossless, so Bitmap.compress ignores the quality value; the returned flag
                // is the task's result, and the file is media-scanned even when it is false.
                boolean saved = rotated.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                outputStream.flush();
                outputStream.close();
                refreshAndroidGallery(Uri.fromFile(imageFile));
                return saved;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The Boolean from doInBackground picks the message.
            Toast.makeText(getApplicationContext(), result ? "Picture saved!" : "Picture save failed!", Toast.LENGTH_LONG).show();
            Log.d(TAG, "picture saved");
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the current preview frame as a timestamped PNG on the calling thread and returns
     * whether compression succeeded; it builds the same path and orientation as TakePhotoTask,
     * without the progress bar.
     */
    private boolean capture() {

        File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Video FX" + File.separator);
        root.mkdirs();
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeString = dateFormat.format(date);
        File imageFile = new File(root, timeString + ".png");

        if (imageFile.exists()) imageFile.delete();
        Bitmap bitmap = textureView.getBitmap();
        Matrix matrix = new Matrix();
        if (sharedPreferences.getBoolean("camera", false)) {
            matrix.postRotate(0);
        } else {
            matrix.postRotate(180);
            matrix.preScale(-1, 1);
        }
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        try {
            OutputStream outputStream = new FileOutputStream(imageFile);
            boolean saved = rotated.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
            refreshAndroidGallery(Uri.fromFile(imageFile));
            return saved;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A declined consent screen gives no projection, which the null branch reports without
            // starting a recorder.
            MediaProjection mediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
            if (mediaProjection == null) {
                Toast.makeText(this, "Video recording cannot be started!", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "media projection is null");
                isRecording = false;
            } else {
                // The name is built from the current time in milliseconds, and the file goes into
                // the same Pictures/Video FX folder as the photos.
                filename = "record-" + System.currentTimeMillis() + ".mp4";
                final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Video FX", filename);
                // The recording size is fixed at 720 by 1280 whatever the screen size.
                final int width = 720;
                final int height = 1280;
                mRecorder = new ScreenRecorder(width, height, 6000000, 1, mediaProjection, file.getAbsolutePath());
                mRecorder.start();
                isRecording = true;
                // The stop icon marks that the next short centre press will end the recording.
                spaceNavigationView.changeCenterButtonIcon(R.drawable.ic_stop);
            }
        }
    }

    /**
     * Nulls the recorder after quitting, so a second call, e.g. from onDestroy after a manual
     * stop, does nothing.
     */
    private void StopRecording() {
        if (mRecorder != null) {
            mRecorder.quit();
            mRecorder = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any recording still running when the activity is destroyed, on the same versions
        // that can start one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StopRecording();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only logs; the preview is not rebuilt on resume.
        Log.e(TAG, "on resume");
    }
}
