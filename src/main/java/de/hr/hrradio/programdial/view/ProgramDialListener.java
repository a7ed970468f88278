/*
 * Callbacks from ProgramDial for mini player clicks and for the list opening or closing.
 */
package de.hr.hrradio.programdial.view;

public interface ProgramDialListener {

    void miniPlayerClicked();

    void dialStateChanged(ProgramDial.State programDialState);
}
