/*
 * Holds the two folder paths used for log files and voice recordings; the leading slash lets each
 * one follow a root path directly.
 */
package com.sydelio.crabyter;

/**
 * Folders on the external storage, each with its leading and trailing slash.
 */
public class CommAppConstants {

	public static final String WY_LOG_PATH = "/crabyter/log/";

	public static final String WY_VOICE_PATH_DIR = "/crabyter/voice/";
}
