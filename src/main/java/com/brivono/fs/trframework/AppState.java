/*
 * Enumerates three states, Unknown, Foreground and Background, with no further data.
 */
package com.brivono.fs.trframework;

public enum AppState {

	Unknown,
	Foreground,
	Background;
	
	
}
