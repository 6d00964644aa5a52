package com.ralnevel.sdk.materials.shader;

import android.content.res.Resources;
import android.opengl.GLES20;

import com.ralnevel.sdk.util.BSLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads shader sources from assets and builds GL programs from them. Must run on the GL thread.
 */
public class ShaderUtil {

	/**
	 * @param fileName path inside assets, e.g. "shader/base/vertex.glsl"
	 * @return the file as UTF-8 text, or null when it cannot be read
	 */
	public static String loadFromAssetsFile(String fileName, Resources r) {
		InputStream in = null;
		try {
			in = r.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			BSLog.e(BSLog.TAG_SHADER, "load shader asset " + fileName + " failed", e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}

	/**
	 * Compiles both shaders and links them into a program. The shader objects are released after
	 * linking; the program keeps them.
	 *
	 * @return the program id, or 0 when a source is missing or compiling/linking fails (the GL
	 *         info log is written to the error log)
	 */
	public static int createProgram(String vertexSource, String fragmentSource) {
		if (vertexSource == null || fragmentSource == null) {
			BSLog.e(BSLog.TAG_SHADER, "createProgram without source");
			return 0;
		}
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		if (vertexShader == 0) {
			return 0;
		}
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		if (fragmentShader == 0) {
			GLES20.glDeleteShader(vertexShader);
			return 0;
		}
		int program = GLES20.glCreateProgram();
		if (program != 0) {
			GLES20.glAttachShader(program, vertexShader);
			checkGlError("glAttachShader vertex");
			GLES20.glAttachShader(program, fragmentShader);
			checkGlError("glAttachShader fragment");
			GLES20.glLinkProgram(program);
			int[] linkStatus = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
			if (linkStatus[0] != GLES20.GL_TRUE) {
				BSLog.e(BSLog.TAG_SHADER, "could not link program: " + GLES20.glGetProgramInfoLog(program));
				GLES20.glDeleteProgram(program);
				program = 0;
			}
		} else {
			BSLog.e(BSLog.TAG_SHADER, "glCreateProgram failed");
		}
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		return program;
	}

	/**
	 * @return the shader id, or 0 when it does not compile
	 */
	private static int loadShader(int shaderType, String source) {
		int shader = GLES20.glCreateShader(shaderType);
		if (shader == 0) {
			BSLog.e(BSLog.TAG_SHADER, "glCreateShader " + shaderType + " failed");
			return 0;
		}
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			BSLog.e(BSLog.TAG_SHADER, "could not compile "
					+ (shaderType == GLES20.GL_VERTEX_SHADER ? "vertex" : "fragment") + " shader: "
					+ GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			return 0;
		}
		return shader;
	}

	/**
	 * Logs pending GL errors; bounded, since glGetError may keep failing without a current context.
	 */
	private static void checkGlError(String op) {
		for (int i = 0; i < 8; i++) {
			int error = GLES20.glGetError();
			if (error == GLES20.GL_NO_ERROR) {
				return;
			}
			BSLog.e(BSLog.TAG_SHADER, op + ": glError " + error);
		}
	}
}
