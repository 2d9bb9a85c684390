/*
 * Requests a camera position and direction. The answering side stores them with
 * setCameraLocationValue, and call() then passes both to the subclass's handleAnswer.
 */
package it.beltevo.jupiter.comm;

import com.jme.math.Vector3f;
import com.jme.renderer.Camera;

import it.beltevo.jupiter.ds.Callback;

/**
 * Callback event to request the camera location
 *
 */
public abstract class GetCameraLocation extends Callback {

	public GetCameraLocation(Object sender) {
		super(sender);
	}
	
	public void setCamera(Camera c){
		set(2,c);
	}
	public Camera getCamera(){
		return (Camera)get(2);
	}
	
	public void setCameraLocationValue(Vector3f position, Vector3f direction){
		set(0,position);
		set(1,direction);
	}
	
	@Override
	public void call(){
		// Slots 0 and 1 hold position and direction, while slot 2 holds the camera.
		handleAnswer((Vector3f)get(0),(Vector3f)get(1));
	}
	
	public abstract void handleAnswer(Vector3f position, Vector3f direction);

}
