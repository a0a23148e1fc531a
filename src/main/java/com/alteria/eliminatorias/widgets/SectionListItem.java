/*
 * Pairs any row object with the title of its section, held in public, mutable fields.
 */
package com.alteria.eliminatorias.widgets;

/**
 * One row of a sectioned list: the item itself and the title of the section it belongs to.
 */
public class SectionListItem {

	public Object item;

	public String section;

	public SectionListItem(Object item, String section) {
		this.item = item;
		this.section = section;
	}

}
