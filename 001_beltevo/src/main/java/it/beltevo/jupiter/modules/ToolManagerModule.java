/*
 * Application module contract that selects the default tool and resets the tools.
 */
package it.beltevo.jupiter.modules;

import it.beltevo.jupiter.framework.ApplicationModule;

public interface ToolManagerModule extends ApplicationModule {

    public void setDefaultTool();
    public void resetTools();
}
