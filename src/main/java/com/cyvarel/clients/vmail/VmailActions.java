/*
 * Declares no members of its own; it only extends VboardActions.
 */
package com.cyvarel.clients.vmail;

import com.cyvarel.clients.vboard.VboardActions;

public interface VmailActions extends VboardActions {
}
