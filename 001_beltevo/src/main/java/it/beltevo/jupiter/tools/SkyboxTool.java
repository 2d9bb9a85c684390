/*
 * Scene graph tool whose install, uninstall, process and reset all do nothing; instances come from
 * newInstance, since the constructor is protected.
 */
package it.beltevo.jupiter.tools;

import it.beltevo.jupiter.modules.SceneGraphModule;

public class SkyboxTool implements SceneGraphModule.SceneGraphTool {

	public static SkyboxTool newInstance() {
		return new SkyboxTool();
	}
	
	protected SkyboxTool() {
		
	}
	
	@Override
	public void install(SceneGraphModule.SceneGraphToolBindings bindings) {

	}

	@Override
	public void uninstall() {

	}

	@Override
	public void process(float tpf, int screenWidth, int screenHeight) {

	}

	@Override
	public void reset() {
	}

}
