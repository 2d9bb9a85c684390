/*
 * Request object asking for a terrain to be added to the scene. The constructor stores the terrain
 * parameters in numbered slots. The parent node, terrain page and pass node go under string keys,
 * set through the setters after construction. The class is abstract, so each request supplies its
 * own callback behaviour.
 */
package it.beltevo.jupiter.modules.basic.scenegraphmodule;

import com.jme.math.Vector3f;
import com.jme.scene.Node;
import com.jme.scene.PassNode;
import com.jmex.terrain.TerrainPage;

import it.beltevo.jupiter.ds.Callback;

public abstract class AddTerrainRequest extends Callback{

    /**
     * Slots follow 0 block size, 1 step scale, 2 height map, 3 map size, not the parameter order;
     * the getters cast each slot back, so any change here must keep index and type in step.
     */
    public AddTerrainRequest( Object sender, int blockSize, int mapSize, Vector3f stepScale, float[] heightMap ){
	super( sender );
	set( 0, blockSize );
	set( 1, stepScale );
	set( 2, heightMap );
	set( 3, mapSize );
    }

    public int getMapSize(){
	return (Integer) get( 3 );
    }

    public int getBlockSize(){
	return (Integer) get( 0 );
    }

    public Vector3f getStepScale(){
	return (Vector3f) get( 1 );
    }
    
    public float[] getHeightMap(){
	return (float[]) get( 2 );
    }

    /**
     * The string keys must match their setters exactly, case included ("terrainpage", "passnode"),
     * or the getter reads a different slot.
     */
    public Node getParentNode(){
	return (Node) get( "parentNode" );
    }

    public void setParentNode( com.jme.scene.Node node ){
	set( "parentNode", node );
    }

    public TerrainPage getTerrainPage(){
	return (TerrainPage) get( "terrainpage" );
    }

    public void setTerrainPassNode( PassNode pass ){
	set( "passnode", pass );
    }

    public PassNode getTerrainPassNode(){
	return (PassNode) get( "passnode" );
    }

    public void setTerrainPage( TerrainPage p ){
	set( "terrainpage", p );
    }

}
