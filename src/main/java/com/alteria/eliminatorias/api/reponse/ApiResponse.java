/*
 * Base for the API response objects: an int result code and a message string, serializable so a
 * response and its subclass payloads travel as one object. The no-arg constructor starts at
 * RESPONSE_OK with an empty message, and subclasses inherit that through super().
 */
package com.alteria.eliminatorias.api.reponse;

import java.io.Serializable;

public class ApiResponse implements Serializable {

    private static final long serialVersionUID = 8641599180228604210L;

    public static final int RESPONSE_OK = 1;

    private int respondeCode;

    private String responseMsg;

    public ApiResponse() {
        respondeCode = ApiResponse.RESPONSE_OK;
        responseMsg = "";
    }

    /**
     * Stores both values as passed, so a null msg stays null.
     */
    public ApiResponse(int code, String msg) {
        respondeCode = code;
        responseMsg = msg;
    }


    @Override
    public String toString() {
        return "ApiResponse [respondeCode=" + respondeCode + ", responseMsg="
                + responseMsg + "]";
    }

    public int getRespondeCode() {
        return respondeCode;
    }

    public void setRespondeCode(int respondeCode) {
        this.respondeCode = respondeCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

}
