/*
 * Application module contract with a single activate operation that takes no arguments.
 */
package it.beltevo.jupiter.modules;

import it.beltevo.jupiter.framework.ApplicationModule;

public interface SavableBuilderModule extends ApplicationModule {

    void activate();

}
