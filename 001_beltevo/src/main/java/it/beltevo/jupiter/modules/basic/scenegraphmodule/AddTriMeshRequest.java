/*
 * Request object carrying a TriMesh under the "mesh" key so that a handler can add it to the
 * scene.
 */
package it.beltevo.jupiter.modules.basic.scenegraphmodule;

import com.jme.scene.TriMesh;

import it.beltevo.jupiter.ds.Callback;

public abstract class AddTriMeshRequest extends Callback{


    public AddTriMeshRequest( Object sender, TriMesh mesh ){
	super( sender );
	set( "mesh", mesh );
    }

    public TriMesh getMesh(){
	return (TriMesh) get( "mesh" );
    }

}
