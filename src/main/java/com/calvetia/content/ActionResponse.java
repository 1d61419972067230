/*
 * Outcome of Action.exec: a status of SUCCESS, the default, or FAILED, plus optional response and
 * error text.
 */
package com.calvetia.content;

public class ActionResponse {
    public static final int SUCCESS = 0;
    public static final int FAILED = 1;

    public int status;
    public String responseText;
    public String errorMessage;

    public ActionResponse() {
        this(SUCCESS);
    }

    public ActionResponse(int status) {
        this.status = status;
    }
}
