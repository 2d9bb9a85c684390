// Stand-in of the jME 2.0 engine: the pass that would render its spatials.
package com.jme.renderer.pass;

public class RenderPass extends Pass {
}
