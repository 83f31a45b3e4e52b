/*
 * Builds time-stamped names for recordings, so two names collide only when made in the same
 * millisecond.
 */
package com.sydelio.crabyter.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VoiceFileUtils {

	/**
	 * A recording's name without its extension, from the current time, e.g. voice_20261215093012045.
	 */
	public static String getVoiceFileName() {
		// The fixed locale keeps the digits of the stamp independent of the device's language
		// setting.
		return "voice_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
	}
}
