/*
 * Application module contract that converts between jME RenderState objects and
 * RenderStateDataWrapper data objects. wrap and unwrap go in opposite directions and both take the
 * SpatialInfo of the spatial involved. unwrap also needs a Renderer. newWrapper creates a wrapper
 * for a given StateType, and unwrapTextureData builds a Texture from its wrapper.
 */
package it.beltevo.jupiter.modules;

import com.jme.image.Texture;
import com.jme.renderer.Renderer;
import com.jme.scene.state.RenderState;

import it.beltevo.jupiter.datawrappers.TextureDataWrapper;
import it.beltevo.jupiter.datawrappers.renderstates.RenderStateDataWrapper;
import it.beltevo.jupiter.framework.ApplicationModule;
import it.beltevo.jupiter.spatials.SpatialInfo;

public interface RenderStateFactory extends ApplicationModule {

    RenderStateDataWrapper wrap(final RenderState state, final SpatialInfo spatialInfo);

    RenderState unwrap(final RenderStateDataWrapper wrapper,
                       final Renderer renderer,
                       final SpatialInfo spatialInfo);

    RenderStateDataWrapper newWrapper(final RenderState.StateType type);

    Texture unwrapTextureData(final TextureDataWrapper wrapper);

}
