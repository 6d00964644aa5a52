/*
 * Adds to TransformationMethod a switch that allows or forbids length changes.
 */
package com.dradaria.util;

import android.text.method.TransformationMethod;

public interface TransformationMethod2 extends TransformationMethod {
	public void setLengthChangesAllowed(boolean allowLengthChanges);
}
