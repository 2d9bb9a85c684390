/*
 * Application module contract that loads GLSL shader data by name.
 */
package it.beltevo.jupiter.modules;

import it.beltevo.jupiter.framework.ApplicationModule;
import it.beltevo.jupiter.modules.basic.glslshaderarchive.GLSLShaderData;

public interface GLSLShaderArchive extends ApplicationModule {

    public GLSLShaderData loadData(final String name);

}
