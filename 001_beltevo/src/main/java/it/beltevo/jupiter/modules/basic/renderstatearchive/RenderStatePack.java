/*
 * Defines a type whose only constructor accepts a collection of render-state data wrappers.
 */
package it.beltevo.jupiter.modules.basic.renderstatearchive;

import it.beltevo.jupiter.datawrappers.renderstates.RenderStateDataWrapper;

import java.util.Collection;

public class RenderStatePack{
    public RenderStatePack( Collection<RenderStateDataWrapper> data ){
    }

}
