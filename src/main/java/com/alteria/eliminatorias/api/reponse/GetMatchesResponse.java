/*
 * Carries a list of MatchData plus a lastUpdate Calendar on top of the inherited code and message.
 * Both constructors set the list through setMatches, and the no-arg one starts from an empty
 * LinkedList.
 */
package com.alteria.eliminatorias.api.reponse;

import com.alteria.eliminatorias.datatypes.MatchData;

import java.io.Serializable;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class GetMatchesResponse extends ApiResponse implements Serializable {

    private static final long serialVersionUID = 6870843430229070287L;

    private List<MatchData> matches;

    /**
     * Null after both constructors; only setLastUpdate fills it.
     */
    private Calendar lastUpdate;

    public GetMatchesResponse() {
        super();
        this.setMatches(new LinkedList<MatchData>());
    }

    public GetMatchesResponse(List<MatchData> matches) {
        this.setMatches(matches);
    }

    public List<MatchData> getMatches() {
        return matches;
    }

    public void setMatches(List<MatchData> matches) {
        this.matches = matches;
    }

    public Calendar getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Calendar lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

}
