/*
 * A scene node that activates scripting lazily. The first updateWorldData call builds a
 * ScriptEngine over the node's parent and the renderer's camera, then loads each class named, one
 * per line, in the scriptlist.txt resource. Later calls pass the time to engine.update, which
 * evaluates the scripts; the activation frame itself evaluates none.
 */
package it.beltevo.jupiter.script;

import com.jme.renderer.Camera;
import com.jme.scene.Node;
import com.jme.system.DisplaySystem;
import com.jme.util.export.Savable;

import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScriptNode extends Node implements Savable
{
    private transient boolean dead;
    private transient ScriptEngine engine;

    public ScriptNode(boolean dead)
    {
        this.dead = dead;
    }

    public ScriptNode()
    {
    }

    @Override
    public void updateWorldData(float time)
    {
        if (engine == null)
        {
            System.out.println("Activating Script Node...");
            
            Node parentNode = getParent();

            Camera camera = DisplaySystem.getDisplaySystem().getRenderer().getCamera();

            // The parent becomes the engine's root, so this node and its siblings are indexed as
            // well.
            engine = new ScriptEngine(camera, parentNode);
            
            System.out.println("Script Engine online for node " + parentNode + " and camera " + camera);
            
            System.out.println("Loading Script List...");

            Scanner in = null;

            try
            {
                in = new Scanner(this.getClass().getResourceAsStream("/scriptlist.txt"));

                while (in.hasNextLine())
                {
                    String className = in.nextLine();
                    
                    // Blank lines are skipped; each other line must be a fully qualified class
                    // name.
                    if (className.length() > 0)
                    {
                        System.out.println("Loading Script " + className);
                        loadScript(className, engine);
                    }
                }
            }
            finally
            {
                in.close();
            }
        }
        else
        {
            engine.update(time);
        }
    }

    /**
     * Classes are resolved with Class.forName and built with their no-argument constructor. An
     * instance that is not a Script is ignored, and reflection failures are logged at SEVERE so
     * the remaining lines still load.
     */
    private void loadScript(String className, ScriptEngine engine)
    {
        
        try
        {
            Class<?> c = Class.forName(className);
            
            Object instance = c.newInstance();

            if (instance instanceof Script)
            {
                Script script = (Script) instance;
                engine.addScript(script);
            }
            
        }
        catch (InstantiationException ex)
        {
            Logger.getLogger(ScriptNode.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (IllegalAccessException ex)
        {
            Logger.getLogger(ScriptNode.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (ClassNotFoundException ex)
        {
            Logger.getLogger(ScriptNode.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
