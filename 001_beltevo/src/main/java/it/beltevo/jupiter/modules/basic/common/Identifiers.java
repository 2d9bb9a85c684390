/*
 * Plain string constants grouped in an interface, whose fields are implicitly public, static and
 * final. Each is a compile-time constant, so its text is copied into the classes that use it, and
 * changing a value means recompiling those classes.
 */
package it.beltevo.jupiter.modules.basic.common;

public interface Identifiers {
 
    /**
     * All VALUE_TYPE_ texts differ from one another, but string matches are case-sensitive, so
     * 'billboardNode' equals only that exact mixed-case spelling.
     */
    static final public String VALUE_TYPE_WATER = "water";
    static final public String VALUE_TYPE_SKYBOX = "skybox";
    static final public String VALUE_TYPE_ROOTNODE = "root";
    static final public String VALUE_TYPE_MODEL = "model";
    static final public String VALUE_TYPE_TERRAINPAGE = "terrainpage";
    static final public String VALUE_TYPE_TERRAINPASSNODE = "terrainpassnode";
    static final public String VALUE_TYPE_REFLECTIONNODE = "reflectionnode";
    static final public String VALUE_TYPE_NODE = "node";
    static final public String VALUE_TYPE_BILLBOARD = "billboardNode";
    static final public String VALUE_TYPE_QUAD = "quad";
    static final public String VALUE_TYPE_BOX = "box";
    static final public String VALUE_TYPE_TREE = "tree";
    static final public String VALUE_TYPE_GRASSNODE = "grassnode";
    static final public String KEY_SCRIPT_LIST = "scriptlist";
    static final public String KEY_SPLATLAYERDATALIST = "splatlayerlist";
    /**
     * Has the same text as VALUE_TYPE_WATER, so a string comparison cannot tell these two
     * constants apart.
     */
    static final public String KEY_WATER = "water";
    static final public String KEY_REFLECT_ON_WATER = "reflectonwater";
    static final public String KEY_BLOOM_ENABLED = "bloom";
    /**
     * 'grass' is a prefix of GRASS_PATCH_NAME's text, so a startsWith test on 'grass' matches both
     * names, while equals keeps them apart.
     */
    static final public String GRASS_NODE_NAME = "grass";
    static final public String GRASS_PATCH_NAME = "grasspatch";
    static final public String KEY_SHADER_ID = "shaderid";
    static final public String KEY_SHADER_LABEL = "shaderlabel";
    static final public String KEY_RSWRAPPERS = "rswarppers";
    static final public String KEY_OCCLUDER = "occluder";
    static final public String KEY_GENERATE_NAMES = "generateNames";
    static final public String KEY_OLD_RENDERSTATE_DATA = "oldRenderStateData";
    static final public String KEY_REQUEST_SENDER = "requestsender";
    static final public String KEY_ELEMENT_UID = "uid";
    static final public String KEY_TYPE = "type";
    static final public String KEY_SELECTED_SPATIAL = "selectedSpatial";
    static final public String KEY_DISTANCE_FROM_CAMERA = "distanceFromCamera";
    static final public String KEY_LOCAL_TRANSLATION = "localTranslation";
    static final public String KEY_PARENT = "parent";
    static final public String KEY_SPATIAL = "spatial";
    static final public String KEY_NAME = "name";
    static final public String KEY_RENDERSTATE_DATA = "renderStateData";
    static final public String KEY_RENDERSTATE_TYPE = "renderStateType";
    static final public String VALUE_TYPE_LIGHT_TOKEN = "light"; 
    
    

}
