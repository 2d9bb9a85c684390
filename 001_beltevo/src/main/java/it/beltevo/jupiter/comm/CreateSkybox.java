package it.beltevo.jupiter.comm;

import com.jme.scene.Skybox;

import it.beltevo.jupiter.ds.Callback;

/**
 * Callback event to request the creation of a new skybox
 * 
 *
 */
public class CreateSkybox extends Callback {

	public CreateSkybox(Object sender) {
		super(sender);
	}
	
	/**
	 * Uses the string key "skybox" rather than a numeric slot, and getSkybox must read the same
	 * key.
	 */
	public void setSkybox(Skybox s){
		set("skybox",s);
	}
	
	public Skybox getSkybox(){
		return (Skybox)get("skybox");
	}

	@Override
	public void call() {
	}

}
