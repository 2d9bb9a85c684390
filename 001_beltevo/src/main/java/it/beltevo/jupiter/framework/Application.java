/*
 * Keeps application modules in a type-keyed registry and in a list in registration order, and
 * drives their lifecycle. Modules can be registered as instances or by class name. A class name is
 * loaded reflectively and instantiated, and any failure is logged, not thrown. start initializes
 * every module before starting any of them, in registration order. stop calls stopModule on all
 * modules in reverse order, then destroyModule on all of them in reverse order.
 */
package it.beltevo.jupiter.framework;

import java.util.ListIterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Application{
    
    public static Application newInstance(){
        return new Application();
    }
    
    private final ConcurrentHashMap<Class<? extends ApplicationModule>, ApplicationModule> REGISTRY;
    private final CopyOnWriteArrayList<ApplicationModule> MODULES;
    
    protected Application(){
        this.REGISTRY = new ConcurrentHashMap<Class<? extends ApplicationModule>, ApplicationModule>();
        this.MODULES = new CopyOnWriteArrayList<ApplicationModule>();
    }
    
    public <T extends ApplicationModule> void register(Class<T> moduleType, String moduleClassName){
        Class<?> instanceType = null;
        try{
            instanceType = Class.forName(moduleClassName);
        } catch(ClassNotFoundException ex){
            Logger.getLogger(Application.class.getName()).log(Level.SEVERE, "Cannot find class "+moduleClassName+" for module type "+moduleType, ex);
        }
        if (instanceType == null){
            Logger.getLogger(Application.class.getName()).log(Level.SEVERE, "Class "+moduleClassName+" for module "+moduleType+" not found.");
        }
        else if (!moduleType.isAssignableFrom(instanceType)){
            Logger.getLogger(Application.class.getName()).log(Level.SEVERE, "Class "+moduleClassName+" incompatible with module "+moduleType);
        }
        else{
            try{
                // asSubclass gives the new instance the static type T; newInstance needs an
                // accessible no-argument constructor.
                final T instance = instanceType.asSubclass(moduleType).newInstance();
                register(moduleType, instance);
            } catch(InstantiationException ex){
                Logger.getLogger(Application.class.getName()).log(Level.SEVERE, "Cannot instantiate class "+moduleClassName+" for module type "+moduleType, ex);
            } catch(IllegalAccessException ex){
                Logger.getLogger(Application.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    /**
     * A second module registered under the same type replaces the registry entry, but both stay in
     * the list and both receive lifecycle calls.
     */
    public <T extends ApplicationModule, K extends T> void register(Class<T> moduleType, K module){
        getRegistry().put(moduleType, module);
        getModules().add(module);
        module.setModuleApplication(this);
    }
    
    /**
     * Returns null unless a module was registered under exactly this Class; a subtype key does not
     * find a module registered under its supertype.
     */
    public <T extends ApplicationModule> T getModule(Class<T> type){
        ApplicationModule module = getRegistry().get(type);
        if (module != null)
            return type.cast(module);
        return null;
    }
    
    public void start(){
        ListIterator<ApplicationModule> iterator = getModules().listIterator();
        while(iterator.hasNext()){
            iterator.next().initializeModule();
        }
        // This second pass begins only after every module has initialized, so startModule can rely
        // on its peers being initialized.
        iterator = getModules().listIterator();
        while(iterator.hasNext()){
            iterator.next().startModule();
        }
    }
    
    public void stop(){
        // Starting at size() places the iterator past the end, so modules registered as A, B, C
        // are stopped as C, B, A.
        ListIterator<ApplicationModule> iterator = getModules().listIterator(getModules().size());
        while(iterator.hasPrevious()){
            iterator.previous().stopModule();
        }
        iterator = getModules().listIterator(getModules().size());
        while(iterator.hasPrevious()){
            iterator.previous().destroyModule();
        }        
    }
    
    private ConcurrentHashMap<Class<? extends ApplicationModule>,ApplicationModule> getRegistry(){
        return REGISTRY;
    }
    
    private CopyOnWriteArrayList<ApplicationModule> getModules(){
        return MODULES;
    }
    
}
