/*
 * Swing tile that shows a render-state entry as a 120×120 panel framed by a labelled border built
 * from the entry's label; the panel holds the entry so callers can read it back. The data passed
 * in must not be null, since its label is read at once.
 */
package it.beltevo.jupiter.modules.basic.renderstatearchive;

import it.beltevo.jupiter.uicomponents.LabeledBorder;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class RenderStateDataToken extends JPanel{

    public static RenderStateDataToken newInstance( RenderStateData data ){
	return new RenderStateDataToken( data );
    }

    private RenderStateData data;

    protected RenderStateDataToken( RenderStateData data ){
	this.data = data;

	setBorder( BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ),
					      LabeledBorder.newInstance( data.getLabel(), 4 ) ) );
	setPreferredSize( new Dimension( 120, 120 ) );
    }

    public RenderStateData getRenderStateData(){
	return data;
    }

    /**
     * Replaces the entry and rebuilds the border from the new label, then revalidates and repaints
     * so the new title shows straight away.
     */
    public void setRenderStateData( RenderStateData data ){
	this.data = data;

	setBorder( BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ),
					      LabeledBorder.newInstance( data.getLabel(), 4 ) ) );

	revalidate();
	repaint();
    }
}
