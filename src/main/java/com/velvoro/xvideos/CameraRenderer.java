package com.velvoro.xvideos;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;
import android.view.TextureView;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Scanner;

/**
 * Draws the camera preview onto the TextureView's surface through the selected filter's fragment
 * shader, on a render thread of its own with an OpenGL ES 2.0 context.
 */
public class CameraRenderer implements TextureView.SurfaceTextureListener, SurfaceTexture.OnFrameAvailableListener, Runnable {
    private static final String TAG = "CameraRenderer";
    private static final String VERTEX = "attribute vec2 pos;\n"
            + "uniform mat4 st;\n"
            + "varying vec2 uv;\n"
            + "void main() {\n"
            + "  uv = (st * vec4(pos * 0.5 + 0.5, 0.0, 1.0)).xy;\n"
            + "  gl_Position = vec4(pos, 0.0, 1.0);\n"
            + "}\n";
    /**
     * Goes before each filter's body: the camera image, the view size in pixels, the seconds since
     * the start, and two helpers that several filters use.
     */
    private static final String HEADER = "#version 100\n"
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision highp float;\n"
            + "uniform samplerExternalOES tex;\n"
            + "uniform vec2 res;\n"
            + "uniform float time;\n"
            + "varying vec2 uv;\n"
            + "float luma(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }\n"
            + "vec2 hash2(vec2 p) { return fract(sin(vec2(dot(p, vec2(127.1, 311.7)), dot(p, vec2(269.5, 183.3)))) * 43758.5453); }\n";
    /**
     * The filters' bodies in the tabs' order, for R.id.filter0 to R.id.filter20.
     */
    private static final int[] SHADERS = {R.raw.original, R.raw.edge_dectection, R.raw.pixelize,
            R.raw.em_interference, R.raw.triangles_mosaic, R.raw.legofied, R.raw.tile_mosaic,
            R.raw.blueorange, R.raw.chromatic_aberration, R.raw.basic_deform, R.raw.contrast,
            R.raw.noise_warp, R.raw.refraction, R.raw.mapping, R.raw.crosshatch,
            R.raw.lichtenstein_esque, R.raw.ascii_art, R.raw.money_filter, R.raw.cracked,
            R.raw.polygonization, R.raw.jfa_voronoi};
    private final Context context;
    private Thread thread;
    private SurfaceTexture surface;
    private volatile boolean running;
    private volatile int width;
    private volatile int height;
    private volatile int filterId = R.id.filter0;
    private volatile boolean front;

    public CameraRenderer(Context context) {
        this.context = context;
        // Filters1's "camera" flag false goes with the BACK label and the mirrored preview of the
        // front camera.
        front = !context.getSharedPreferences(Filters1.PREF_FILE_NAME, Context.MODE_PRIVATE).getBoolean("camera", false);
    }

    public void setSelectedFilter(int id) {
        filterId = id;
    }

    public void switchFrontCamera() {
        front = true;
    }

    public void switchBackCamera() {
        front = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.surface = surface;
        this.width = width;
        this.height = height;
        running = true;
        thread = new Thread(this, TAG);
        thread.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        running = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "interrupted", e);
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public synchronized void onFrameAvailable(SurfaceTexture surfaceTexture) {
        notify();
    }

    /**
     * The whole fragment shader of a filter, R.id.filter0 to R.id.filter20.
     */
    String fragmentShader(int id) {
        int index = Integer.parseInt(context.getResources().getResourceEntryName(id).substring("filter".length()));
        return HEADER + new Scanner(context.getResources().openRawResource(SHADERS[index]), "UTF-8").useDelimiter("\\A").next();
    }

    @Override
    public void run() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        EGL14.eglInitialize(display, new int[2], 0, new int[2], 1);
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_NONE}, 0, configs, 0, 1, new int[1], 0);
        EGLContext eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], surface, new int[]{EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, eglContext);

        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        SurfaceTexture preview = new SurfaceTexture(texture[0]);
        preview.setOnFrameAvailableListener(this);
        FloatBuffer quad = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1}).position(0);
        float[] matrix = new float[16];
        long start = System.currentTimeMillis();
        Camera camera = null;
        boolean cameraFront = !front;
        int program = 0;
        int programFilter = 0;
        int st = 0;
        int res = 0;
        int time = 0;
        while (running) {
            if (cameraFront != front) {
                cameraFront = front;
                if (camera != null) camera.release();
                camera = openCamera(cameraFront, preview);
            }
            if (programFilter != filterId) {
                programFilter = filterId;
                GLES20.glDeleteProgram(program);
                program = buildProgram(fragmentShader(programFilter));
                // The program and its locations stay the same until the next pick
                GLES20.glUseProgram(program);
                int pos = GLES20.glGetAttribLocation(program, "pos");
                GLES20.glEnableVertexAttribArray(pos);
                GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, quad);
                st = GLES20.glGetUniformLocation(program, "st");
                res = GLES20.glGetUniformLocation(program, "res");
                time = GLES20.glGetUniformLocation(program, "time");
            }
            preview.updateTexImage();
            preview.getTransformMatrix(matrix);
            GLES20.glViewport(0, 0, width, height);
            GLES20.glUniformMatrix4fv(st, 1, false, matrix, 0);
            GLES20.glUniform2f(res, width, height);
            GLES20.glUniform1f(time, (System.currentTimeMillis() - start) / 1000f);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            EGL14.eglSwapBuffers(display, eglSurface);
            // Wait for the next camera frame; the animated filters still move without one.
            synchronized (this) {
                try {
                    wait(40);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        if (camera != null) camera.release();
        preview.release();
        GLES20.glDeleteProgram(program);
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, eglSurface);
        EGL14.eglDestroyContext(display, eglContext);
        EGL14.eglTerminate(display);
    }

    private Camera openCamera(boolean front, SurfaceTexture preview) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                Camera camera = Camera.open(id);
                try {
                    camera.setPreviewTexture(preview);
                } catch (IOException e) {
                    Log.e(TAG, "preview texture", e);
                }
                camera.startPreview();
                return camera;
            }
        }
        Log.e(TAG, "no camera facing " + facing);
        return null;
    }

    private int buildProgram(String fragment) {
        int program = GLES20.glCreateProgram();
        attachShader(program, GLES20.GL_VERTEX_SHADER, VERTEX);
        attachShader(program, GLES20.GL_FRAGMENT_SHADER, fragment);
        GLES20.glLinkProgram(program);
        return program;
    }

    private void attachShader(int program, int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) Log.e(TAG, "shader: " + GLES20.glGetShaderInfoLog(shader));
        GLES20.glAttachShader(program, shader);
        // Freed with the program
        GLES20.glDeleteShader(shader);
    }
}
