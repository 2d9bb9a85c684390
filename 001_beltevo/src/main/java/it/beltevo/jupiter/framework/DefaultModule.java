/*
 * Base ApplicationModule whose lifecycle methods do nothing, so subclasses override only the ones
 * they need. The reference to the owning Application is read and written under a lock, which makes
 * it visible across threads.
 */
package it.beltevo.jupiter.framework;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DefaultModule implements ApplicationModule{
    
    private final Lock APPLICATION_LOCK = new ReentrantLock();
    private Application application;
    
    public void setModuleApplication(Application application){
        APPLICATION_LOCK.lock();
        try{
            this.application = application;
        }
        finally{
            APPLICATION_LOCK.unlock();
        }
    }
    
    public Application getModuleApplication(){
        APPLICATION_LOCK.lock();
        try{
            return this.application;
        }
        finally{
            APPLICATION_LOCK.unlock();
        }
    }
    
    /**
     * Delegates to the owner's registry and throws NullPointerException if no Application has been
     * set yet.
     */
    public <T extends ApplicationModule> T getModule(Class<T> type){
        return getModuleApplication().getModule(type);
    }
    
    public void initializeModule(){
    }
    
    public void startModule(){
    }
    
    public void stopModule(){
    }
    
    public void destroyModule(){
    }
    
}
