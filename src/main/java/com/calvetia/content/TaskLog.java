/*
 * Plain data holder for a task log row: task name, date as a long and trigger type code.
 */
package com.calvetia.content;

public class TaskLog {

    public String taskName;

    public long date;

    public int triggerType;

}
