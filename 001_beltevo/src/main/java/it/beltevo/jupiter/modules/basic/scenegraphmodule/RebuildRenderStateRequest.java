/*
 * Request to rebuild render states, carrying a collection of data wrappers and a target id under
 * string keys.
 */
package it.beltevo.jupiter.modules.basic.scenegraphmodule;

import it.beltevo.jupiter.ds.Callback;

import java.util.Collection;

public abstract class RebuildRenderStateRequest extends Callback{

    public RebuildRenderStateRequest( Object sender, Collection<?> dataWrappers, String targetId ){
	super( sender );
	set( "collection", dataWrappers );
	set( "targetid", targetId );
    }

    public Collection<?> getRenderStates(){
	// Collection.class.cast throws ClassCastException if the "collection" slot holds a
	// non-collection value.
	return Collection.class.cast( get( "collection" ) );
    }

    public String getTargedId(){
	return getString( "targetid" );
    }

}
