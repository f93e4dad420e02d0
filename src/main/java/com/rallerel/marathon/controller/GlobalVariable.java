/*
 * Holds one app-wide static Context, which stays null until code assigns it.
 */
package com.rallerel.marathon.controller;

import android.content.Context;

public class GlobalVariable {
	public static Context g_Context;

}
