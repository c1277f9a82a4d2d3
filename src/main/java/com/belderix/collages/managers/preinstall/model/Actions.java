/*
 * Read-only data holder for a whole actions.json: a long date and the ordered list of Action
 * entries.
 */
package com.belderix.collages.managers.preinstall.model;

import java.util.List;

/**
 * actions.json of a resource update: its date and the actions to replay.
 */
public class Actions {

    private long date;
    private List<Action> actions;

    public long getDate() {
        return date;
    }

    public List<Action> getActions() {
        return actions;
    }
}
