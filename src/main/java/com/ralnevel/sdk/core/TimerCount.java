/*
 * Collects timings in the shared ME instance and logs them. Frame stages are set once each in
 * milliseconds. Upload stages are added up in nanoseconds, so several uploads in one frame sum
 * together until clearUpload. The renderer calls clear before and after each frame.
 */
package com.ralnevel.sdk.core;

import com.ralnevel.sdk.util.BSLog;

public class TimerCount {
    private static final int MILLION = 1000000;
    public static final TimerCount ME = new TimerCount();
    private long mFrame = 0;
    private long mGLCallback = 0;
    private long mUploadModule = 0;
    private long mExecuteDrawCalls = 0;

    private long mUploadBegin = 0;
    private long mUploadVertexTexture = 0;
    private long mUploadAlpha = 0;
    private long mUploadMatrix = 0;
    private long mUploadEnd = 0;
    /**
     * Recomputed only by dumpUpload; the clear methods leave it alone.
     */
    private long mUploadAll = 0;

    public void setFrame(long millisecond) {
        mFrame = millisecond;
    }

    public void setGLCallback(long millisecond) {
        mGLCallback = millisecond;
    }

    public void setUploadModule(long millisecond) {
        mUploadModule = millisecond;
    }

    public void setExecuteDrawCalls(long millisecond) {
        mExecuteDrawCalls = millisecond;
    }

    /**
     * Prints the four frame values in milliseconds and resets nothing.
     */
    public void dumpFrame() {
        BSLog.d(30, "Frame finish " +
            "Frame(" + mFrame + ") " +
            "GL_Callback(" + mGLCallback + ") " +
            "UploadModule(" + mUploadModule + ") " +
            "ExecDrawCall(" + mExecuteDrawCalls + ")");
    }

    public void clearFrame() {
        mFrame = 0;
        mGLCallback = 0;
        mUploadModule = 0;
        mExecuteDrawCalls = 0;
    }

    public void addUploadBegin(long nanoTime) {
        mUploadBegin += nanoTime;
    }

    public void addUploadVertexTexture(long nanoTime) {
        mUploadVertexTexture += nanoTime;
    }

    public void addUploadAlpha(long nanoTime) {
        mUploadAlpha += nanoTime;
    }

    public void addUploadMatrix(long nanoTime) {
        mUploadMatrix += nanoTime;
    }

    public void addUploadEnd(long nanoTime) {
        mUploadEnd += nanoTime;
    }

    public void dumpUpload() {
        // The sum is in nanoseconds, and at() shows it in whole milliseconds by integer division,
        // so 2,500,000 ns prints as 2. The parts print as raw nanoseconds.
        mUploadAll =  mUploadBegin + mUploadVertexTexture + mUploadAlpha +
                mUploadMatrix + mUploadEnd;
        BSLog.d(30, "Upload finish " +
            "at(" + (mUploadAll/MILLION) + ") " +
            "UploadBegin(" + mUploadBegin + ") " +
            "UploadVertexTexture(" + mUploadVertexTexture + ") " +
            "UploadAlpha(" + mUploadAlpha + ") " +
            "UploadMatrix(" + mUploadMatrix + ") " +
            "UploadEnd(" + mUploadEnd + ")");
    }

    public void clearUpload() {
        mUploadBegin = 0;
        mUploadVertexTexture = 0;
        mUploadAlpha = 0;
        mUploadMatrix = 0;
        mUploadEnd = 0;
    }

    public void clear() {
        clearFrame();
        clearUpload();
    }

}
