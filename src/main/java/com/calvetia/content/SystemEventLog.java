/*
 * Plain data holder for one system event entry: an id, event name, message and timestamp.
 */
package com.calvetia.content;

import java.util.Date;

public class SystemEventLog {

    public long id;

    public String eventName;

    public String message;

    public Date datetime;

}
