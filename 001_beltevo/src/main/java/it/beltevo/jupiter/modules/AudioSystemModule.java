/*
 * Application module contract for playing sounds by name and for turning sound playback on or off.
 */
package it.beltevo.jupiter.modules;

import it.beltevo.jupiter.framework.ApplicationModule;

public interface AudioSystemModule extends ApplicationModule {

    void play(final String soundName);

    void setEnabled(final boolean enabled);
}
