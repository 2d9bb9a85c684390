/*
 * Lifecycle contract: Application sets the owner, then calls initialize, start, stop and destroy
 * in that order.
 */
package it.beltevo.jupiter.framework;

public interface ApplicationModule{

    public void setModuleApplication(Application application);
    
    public void initializeModule();
    public void startModule();
    public void stopModule();
    public void destroyModule();
    
}
