package com.galderex.voicerecorder;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * HistoryAdapter over arrays, for the menus and the more apps list: rows without a third line.
 */
public class MyAdapter extends HistoryAdapter {

	public MyAdapter(Activity context, int[] icons, String[] names,
			String[] descriptions) {
		super(context, toList(icons), new ArrayList<String>(Arrays
				.asList(names)), new ArrayList<String>(Arrays
				.asList(descriptions)));
	}

	/**
	 * Arrays.asList on an int[] would give a one-item List<int[]>, so each icon is boxed into the
	 * list one by one.
	 */
	private static ArrayList<Integer> toList(int[] icons) {
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int icon : icons) {
			list.add(icon);
		}
		return list;
	}
}
