/*
 * Application module type that declares no members beyond those of ApplicationModule.
 */
package it.beltevo.jupiter.modules;

import it.beltevo.jupiter.framework.ApplicationModule;

public interface LightEditorModule extends ApplicationModule {
}
