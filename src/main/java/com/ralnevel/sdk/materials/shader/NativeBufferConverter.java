/*
 * Copies float data into direct buffers in native byte order, as the GLES20 pointer calls need.
 * The list version joins the arrays end to end, in list order, into one buffer. Each buffer is
 * rewound to position 0 so that reads start at the first float. floatToString formats an array for
 * logging.
 */
package com.ralnevel.sdk.materials.shader;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

public class NativeBufferConverter {

	public static FloatBuffer getFloatBuffer(float[] inBuffer) {
		FloatBuffer output = null;
        // Each float takes 4 bytes, so 6 floats need 24 bytes.
        ByteBuffer b = ByteBuffer.allocateDirect(inBuffer.length * 4);
        b.order(ByteOrder.nativeOrder());
        output = b.asFloatBuffer();
        output.put(inBuffer);
        ((Buffer) output).position(0);
		return output;
	}

	public static FloatBuffer getFloatBuffer(List<float[]> inputList) {
		FloatBuffer output = null;
		// An empty list gives null, not an empty buffer.
		if (inputList.size() <= 0) {
			return output;
		}

		int listSize = inputList.size();
		int[] lengthList = new int[listSize];
		
		int i = 0;
		int length = 0;
		// The first pass sums the lengths so the joined array can be sized exactly. For example,
		// lengths 9 and 6 give 15 floats, and the second array is copied starting at index 9.
		for (i = 0; i < listSize; i++) {
			lengthList[i] =  inputList.get(i).length;
			length += lengthList[i];
		}
		
		int target = 0;
		float[] buffer = new float[length];
		for (i = 0; i < listSize; i++) {
			System.arraycopy(inputList.get(i), 0, buffer, target, lengthList[i]);
			target += lengthList[i];
		}
		
		ByteBuffer b = ByteBuffer.allocateDirect(length * 4);
        b.order(ByteOrder.nativeOrder());
        output = b.asFloatBuffer();
        output.put(buffer);
        ((Buffer) output).position(0);
		
		return output;
	}
	
	public static String floatToString(float[] value) {

		String tmp = "Value = [";

		for (int i = 0; i < value.length; i++) {
			tmp += value[i];
			tmp += ",";
		}

		tmp += "]";
		return tmp;
	}
}
