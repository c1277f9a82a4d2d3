/*
 * Read-only data holder for one actions.json entry: an action word, a resource type and the group
 * number it targets.
 */
package com.belderix.collages.managers.preinstall.model;

/**
 * One entry of actions.json: what to do ("add", "update", "delete") with which group folder of a type.
 */
public class Action {

    private String action;
    private String type;
    private int group_id;

    public String getAction() {
        return action;
    }

    public String getType() {
        return type;
    }

    public int getGroup_id() {
        return group_id;
    }
}
