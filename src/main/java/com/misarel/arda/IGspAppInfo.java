/*
 * The contract through which the game-service setup reads its DC url.
 */
package com.misarel.arda;

/**
 * What the app hands the game-service SDK at init.
 */
public interface IGspAppInfo {
	String getDcUrl();
}
