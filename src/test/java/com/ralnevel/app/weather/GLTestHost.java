package com.ralnevel.app.weather;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

/**
 * Stands in for the GPU host these machines lack. Under Robolectric a GLSurfaceView never calls
 * its renderer, so tests drive the renderer's callbacks here, on the test thread, in the order the
 * GL thread would: queued events first, then the surface or frame callback. The GL calls are
 * recorded: every draw with the drawable its texture was loaded from and its vertex alphas, every
 * deleted texture, and the shader names looked up that the compiled sources do not declare.
 * Register the three shadows with @Config(shadows = ...) and call reset() before each test.
 */
public final class GLTestHost {

    /** One glDrawArrays call. */
    public static final class Draw {
        /** Entry name of the drawable the bound texture was loaded from. */
        public final String texture;
        public final int vertices;
        /** The per-vertex alphas passed with the draw (aAlpha). */
        public final float[] alphas;

        Draw(String texture, int vertices, float[] alphas) {
            this.texture = texture;
            this.vertices = vertices;
            this.alphas = alphas;
        }

        @Override
        public String toString() {
            return texture + "x" + vertices + "@" + (alphas.length > 0 ? alphas[0] : -1f);
        }
    }

    private static final List<Draw> sDraws = new ArrayList<>();
    private static final Map<Integer, String> sTextureNames = new HashMap<>();
    private static final List<String> sDeleted = new ArrayList<>();
    private static final StringBuilder sShaderSources = new StringBuilder();
    private static final List<String> sUnresolved = new ArrayList<>();
    private static int sBoundTexture;
    private static float[] sAlphas = new float[0];

    /** The GL thread of a GLSurfaceView: keeps its renderer and its queued events. */
    @Implements(GLSurfaceView.class)
    public static class ShadowHostView extends ShadowGLSurfaceView {
        private GLSurfaceView.Renderer mRenderer;
        private final ConcurrentLinkedQueue<Runnable> mEvents = new ConcurrentLinkedQueue<>();
        private boolean mPaused;

        @Implementation
        protected void setEGLContextClientVersion(int version) {
        }

        @Implementation
        protected void setRenderer(GLSurfaceView.Renderer renderer) {
            mRenderer = renderer;
        }

        @Implementation
        protected void setRenderMode(int renderMode) {
        }

        @Implementation
        protected void requestRender() {
        }

        @Implementation
        protected void queueEvent(Runnable r) {
            mEvents.add(r);
        }

        @Implementation
        @Override
        protected void onPause() {
            mPaused = true;
        }

        @Implementation
        @Override
        protected void onResume() {
            mPaused = false;
        }
    }

    @Implements(GLES20.class)
    public static class ShadowRecordingGLES20 extends ShadowGLES20 {
        @Implementation
        protected static void glShaderSource(int shader, String source) {
            sShaderSources.append(source).append('\n');
        }

        @Implementation
        protected static int glGetAttribLocation(int program, String name) {
            return location("attribute", name);
        }

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            return location("uniform", name);
        }

        /** As GL: -1 for a name the compiled sources do not declare. */
        private static int location(String qualifier, String name) {
            if (Pattern.compile("\\b" + qualifier + "\\s+\\w+\\s+" + name + "\\s*;").matcher(sShaderSources).find()) {
                return 1 + sShaderSources.indexOf(name);
            }
            sUnresolved.add(name);
            return -1;
        }

        @Implementation
        protected static void glBindTexture(int target, int texture) {
            sBoundTexture = texture;
        }

        @Implementation
        protected static void glVertexAttribPointer(int indx, int size, int type, boolean normalized,
                                                    int stride, Buffer ptr) {
            // BaseShaderImpl passes position (3), texture coordinates (2) and alpha (1).
            if (size == 1) {
                FloatBuffer alphas = ((FloatBuffer) ptr).duplicate();
                sAlphas = new float[alphas.remaining()];
                alphas.get(sAlphas);
            }
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            sDraws.add(new Draw(sTextureNames.get(sBoundTexture), count, sAlphas));
        }

        @Implementation
        protected static void glDeleteTextures(int n, int[] textures, int offset) {
            for (int i = 0; i < n; i++) {
                sDeleted.add(sTextureNames.get(textures[offset + i]));
            }
        }
    }

    /** Names each uploaded texture after the drawable its bitmap was decoded from. */
    @Implements(GLUtils.class)
    public static class ShadowRecordingGLUtils {
        @Implementation
        protected static int native_texImage2D(int target, int level, int internalformat, Bitmap bitmap,
                                               int type, int border) {
            String name = RuntimeEnvironment.getApplication().getResources()
                    .getResourceEntryName(Shadows.shadowOf(bitmap).getCreatedFromResId());
            sTextureNames.put(sBoundTexture, name);
            return 0;
        }
    }

    private GLTestHost() {
    }

    /** Forgets all recorded calls; call before each test. */
    public static void reset() {
        sDraws.clear();
        sTextureNames.clear();
        sDeleted.clear();
        sShaderSources.setLength(0);
        sUnresolved.clear();
        sBoundTexture = 0;
        sAlphas = new float[0];
    }

    private static ShadowHostView host(GLSurfaceView view) {
        return Shadow.extract(view);
    }

    /** Runs the queued events; the GL thread runs them even while paused or before a surface. */
    private static void runEvents(GLSurfaceView view) {
        Runnable r;
        while ((r = host(view).mEvents.poll()) != null) {
            r.run();
        }
    }

    /** A new 1080x1920 surface with a new EGL context, as on first layout or after a resume. */
    public static void createSurface(GLSurfaceView view) {
        runEvents(view);
        host(view).mRenderer.onSurfaceCreated(null, null);
        host(view).mRenderer.onSurfaceChanged(null, 1080, 1920);
    }

    /** One frame: queued events, then onDrawFrame unless paused. Returns the frame's draws. */
    public static List<Draw> frame(GLSurfaceView view) {
        runEvents(view);
        int from = sDraws.size();
        if (!host(view).mPaused) {
            host(view).mRenderer.onDrawFrame(null);
        }
        return new ArrayList<>(sDraws.subList(from, sDraws.size()));
    }

    public static boolean isPaused(GLSurfaceView view) {
        return host(view).mPaused;
    }

    public static List<String> textures(List<Draw> draws) {
        List<String> names = new ArrayList<>();
        for (Draw d : draws) {
            names.add(d.texture);
        }
        return names;
    }

    /** The draw of the given drawable, or null when the list has none. */
    public static Draw find(List<Draw> draws, String texture) {
        for (Draw d : draws) {
            if (texture.equals(d.texture)) {
                return d;
            }
        }
        return null;
    }

    /** Names of the textures deleted so far. */
    public static List<String> deleted() {
        return new ArrayList<>(sDeleted);
    }

    /** Attribute and uniform names looked up but not declared by the shader sources. */
    public static List<String> unresolvedShaderNames() {
        return new ArrayList<>(sUnresolved);
    }
}
