package com.android.tools.r8.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the marker that Android's R8 compiler puts on the classes it synthesises (the
 * com.parse.*Callback$_CC companions carry it). No served package has it; it only has to compile.
 */
@Retention(RetentionPolicy.CLASS)
public @interface SynthesizedClassV2 {
	int kind();

	String versionHash();
}
