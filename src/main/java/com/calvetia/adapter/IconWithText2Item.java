package com.calvetia.adapter;

/**
 * Plain data for one picker row: a drawable id plus name and description text.
 */
public class IconWithText2Item {

    public int icon;
    public String name;
    public String description;
}
