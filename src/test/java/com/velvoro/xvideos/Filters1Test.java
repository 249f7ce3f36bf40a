package com.velvoro.xvideos;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Binder;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Filters1Test.Shaders.class)
public class Filters1Test {
    /** Sees which fragment shader the render thread compiles; GLES20 itself is fake. */
    @Implements(GLES20.class)
    public static class Shaders extends ShadowGLES20 {
        static volatile String last;

        @Implementation
        protected static void glShaderSource(int shader, String source) {
            if (source.contains("gl_FragColor")) last = source;
        }
    }

    /** Filters1 launched as a device does once CAMERA is granted: two cameras, and a surface. */
    static class Screen {
        final SurfaceTexture surface = new SurfaceTexture(0);
        final ActivityController<Filters1> controller;
        final Filters1 activity;
        final TextureView view;

        Screen() {
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
            ShadowCamera.addCameraInfo(1, front);
            grant(Manifest.permission.CAMERA);
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.velvoro.xvideos");
            controller = Robolectric.buildActivity(Filters1.class, launch).setup();
            activity = controller.get();
            view = activity.findViewById(R.id.textureView);
            view.setSurfaceTexture(surface);
            view.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        }

        CameraRenderer renderer() {
            return (CameraRenderer) view.getSurfaceTextureListener();
        }

        /** The bottom bar: RATE, the centre button, then FRONT/BACK. */
        View bar(int index) {
            return ((ViewGroup) activity.findViewById(R.id.space)).getChildAt(index);
        }

