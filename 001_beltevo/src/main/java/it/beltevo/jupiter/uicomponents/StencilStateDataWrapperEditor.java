/*
 * Edits a stencil render state through sixteen sub-editors, one per field of
 * StencilStateDataWrapper, most of them in back and front pairs. The constructor pairs each editor
 * with a title in two parallel arrays and lays them out as label-and-editor rows. It also hooks
 * every editor to a relay listener that fires a fresh snapshot built by get. set loads a wrapper
 * field by field between disableEvents and enableEvents. get builds a new wrapper from the current
 * editor values.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.scene.state.StencilState.StencilFunction;
import com.jme.scene.state.StencilState.StencilOperation;

import it.beltevo.jupiter.datawrappers.renderstates.StencilStateDataWrapper;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;

import javax.swing.JComponent;

public class StencilStateDataWrapperEditor extends BasicEditor{
	public static StencilStateDataWrapperEditor newInstance(){
		return new StencilStateDataWrapperEditor();
	}
	
	private BooleanEditor enabled, useTwoSided;
	private IntegerEditor stencilFuncMaskBack, stencilFuncMaskFront;
	private EnumEditor<StencilFunction> stencilFunctionBack, stencilFunctionFront;
	private EnumEditor<StencilOperation> 
	stencilOpFailBack, stencilOpFailFront, 
	stencilOpZFailBack, stencilOpZFailFront, 
	stencilOpZPassBack, stencilOpZPassFront;
	private IntegerEditor stencilReferenceBack, stencilReferenceFront;
	private IntegerEditor stencilWriteMaskBack, stencilWriteMaskFront;
	
	protected StencilStateDataWrapperEditor(){
		enabled = BooleanEditor.newInstance();
		useTwoSided = BooleanEditor.newInstance();
		stencilFuncMaskBack = IntegerEditor.newInstance();
		stencilFuncMaskFront = IntegerEditor.newInstance();
		// Each EnumEditor is given all the constants of its enum as its choices: StencilFunction
		// for the two comparison functions and StencilOperation for the six operations.
		stencilFunctionBack = EnumEditor.newInstance(StencilFunction.values());
		stencilFunctionFront = EnumEditor.newInstance(StencilFunction.values());
		stencilOpFailBack = EnumEditor.newInstance(StencilOperation.values());
		stencilOpFailFront = EnumEditor.newInstance(StencilOperation.values());
		stencilOpZFailBack = EnumEditor.newInstance(StencilOperation.values());
		stencilOpZFailFront = EnumEditor.newInstance(StencilOperation.values());
		stencilOpZPassBack = EnumEditor.newInstance(StencilOperation.values());
		stencilOpZPassFront = EnumEditor.newInstance(StencilOperation.values());
		stencilReferenceBack = IntegerEditor.newInstance();
		stencilReferenceFront = IntegerEditor.newInstance();
		stencilWriteMaskBack = IntegerEditor.newInstance();
		stencilWriteMaskFront = IntegerEditor.newInstance();

		// Any change in any sub-editor triggers the private fireEvent overload, which snapshots
		// every field, not just the one that changed.
		DataEventListener jumper = new DataEventListener() {
			@Override
			public void dataEventPerformed(DataEvent e) {
				fireEvent();
			}
		};

		// editors and titles are parallel arrays, so index i pairs an editor with its label. The
		// loop runs over titles.length, so the two arrays must have the same length and order. A
		// shorter editors array throws ArrayIndexOutOfBoundsException, and an extra editor is
		// never laid out or listened to.
		Editor[] editors = {
				enabled, useTwoSided, 
				stencilFuncMaskBack, stencilFuncMaskFront,
				stencilFunctionBack, stencilFunctionFront,
				stencilOpFailBack, stencilOpFailFront,
				stencilOpZFailBack, stencilOpZFailFront,
				stencilOpZPassBack, stencilOpZPassFront,
				stencilReferenceBack, stencilReferenceFront,
				stencilWriteMaskBack, stencilWriteMaskFront
		};

		String[] titles = {
				"Enabled", "Use Two Sided", 
				"Function Mask Back","Function Mask Front",
				"Function Back","Function Front",
				"Op Fail Back", "Op Fail Front",
				"Op Z Fail Back", "Op Z Fail Front",
				"Op Z Pass Back", "Op Z Pass Front",
				"Reference Back", "Reference Front",
				"Write Mask Back", "Write Mask Front"
		};
		
		GridBagPanel grid = new GridBagPanel();
		grid.fillHorizontal();
		// Row i places the label in column 0, which does not stretch and has 4-pixel top and
		// bottom insets, and the editor in column 1, which stretches horizontally. For example, i
		// = 4 puts "Function Back" beside stencilFunctionBack.
		for (int i=0;i<titles.length;i++){
			String label = titles[i];
			JComponent component = editors[i].getComponent();
			grid.cell(0, i).weight(0, 0).insets(4, 0, 4, 0).add(label);
			grid.cell(1, i).weight(1, 0).insets(4, 4, 4, 4).add(component);
			editors[i].addDataEventListener(jumper);
		}
		grid.closeVertical();
		editorComponent = grid.getComponent();
	}
	
	@Override
	public void set(Object stencilStateDataWrapper) {
		StencilStateDataWrapper w = (StencilStateDataWrapper)stencilStateDataWrapper;
		disableEvents();

		enabled.set(w.getEnabled());
		useTwoSided.set(w.getUseTwoSided());
		stencilFuncMaskBack.set(w.getStencilFuncMaskBack());
		stencilFuncMaskFront.set(w.getStencilFuncMaskFront());
		stencilFunctionBack.set(w.getStencilFunctionBack());
		stencilFunctionFront.set(w.getStencilFunctionFront());

		stencilOpFailBack.set(w.getStencilOpFailBack());
		stencilOpFailFront.set(w.getStencilOpFailFront());
		stencilOpZFailBack.set(w.getStencilOpZFailBack());
		stencilOpZFailFront.set(w.getStencilOpZFailFront());
		stencilOpZPassBack.set(w.getStencilOpZPassBack());
		stencilOpZPassFront.set(w.getStencilOpZPassFront());

		stencilReferenceBack.set(w.getStencilReferenceBack());
		stencilReferenceFront.set(w.getStencilReferenceFront());

		stencilWriteMaskBack.set(w.getStencilWriteMaskBack());
		stencilWriteMaskFront.set(w.getStencilWriteMaskFront());

		enableEvents();
	}

	@Override
	public StencilStateDataWrapper get() {
		StencilStateDataWrapper data = StencilStateDataWrapper.newInstance();
		data.setEnabled(enabled.get());
		data.setUseTwoSided(useTwoSided.get());
		data.setStencilFuncMaskBack(stencilFuncMaskBack.get());
		data.setStencilFuncMaskFront(stencilFuncMaskFront.get());
		data.setStencilFunctionBack(stencilFunctionBack.get());
		data.setStencilFunctionFront(stencilFunctionFront.get());
		data.setStencilOpFailBack(stencilOpFailBack.get());
		data.setStencilOpFailFront(stencilOpFailFront.get());
		data.setStencilOpZFailBack(stencilOpZFailBack.get());
		data.setStencilOpZFailFront(stencilOpZFailFront.get());
		data.setStencilOpZPassBack(stencilOpZPassBack.get());
		data.setStencilOpZPassFront(stencilOpZPassFront.get());
		data.setStencilReferenceBack(stencilReferenceBack.get());
		data.setStencilReferenceFront(stencilReferenceFront.get());
		data.setStencilWriteMaskBack(stencilWriteMaskBack.get());
		data.setStencilWriteMaskFront(stencilWriteMaskFront.get());
		return data;
	}

	/**
	 * Overloads the inherited fireEvent(DataEvent). Unlike SpotLightEditor's events, this event
	 * carries only the wrapper under StencilStateDataWrapper.class and no reference to the source
	 * editor.
	 */
	private void fireEvent(){
		DataEvent e = DataEvent.newInstance();
		e.set(StencilStateDataWrapper.class, get());
		fireEvent(e);
	}
	
}
