/*
 * Edits a GLSL shader state. A drop area at the top accepts an archived shader program, and two
 * variable editors below hold its uniform and attribute lists. Dropping a shader stores its id,
 * label and both program texts, scans the combined source for simple uniform declarations to fill
 * the uniform editor, and fires an event with the new state. Edits in either variable editor send
 * the state again, but only while shaderData is non-null, which a drop or a call to set makes it.
 * get gathers these fields and both lists into a new GLSLShaderObjectsStateDataWrapper.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.util.shader.ShaderVariable;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat2;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat3;
import com.jme.util.shader.uniformtypes.ShaderVariableFloat4;
import com.jme.util.shader.uniformtypes.ShaderVariableInt;

import it.beltevo.jupiter.datawrappers.renderstates.GLSLShaderObjectsStateDataWrapper;
import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.glslshaderarchive.GLSLShaderData;
import it.beltevo.jupiter.modules.basic.glslshaderarchive.GLSLShaderDataFlavor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Collection;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class GLSLShaderObjectsStateEditor extends BasicEditor{

    public static GLSLShaderObjectsStateEditor newInstance(){
        return new GLSLShaderObjectsStateEditor();
    }
    
    private ShaderVariablesEditor shaderUniforms = ShaderVariablesEditor.newInstance();
    private ShaderVariablesEditor shaderAttributes = ShaderVariablesEditor.newInstance();
    /**
     * shaderId, shaderLabel and the two program texts are written out by get; they are filled
     * either by a drop or by set.
     */
    private String shaderId;
    private String shaderLabel;
    private String fragmentShader;
    private String vertexShader;
    private JLabel programName;
    private JPanel labelContainer;
    /**
     * Stays null until the first drop or set, and while it is null, variable edits fire nothing.
     * set stores an empty GLSLShaderData here, so after set the field mainly acts as that non-null
     * flag.
     */
    private GLSLShaderData shaderData;
    
    
    protected GLSLShaderObjectsStateEditor(){
        
        programName = new JLabel("", JLabel.CENTER);
        
        labelContainer = new JPanel(new BorderLayout());
        labelContainer.add(programName);
        labelContainer.setPreferredSize(new Dimension(64, 64));
        
        JComponent dropHint = Utils.newDropHint(
            "You can drop here an <font color=red>Archived GLSL Shader</font> program",
            Color.YELLOW,
            SwingConstants.LEFT
        );
        
        labelContainer.add(dropHint, BorderLayout.WEST);
        
        
        labelContainer.setBorder(
                LabeledBorder.newInstance(
                  "Shader Program",
                  10
                )
        );
        
        
        // The DropTarget constructor registers itself on labelContainer, so no reference to it has
        // to be kept.
        new DropTarget(labelContainer, new DropTargetAdapter() {

            public void drop(DropTargetDropEvent dtde) {
               labelContainerDropEventPerformed(dtde);                
            }
        });
        
        // The handlers receive the changed list under ShaderVariableList.class but do not use it;
        // they rebuild the whole state through get().
        shaderUniforms.addDataEventListener(new DataEventListener() {

            public void dataEventPerformed(DataEvent e) {   
                DebugPrinter.print("Shader Editor", "Uniforms Event Performed");
                uniformValuesChanged(e.get(ShaderVariableList.class));
            }
        });
        
        shaderAttributes.addDataEventListener(new DataEventListener() {

            public void dataEventPerformed(DataEvent e) {                
                attributeValuesChanged(e.get(ShaderVariableList.class));
            }
        });
        
        shaderUniforms.setBorder(LabeledBorder.newInstance("Uniform Variables", 4));
        shaderAttributes.setBorder(LabeledBorder.newInstance("Attribute Variables", 4));
        
        // Two equal-height rows, uniforms above attributes, with a 4 pixel gap.
        JPanel shaderVariablesEditors = new JPanel(new GridLayout(2,1, 4, 4));
        shaderVariablesEditors.add(shaderUniforms.getComponent());
        shaderVariablesEditors.add(shaderAttributes.getComponent());
        
        // The drop area row takes no extra height; the variable editors row takes all the extra
        // space in both directions.
        GridBagPanel panel = new GridBagPanel();
        panel.cell(0,0)
                .weight(1d, 0d)
                .fillHorizontal()
                .add(labelContainer);
        panel.cell(0,1)
                .weight(1d, 1d)
                .fillBoth()
                .add(shaderVariablesEditors);
        
        editorComponent = panel.getComponent();
        
    }

    /**
     * Besides the state, this event carries the editor itself under Editor.class, which the event
     * sent after a drop does not.
     */
    private void uniformValuesChanged(ShaderVariableList data) {
        DebugPrinter.print(this, "Uniform Values Changed");
        
        if(shaderData != null){
            DataEvent event = DataEvent.newInstance();
            event.set(Editor.class, this);
            event.set(GLSLShaderObjectsStateDataWrapper.class, get());
            fireEvent(event);
        }
    }
    
    /**
     * Built the same way as the uniform handler, so an attribute edit also sends the full state,
     * uniforms included.
     */
    private void attributeValuesChanged(ShaderVariableList data) {
        DebugPrinter.print(this, "Attribute Values Changed");
        
        if(shaderData != null){
            DataEvent event = DataEvent.newInstance();
            event.set(Editor.class, this);
            event.set(GLSLShaderObjectsStateDataWrapper.class, get());
            fireEvent(event);
        }
    }

    /**
     * Accepts only the GLSLShaderDataFlavor, as a link action. If the transfer or setShaderData
     * throws, the drop is marked failed and the exception is rethrown wrapped in a
     * RuntimeException.
     */
    private void labelContainerDropEventPerformed(DropTargetDropEvent e) {
        
        
        
        if(e.isDataFlavorSupported(GLSLShaderDataFlavor.INSTANCE)){
            e.acceptDrop(DnDConstants.ACTION_LINK);
            
            Transferable t = e.getTransferable();
            try {
                GLSLShaderData data = (GLSLShaderData) t.getTransferData(GLSLShaderDataFlavor.INSTANCE);               
                
                setShaderData(data);
                e.dropComplete(true);
                
            } catch (Exception ex) {
               e.dropComplete(false);
               throw new RuntimeException(ex);
            }
            
            
        }else{
            e.rejectDrop();
            
        }
        
        
        
    }
    
    private void setShaderData(GLSLShaderData data){
        
        // The fields are assigned before parsing and before the event, because get() reads them
        // when the event is built.
        shaderData = data;
        shaderId = data.getUid();
        shaderLabel = data.getLabel();        
        
        fragmentShader = shaderData.getFragmentProgram();
        vertexShader = shaderData.getVertexProgram();

        programName.setText(shaderData.getLabel());
        
        // Revalidate and repaint so that the new label text is laid out and shown at once.
        labelContainer.revalidate();
        labelContainer.repaint();

        // Fragment and vertex are parsed together, so the uniform list holds the uniforms of both.
        // Example: fragment declares "uniform sampler2D tex;" and vertex declares
        // "uniform vec3 light;". The list ends with tex and light. If neither declares any, the
        // current list stays.
        parseShaderCode(data.getFragmentProgram() + "\n" + data.getVertexProgram());
        
        // Unlike the variable handlers, this event has no Editor.class entry.
        DataEvent event = DataEvent.newInstance();
        event.set(GLSLShaderObjectsStateDataWrapper.class, get());
        fireEvent(event);
    }

    
    /**
     * The wrapper's variables are added one by one into new ShaderVariableList instances before
     * going to the editors. Unlike a drop, set does not parse the program texts, so the uniforms
     * come only from the wrapper.
     */
    public void set(Object glslShaderObjectsStateDataWrapper) {
        disableEvents();
        GLSLShaderObjectsStateDataWrapper data = (GLSLShaderObjectsStateDataWrapper) glslShaderObjectsStateDataWrapper;
        shaderData = new GLSLShaderData();
        shaderId = data.getShaderId();
        shaderLabel = data.getShaderLabel();
        
        programName.setText(shaderLabel);
        
        // A missing id only prints a stack trace; loading continues, and get will then write out a
        // null id.
        if(shaderId == null){
            DebugPrinter.stackPrint("Received shader with no id.");
        }
        
        fragmentShader = data.getFragmentShader();
        vertexShader = data.getVertexShader();
        
        ShaderVariableList attributes = ShaderVariableList.newInstance();
        for(ShaderVariable attribute : data.getShaderAttributes()){
           attributes.add(attribute);
        }
        shaderAttributes.set(attributes);
        
        
        ShaderVariableList uniforms = ShaderVariableList.newInstance();
        for(ShaderVariable uniform : data.getShaderUniforms()){
            uniforms.add(uniform);
        }
        shaderUniforms.set(uniforms);
        
        
        
        enableEvents();        
    }

    /**
     * Variables are grouped by type in a fixed order, not in source order: sampler2D as an int,
     * then vec3, vec2, vec4 and float. For example, "uniform float f; uniform sampler2D t;" yields
     * t (int) first, then f (float). Only these five types are recognised, so a uniform such as a
     * mat4 is not listed.
     */
    private void parseShaderCode(String code){
     
        // A shader may carry only one of its two programs.
        if(code == null){
            return;
        }
        Collection<String>sampler2d = findUniforms(code, "sampler2D");
        Collection<String>vec3 = findUniforms(code, "vec3");
        Collection<String>vec2 = findUniforms(code, "vec2");
        Collection<String>vec4 = findUniforms(code, "vec4");
        Collection<String>flo1 = findUniforms(code, "float");
        
        ShaderVariableList variables = ShaderVariableList.newInstance();
        
        for(String s : sampler2d){
            ShaderVariableInt var = new ShaderVariableInt();
            var.name = s;
            variables.add(var);
        }
        for(String s : vec3){
            ShaderVariableFloat3 var = new ShaderVariableFloat3();
            var.name = s;
            variables.add(var);
        }
        for(String s : vec2){
            ShaderVariableFloat2 var = new ShaderVariableFloat2();
            var.name = s;
            variables.add(var);
        }
        for(String s : vec4){
            ShaderVariableFloat4 var = new ShaderVariableFloat4();
            var.name = s;
            variables.add(var);
        }
        for(String s : flo1){
            ShaderVariableFloat var = new ShaderVariableFloat();
            var.name = s;
            variables.add(var);
        }
        
        // A non-empty result replaces the whole uniform list, and each new variable carries only
        // its name, so values entered earlier for the old uniforms are not kept.
        if(variables.size() != 0){
            shaderUniforms.set(variables);
        }
        
    }
    /**
     * Matches only the form "uniform <type> <name>;" with whitespace between the words and none
     * before the semicolon, so declarations with arrays, initialisers, extra qualifiers or several
     * names do not match. The type is inserted into the pattern as it is. Group 5 is the name. A
     * name found twice, for example in both programs, is kept once, in first-found order.
     */
    private Collection<String> findUniforms(String code, String type){
        
        LinkedList<String>uniforms = new LinkedList<String>();
        
        Pattern patter = Pattern.compile("(uniform)(\\s+)("+type+")(\\s+)(\\w+)(;)");
        Matcher matcher = patter.matcher(code);
        while(matcher.find()){
            if(!uniforms.contains(matcher.group(5))){
                uniforms.add(matcher.group(5));
            }
        }
        
        return uniforms;
    }

    /**
     * Returns a new wrapper on each call. The two variable lists come straight from the editors'
     * own get.
     */
    public GLSLShaderObjectsStateDataWrapper get() {
        GLSLShaderObjectsStateDataWrapper data = GLSLShaderObjectsStateDataWrapper.newInstance();
        data.setShaderId(shaderId);
        data.setShaderLabel(shaderLabel);
        data.setFragmentShader(fragmentShader);
        data.setVertexShader(vertexShader);
        
        data.setShaderAttributes(shaderAttributes.get());
        data.setShaderUniforms(shaderUniforms.get());        
        
        return data;
    }
    
    
}
