/*
 * Carries a list of ScorerPosition entries and a lastUpdate Calendar on top of the inherited code
 * and message. Both constructors go through setScorers, and the no-arg one supplies an empty
 * LinkedList.
 */
package com.alteria.eliminatorias.api.reponse;

import com.alteria.eliminatorias.datatypes.ScorerPosition;

import java.io.Serializable;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class GetTopScorersResponse extends ApiResponse implements Serializable {

    private static final long serialVersionUID = 4904539062450207544L;

    private List<ScorerPosition> scorers;

    /**
     * Stays null after both constructors until setLastUpdate is called, so readers must allow for
     * null.
     */
    private Calendar lastUpdate;

    public GetTopScorersResponse() {
        super();
        this.setScorers(new LinkedList<ScorerPosition>());
    }

    public GetTopScorersResponse(List<ScorerPosition> scorers) {
        this.setScorers(scorers);
    }

    public List<ScorerPosition> getScorers() {
        return scorers;
    }

    public void setScorers(List<ScorerPosition> scorers) {
        this.scorers = scorers;
    }

    public Calendar getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Calendar lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

}
