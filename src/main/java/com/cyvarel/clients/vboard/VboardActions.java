package com.cyvarel.clients.vboard;

import com.cyvarel.clients.VTActions;

/**
 * Constants for all actions that can be performed on this board
 */
public interface VboardActions extends VTActions {
    // Compose actions
    String ACTION_COMPOSE_SEND = "ACTION_COMPOSE_SEND";
    /**
     * Each value repeats its constant's name; keep new entries that way so the action strings stay
     * distinct and readable.
     */
    String ACTION_COMPOSE_CANCEL = "ACTION_COMPOSE_CANCEL";
    String ACTION_NEW = "ACTION_NEW";

    // Message actions
    String ACTION_REPLY = "ACTION_REPLY";
    String ACTION_EDIT = "ACTION_EDIT";
    String ACTION_DELETE = "ACTION_DELETE";
    String ACTION_FORWARD = "ACTION_FORWARD";

    String ACTION_PUBLISH = "ACTION_PUBLISH";
    String ACTION_FILTER = "ACTION_FILTER";
}
