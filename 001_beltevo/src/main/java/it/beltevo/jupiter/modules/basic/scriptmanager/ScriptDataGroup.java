/*
 * Bean for one script group, with an id, a name, a parent id and a trashed flag.
 */
package it.beltevo.jupiter.modules.basic.scriptmanager;

public class ScriptDataGroup {
    private String id;
    private String name;
    private String parentId;
    /**
     * Defaults to false, so a new group is untrashed.
     */
    private boolean trashed;

    public String getId(){
	return id;
    }
    public void setId( String id ){
	this.id = id;
    }
    public String getName(){
	return name;
    }
    public void setName( String name ){
	this.name = name;
    }
    public String getParentId(){
	return parentId;
    }
    public void setParentId( String parentId ){
	this.parentId = parentId;
    }
    public boolean getTrashed(){
	return trashed;
    }
    public void setTrashed( boolean trashed ){
	this.trashed = trashed;
    }

    /**
     * The script tree shows the name.
     */
    public String toString(){
	// A null name makes toString return null.
	return name;
    }
}
