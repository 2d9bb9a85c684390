/*
 * Edits a fog render state through seven child editors set out in a two-column grid of labels and
 * editors. A change in any child editor is passed on as one DataEvent that carries a newly built
 * FogStateDataWrapper under that class key. set fills all seven editors between disableEvents and
 * enableEvents. get reads them back into a new wrapper, and that wrapper is also what each
 * forwarded event carries.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.scene.state.FogState;

import it.beltevo.jupiter.datawrappers.renderstates.FogStateDataWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;

import javax.swing.Box;
import javax.swing.JLabel;

public class FogStateDataWrapperEditor extends BasicEditor {

    public static FogStateDataWrapperEditor newInstance(){
        return new FogStateDataWrapperEditor();
    }
    
    private BooleanEditor enabled = BooleanEditor.newInstance();
    private FloatEditor density = FloatEditor.newInstance(null, 0f, 0f, 1f, 0.1f);
    private EnumEditor<FogState.DensityFunction> densityFunction = EnumEditor.newInstance(FogState.DensityFunction.values());
    private FloatEditor start = FloatEditor.newInstance(null, 0f, null, null, 10f);
    private FloatEditor end = FloatEditor.newInstance(null, 0f, null, null, 10f);
    private EnumEditor<FogState.Quality> quality = EnumEditor.newInstance(FogState.Quality.values());
    private EnumEditor<FogState.CoordinateSource> source = EnumEditor.newInstance(FogState.CoordinateSource.values());
    
    
    protected FogStateDataWrapperEditor(){
        //forwards data events of the child editors as a single fog state event
        DataEventListener jumper = new DataEventListener() {

            public void dataEventPerformed(DataEvent e) {                
                fireEvent();
            }
        };
        
        // The same listener is added to all seven editors, so a change to any one field sends a
        // full snapshot of the fog state, not just the changed field.
        enabled.addDataEventListener(jumper);
        density.addDataEventListener(jumper);
        densityFunction.addDataEventListener(jumper);
        start.addDataEventListener(jumper);
        end.addDataEventListener(jumper);
        quality.addDataEventListener(jumper);
        source.addDataEventListener(jumper);
        
        GridBagPanel grid = new GridBagPanel();
        // The fill and weight set here carry over to each following add until they are reset
        // below. Column 1, holding the editors, takes all the horizontal space.
        grid.fillHorizontal().weight(1d, 0d);
        grid.insets(0, 2, 2, 0);
        
        grid.cell(1, 0).add(enabled.getComponent());
        grid.cell(1, 1).add(densityFunction.getComponent());
        grid.cell(1, 2).add(density.getComponent());
        grid.cell(1, 3).add(start.getComponent());
        grid.cell(1, 4).add(end.getComponent());
        grid.cell(1, 5).add(quality.getComponent());        
        grid.cell(1, 6).add(source.getComponent());
        
        // A glue filler in the row after the last editor takes all the vertical weight, so the
        // rows stay packed at the top when the panel is taller than they need.
        grid.fillVertical().weight(0d, 1d).nextRow().add(Box.createGlue());
        
        // The labels in column 0 get zero weight, so they keep their natural width and column 1
        // absorbs any resizing.
        grid.weight(0d, 0d);
        grid.fillHorizontal();
        
        grid.cell(0, 0).add(new JLabel("Enabled:"));
        grid.cell(0, 1).add(new JLabel("Density Function:"));
        grid.cell(0, 2).add(new JLabel("Density:"));
        grid.cell(0, 3).add(new JLabel("Start:"));
        grid.cell(0, 4).add(new JLabel("End:"));
        grid.cell(0, 5).add(new JLabel("Quality:"));
        grid.cell(0, 6).add(new JLabel("Source Function:"));
        
        editorComponent = grid.getComponent();
        
    }
    
    
    /**
     * The cast is unchecked, so passing anything other than a FogStateDataWrapper throws
     * ClassCastException. The seven writes sit between disableEvents and enableEvents.
     */
    public void set(Object fogStateDataWrapper) {
        FogStateDataWrapper data = (FogStateDataWrapper) fogStateDataWrapper;
        disableEvents();
        enabled.set(data.getEnabled());
        density.set(data.getDensity());
        densityFunction.set(data.getDensityFunction());
        start.set(data.getStart());
        end.set(data.getEnd());
        quality.set(data.getQuality());
        source.set(data.getSource());
        enableEvents();
    }

    /**
     * Builds a new wrapper on each call from the current child values, so later edits in the form
     * do not alter a wrapper that has already been returned.
     */
    public FogStateDataWrapper get() {
        FogStateDataWrapper data = FogStateDataWrapper.newInstance();
        data.setEnabled(enabled.get());
        data.setDensity(density.get());
        data.setDensityFunction(densityFunction.get());
        data.setStart(start.get());
        data.setEnd(end.get());
        data.setQuality(quality.get());
        data.setSource(source.get());
        
        return data;
    }
    
    /**
     * Keys the snapshot by FogStateDataWrapper.class, so listeners read it with
     * get(FogStateDataWrapper.class). The inherited fireEvent(DataEvent) then sends it out.
     */
    private void fireEvent(){
        DataEvent e = DataEvent.newInstance();
        e.set(FogStateDataWrapper.class, get());
        fireEvent(e);
    }
}
