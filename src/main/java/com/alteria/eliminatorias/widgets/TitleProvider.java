package com.alteria.eliminatorias.widgets;

/**
 *  An interface that the adapter can implement in order
 *  to give titles to a page indicator
 */
public interface TitleProvider {
    /**
     * Return the title for the specified page
     *
     * @param position The page position
     * @return The title for the page
     */
    public String getTitle(int position);
}
