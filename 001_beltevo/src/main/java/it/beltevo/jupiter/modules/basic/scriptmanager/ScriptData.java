/*
 * Bean for one script of the script manager, with its id, name, group id and a trashed flag. The
 * full source text and the compiled class bytes are kept in their own fields, apart from the
 * edited sections. The setters store values as given and check nothing, so keeping the sections,
 * the source and the class bytes in step is up to the caller.
 */
package it.beltevo.jupiter.modules.basic.scriptmanager;

/**
 * One stored script: the five edited sections and the compiled class bytes.
 */
public class ScriptData {
    private String id;
    private String name;
    private String groupId;
    private String imports;
    private String fields;
    private String onInitialize;
    private String onEval;
    private String onDestroy;
    /**
     * Held apart from the five sections, so it can be read without rebuilding it from them.
     */
    private String sourceCode;
    /**
     * The same array is stored and returned without a copy, so writes through getClassCode change
     * this record.
     */
    private byte[] classCode;
    /**
     * Defaults to false, so a new script is untrashed.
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
    public String getGroupId(){
	return groupId;
    }
    public void setGroupId( String groupId ){
	this.groupId = groupId;
    }
    public String getImports(){
	return imports;
    }
    public void setImports( String imports ){
	this.imports = imports;
    }
    public String getFields(){
	return fields;
    }
    public void setFields( String fields ){
	this.fields = fields;
    }
    public String getOnInitialize(){
	return onInitialize;
    }
    public void setOnInitialize( String onInitialize ){
	this.onInitialize = onInitialize;
    }
    public String getOnEval(){
	return onEval;
    }
    public void setOnEval( String onEval ){
	this.onEval = onEval;
    }
    public String getOnDestroy(){
	return onDestroy;
    }
    public void setOnDestroy( String onDestroy ){
	this.onDestroy = onDestroy;
    }
    public String getSourceCode(){
	return sourceCode;
    }
    public void setSourceCode( String sourceCode ){
	this.sourceCode = sourceCode;
    }
    public byte[] getClassCode(){
	return classCode;
    }
    public void setClassCode( byte[] classCode ){
	this.classCode = classCode;
    }
    public boolean getTrashed(){
	return trashed;
    }
    public void setTrashed( boolean trashed ){
	this.trashed = trashed;
    }
}