        void drawsFilter(int id) throws Exception {
            final String shader = renderer().fragmentShader(id);
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return shader.equals(Shaders.last);
                }
            });
        }

        void close() {
            renderer().onSurfaceTextureDestroyed(surface);
        }
    }

    private Screen screen;

    @After
    public void close() {
        if (screen != null) screen.close();
    }

    static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    /** Up to five seconds for the render or recorder thread; Robolectric's clocks stand still. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) Thread.sleep(20);
        assertTrue("timed out", condition.call());
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Filters1.PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    static int icon(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static File[] saved() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Video FX").listFiles();
    }

    static boolean scanned(File file) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction()) && Uri.fromFile(file).equals(intent.getData())) return true;
        }
        return false;
    }

    @Test
    public void cameraGrantRestartsIntoThePreview() {
        Filters1 first = Robolectric.buildActivity(Filters1.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(((TextureView) first.findViewById(R.id.textureView)).getSurfaceTextureListener());
        // Until then there is no renderer: tabs, the camera item and an interrupted request pass
        ((TabLayout) first.findViewById(R.id.toolbar)).getTabAt(5).select();
        ((ViewGroup) first.findViewById(R.id.space)).getChildAt(2).performClick();
        ((ViewGroup) first.findViewById(R.id.space)).getChildAt(2).performClick();
        first.onRequestPermissionsResult(Filters1.CAMERA, new String[0], new int[0]);
        assertFalse(first.isFinishing());

        grant(Manifest.permission.CAMERA);
        first.onRequestPermissionsResult(Filters1.CAMERA, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(first.isFinishing());
        Filters1 next = Robolectric.buildActivity(Filters1.class, shadowOf(first).getNextStartedActivity()).setup().get();
        assertTrue(((TextureView) next.findViewById(R.id.textureView)).getSurfaceTextureListener() instanceof CameraRenderer);
    }

    @Test
    public void tabAndMenuPicksDrawTheirFilter() throws Exception {
        screen = new Screen();
        screen.drawsFilter(R.id.filter0);
        ((TabLayout) screen.activity.findViewById(R.id.toolbar)).getTabAt(5).select();
        screen.drawsFilter(R.id.filter5);

        PopupMenu menu = new PopupMenu(screen.activity, screen.view);
        screen.activity.onCreateOptionsMenu(menu.getMenu());
        screen.activity.onOptionsItemSelected(menu.getMenu().findItem(R.id.filter20));
        screen.drawsFilter(R.id.filter20);
        assertEquals("Video FX - JFAVoronoi", screen.activity.getTitle().toString());
    }

    @Test
    public void holdingThePreviewShowsOriginal() throws Exception {
        screen = new Screen();
        ((TabLayout) screen.activity.findViewById(R.id.toolbar)).getTabAt(3).select();
        screen.drawsFilter(R.id.filter3);
        screen.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        screen.drawsFilter(R.id.filter0);
        screen.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        screen.drawsFilter(R.id.filter3);
    }

    // "camera" false is the BACK item and the front camera; the second tap is a reselect.
    @Test
    public void cameraItemSwitchesCameras() throws Exception {
        screen = new Screen();
        screen.bar(2).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowCamera.getLastOpenedCameraId() == 0;
            }
        });
        assertTrue(prefs().getBoolean("camera", false));
        assertEquals("FRONT", screen.bar(2).getContentDescription());

        screen.bar(2).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowCamera.getLastOpenedCameraId() == 1;
            }
        });
        assertFalse(prefs().getBoolean("camera", true));
        assertEquals(180f, screen.view.getRotation(), 0);
    }

    // Every filter that the renderer maps compiles as GLSL ES 1.00
    @Test
    public void everyFilterCompiles() throws Exception {
        CameraRenderer renderer = new CameraRenderer(RuntimeEnvironment.getApplication());
        File frag = File.createTempFile("filter", ".frag");
        for (int i = 0; i <= 20; i++) {
            int id = RuntimeEnvironment.getApplication().getResources().getIdentifier("filter" + i, "id", "com.velvoro.xvideos");
            java.nio.file.Files.write(frag.toPath(), renderer.fragmentShader(id).getBytes("UTF-8"));
            Process glslang = new ProcessBuilder("glslangValidator", frag.getPath()).inheritIO().start();
            assertEquals("filter" + i, 0, glslang.waitFor());
        }
    }

    @Test
    public void rateOpensTheStorePage() {
        screen = new Screen();
        screen.bar(0).performClick();
        Intent intent = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.velvoro.xvideos", intent.getDataString());
    }

    @Test
    public void centreTapFlipsModeAndEveryThirdHints() {
        screen = new Screen();
        screen.bar(1).performClick();
        assertTrue(prefs().getBoolean("video", false));
        assertEquals(R.drawable.ic_camcorder, icon(screen.bar(1)));
        screen.bar(1).performClick();
        assertFalse(prefs().getBoolean("video", true));
        assertEquals(R.drawable.ic_camera, icon(screen.bar(1)));
        assertNull(ShadowToast.getTextOfLatestToast());
        screen.bar(1).performClick();
        assertEquals("Long press the center button to record or take a picture", ShadowToast.getTextOfLatestToast());
    }

    // Storage granted: capture() on the UI thread
    @Test
    public void longPressSavesAPicture() {
        screen = new Screen();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.bar(1).performLongClick();
        File[] files = saved();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png") && files[0].length() > 0);
        assertTrue(scanned(files[0]));
        assertEquals("Picture saved!", ShadowToast.getTextOfLatestToast());
    }

    // Storage asked for first: TakePhotoTask
    @Test
    public void storageGrantTakesThePictureThroughTheTask() {
        screen = new Screen();
        screen.bar(1).performLongClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen.activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertNull(saved());

        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        screen.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, screen.activity.progressBar.getVisibility());
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, screen.activity.progressBar.getVisibility());
        assertTrue(scanned(saved()[0]));
        assertEquals("Picture saved!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void barSelectionSurvivesRecreation() {
        screen = new Screen();
        screen.bar(0).performClick();
        screen.close();
        screen.controller.recreate();
        View rate = ((ViewGroup) screen.controller.get().findViewById(R.id.space)).getChildAt(0);
        screen = null;
        assertTrue(rate.isSelected());
    }

    @Test
    public void longPressInVideoModeAsksForScreenCapture() {
        screen = new Screen();
        screen.bar(1).performClick();
        screen.bar(1).performLongClick();
        ShadowActivity.IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
        MediaProjectionManager manager = (MediaProjectionManager) screen.activity.getSystemService(Activity.MEDIA_PROJECTION_SERVICE);
        assertTrue(manager.createScreenCaptureIntent().filterEquals(started.intent));
    }

    @Test
    public void grantedCaptureRecordsUntilTheNextTap() throws Exception {
        screen = new Screen();
        screen.bar(1).performClick();
        screen.bar(1).performLongClick();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? true : null);
        Binder binder = new Binder();
        binder.attachInterface(projection, IMediaProjection.class.getName());
        shadowOf(screen.activity).receiveResult(shadowOf(screen.activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder));
        assertEquals(R.drawable.ic_stop, icon(screen.bar(1)));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The folder is made before the muxer makes the file
                return saved() != null && saved().length > 0;
            }
        });
        File video = saved()[0];
        assertTrue(video.getName().matches("record-\\d+\\.mp4"));

        screen.bar(1).performClick();
        assertEquals("Video saved!", ShadowToast.getTextOfLatestToast());
        assertTrue(scanned(video));
        assertEquals(R.drawable.ic_camcorder, icon(screen.bar(1)));
    }

    @Test
    public void refusedCaptureSaysSo() {
        screen = new Screen();
        screen.activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals("Video recording cannot be started!", ShadowToast.getTextOfLatestToast());
        assertNull(saved());
        assertEquals(R.drawable.ic_camera, icon(screen.bar(1)));
    }
}
