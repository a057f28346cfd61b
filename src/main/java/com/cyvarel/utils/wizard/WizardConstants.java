package com.cyvarel.utils.wizard;

/**
 * Constants shared by the steps of the set-up wizard.
 */
public interface WizardConstants {
}
