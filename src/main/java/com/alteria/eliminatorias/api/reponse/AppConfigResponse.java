/*
 * Extends the base response with a list of ActionData entries and an application name. The no-arg
 * constructor starts with an empty LinkedList, while appName stays null until it is set.
 */
package com.alteria.eliminatorias.api.reponse;

import com.alteria.scoreboard.datatypes.ActionData;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class AppConfigResponse extends ApiResponse implements Serializable {

    private static final long serialVersionUID = 1172111670473401969L;

    private List<ActionData> actions;

    private String appName;

    public AppConfigResponse() {
        super();
        this.actions = new LinkedList<ActionData>();
    }

    /**
     * Java still runs the implicit super(), so the code is RESPONSE_OK here; the list is kept as
     * given, null included.
     */
    public AppConfigResponse(List<ActionData> actions) {
        this.actions = actions;
    }

    public List<ActionData> getActions() {
        return actions;
    }

    public void setActions(List<ActionData> actions) {
        this.actions = actions;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
