/*
 * Adds nothing to ListView. It keeps the two-argument constructor that layout inflation calls, so
 * the class can be named in XML.
 */
package com.alteria.eliminatorias.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of team.xml, which shows a SectionListAdapter: a header row before each section.
 */
public class SectionListView extends ListView {

	public SectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
