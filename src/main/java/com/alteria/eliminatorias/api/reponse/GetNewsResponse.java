/*
 * Carries a list of NewsData on top of the inherited code and message, defaulting to an empty
 * LinkedList.
 */
package com.alteria.eliminatorias.api.reponse;

import com.alteria.eliminatorias.datatypes.NewsData;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class GetNewsResponse extends ApiResponse implements Serializable {

    private static final long serialVersionUID = 6870843430229070287L;

    /**
     * Holds news items despite its name; Java serialization records field names, so renaming it
     * changes the serialized form as well as every caller.
     */
    private List<NewsData> matches;

    public GetNewsResponse() {
        super();
        this.setMatches(new LinkedList<NewsData>());
    }

    public GetNewsResponse(List<NewsData> news) {
        this.setMatches(news);
    }

    /**
     * @return the matches
     */
    public List<NewsData> getMatches() {
        return matches;
    }

    /**
     * @param matches
     *            the matches to set
     */
    public void setMatches(List<NewsData> matches) {
        this.matches = matches;
    }

}
