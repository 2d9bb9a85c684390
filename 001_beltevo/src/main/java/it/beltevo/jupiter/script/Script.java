package it.beltevo.jupiter.script;

/**
 * Interface to be implemented by all scripts.
 * 
 * During the evaluation step should not be performed any kind of lengthy
 * operations, because the evaluation step runs at each frame.
 * 
 * @see Bindings
 */
public interface Script
{
    /**
     * Each script must be associated to an unique ID that will be the
     * name that the script will have for the jupiter system.
     * 
     * @return the ID of the script
     */
    String getId();

    /**
     * The method called on script initialization.
     * 
     * @param bindings
     */
    void initialize(Bindings bindings);

    /**
     * The method called at each frame.
     *
     * It's in this method that the script should do most of the computation,
     * taking care of the state set as class fields (instance fields), always
     * bearing in mind that it must be carefully avoided to do too much
     * processing so in order to avoid slowdown.
     *
     * @see Bindings#createSpatial(com.jme.scene.Spatial)
     * 
     * @param bindings
     */
    void eval(Bindings bindings);

    /**
     * The method called on script destruction. It should release all the
     * resources allocated by the script.
     * 
     * @param bindings
     */
    void destroy(Bindings bindings);
}
