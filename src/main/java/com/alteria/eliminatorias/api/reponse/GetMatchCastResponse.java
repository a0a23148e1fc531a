/*
 * Carries a list of MatchCastData events alongside the inherited code and message; both
 * constructors assign the list through setMatchCast, and the no-arg one passes an empty
 * LinkedList.
 */
package com.alteria.eliminatorias.api.reponse;

import com.alteria.eliminatorias.datatypes.MatchCastData;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class GetMatchCastResponse extends ApiResponse implements Serializable {

    private static final long serialVersionUID = 2475212913324932223L;

    private List<MatchCastData> matchCast;

    public GetMatchCastResponse() {
        super();
        this.setMatchCast(new LinkedList<MatchCastData>());
    }

    /**
     * The given list is stored directly, not copied, so later changes to it show here.
     */
    public GetMatchCastResponse(List<MatchCastData> matchCast) {
        this.setMatchCast(matchCast);
    }

    public List<MatchCastData> getMatchCast() {
        return matchCast;
    }

    public void setMatchCast(List<MatchCastData> matchCast) {
        this.matchCast = matchCast;
    }

}
