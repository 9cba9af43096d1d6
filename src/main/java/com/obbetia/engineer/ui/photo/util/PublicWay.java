/*
 * Holds two shared static values: the number nine and a list of activities.
 */
package com.obbetia.engineer.ui.photo.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
	
	public static int num = 9;
	//存放activity的list
	public static List<Activity> activityList = new ArrayList<Activity>();
	
}
