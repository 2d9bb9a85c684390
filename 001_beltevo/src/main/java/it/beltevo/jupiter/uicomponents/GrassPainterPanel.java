/*
 * Provides a grass painting control panel that only emits events: two spinners for drop step and
 * quad size, an Add grass button, and a drop area that collects images from the image archive as
 * toggle buttons. Every event carries an Event value under Event.class. SET_STEP and SET_SIZE also
 * carry a Number, and SET_IMAGE carries the chosen ImageArchiveImage; ADD_NODE carries nothing
 * else. Each image uid becomes a button once, and the shared ButtonGroup lets at most one button
 * be selected. set and get throw, so this editor holds no value of its own.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.modules.basic.common.TableLayout;
import it.beltevo.jupiter.modules.basic.common.Utils;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveDataFlavor;
import it.beltevo.jupiter.modules.basic.imagearchive.ImageArchiveImage;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class GrassPainterPanel extends BasicEditor {

    /**
     * Events sent to the DataEventListeners.
     */
    public enum Event{SET_IMAGE, SET_STEP, SET_SIZE, ADD_NODE};
    
    
    public static GrassPainterPanel newInstance(){
        return new GrassPainterPanel();
    }
    
    /**Paint buttons keyed by image uid: each button 
     * shows an image from the ImageArchive.
     */
    private Map<String, PaintButton> paintButtons = new HashMap<String, PaintButton>();
    
    /** This group handles the one-button-at-a-time condition;
     */
    private ButtonGroup paintButtonGroup = new ButtonGroup();
    
    private JComponent buttonContainer;
    
    /**
     * One listener is shared by every paint button; it finds the image through the event's source
     * button.
     */
    private ActionListener paintButtonListener;

    private void setPaintButtonListener(ActionListener listener) {
        this.paintButtonListener = listener;
    }
    
    private ActionListener getPaintButtonListener(){
        return paintButtonListener;
    }
            
    private ButtonGroup getPaintButtonGroup(){
        return paintButtonGroup;
    }
    
    private void setButtonContainer(JComponent c){
        buttonContainer = c;
    }
    
    private JComponent getButtonContainer(){
        return buttonContainer;
    }
    
    private Map<String, PaintButton> getPaintButtonMap(){
        return paintButtons;
    }
    
    protected GrassPainterPanel(){
        // The paint listener and the button container are set before installImageDropper, because
        // createPaintButton reads both when a drop arrives.
        setPaintButtonListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                paintButtonActionPerformed((PaintButton)e.getSource());
            }
        });
        
        setButtonContainer(new JPanel(TableLayout.newInstance()));
                       
        installImageDropper(getButtonContainer());
        
        // Step starts at 1.0, has a minimum of 0.01, no maximum, and moves by 0.5. The values are
        // boxed as Double, which the cast in the listener below relies on.
        SpinnerNumberModel stepModel = new SpinnerNumberModel(1.0, 0.01, null,  0.5);
        final JSpinner stepSpinner = new JSpinner(stepModel);
        
        stepSpinner.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e) {
                // Stepping a Double value keeps it a Double, so this cast holds for every change.
                double value = (Double)stepSpinner.getValue();
                
                DataEvent event = DataEvent.newInstance();
                event.set(Event.class, Event.SET_STEP);
                event.set(Number.class, value);
                fireEvent(event);
            }
        });
        
        JPanel stepSpinnerContainer = new JPanel(new GridLayout(1,1));
        stepSpinnerContainer.add(stepSpinner);
        
        stepSpinnerContainer.setBorder(new TitledBorder("Drop step"));
        
        // Size starts at 1.0, has a minimum of 0.1, no maximum, and steps by 0.5. getNumber is
        // read below, so the listener does not depend on the boxed type.
        final SpinnerNumberModel sizeModel = new SpinnerNumberModel(1.0, 0.1, null, 0.5f);
        final JSpinner sizeSpinner = new JSpinner(sizeModel);
        
        sizeSpinner.addChangeListener(new ChangeListener(){
            public void stateChanged(ChangeEvent e) {
                Number value = sizeModel.getNumber();
                
                DataEvent event = DataEvent.newInstance();
                event.set(Event.class, Event.SET_SIZE);
                event.set(Number.class, value);
                fireEvent(event);
            }
        });
        
        JPanel sizeSpinnerContainer = new JPanel(new GridLayout(1,1));
        sizeSpinnerContainer.add(sizeSpinner);
        
        sizeSpinnerContainer.setBorder(new TitledBorder("Quad Size"));
        
        JButton addGrass = new JButton("Add grass");
        addGrass.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {
                DataEvent event = DataEvent.newInstance();
                event.set(Event.class, Event.ADD_NODE);
                fireEvent(event);
            }
        });
        Utils.reduceFont(addGrass, 80);
        
        // With two rows and three children, the grid has two columns and the fourth cell stays
        // empty.
        JPanel spinnersContainer = new JPanel(new GridLayout(2, 2));
        spinnersContainer.add(stepSpinnerContainer);
        spinnersContainer.add(sizeSpinnerContainer);
        spinnersContainer.add(Utils.wrap(addGrass, "Add grass to scene", 1));
        
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(spinnersContainer);
        
        JPanel container = new JPanel(new BorderLayout());
        container.add(topPanel, BorderLayout.NORTH);
        container.add(getButtonContainer(), BorderLayout.CENTER);
        
        editorComponent = container;
        editorComponent.setName("Grass Painter");
    }
    
    /**
     * Fires on each click of a paint button. The event carries the image held by that button.
     */
    private void paintButtonActionPerformed(PaintButton source){
        DataEvent event = DataEvent.newInstance();
        event.set(Event.class, Event.SET_IMAGE);
        event.set(ImageArchiveImage.class, source.getImage());        
        fireEvent(event);
    }
    
    
    
    private void installImageDropper(JComponent target){
        new DropTarget(
                target, new DropTargetAdapter(){
                    public void drop(DropTargetDropEvent e){
                        // Only ImageArchive drops are handled; other flavors are rejected.
                        // A null transfer result adds no button.
                        if(e.isDataFlavorSupported(ImageArchiveDataFlavor.INSTANCE)){
                            e.acceptDrop(DnDConstants.ACTION_LINK);
                            ImageArchiveImage image =
                                    Utils.getTransferData(
                                        ImageArchiveImage.class,
                                        e.getTransferable(),
                                        ImageArchiveDataFlavor.INSTANCE);


                            if(image != null){
                                createPaintButton(image);
                            }
                            // Dropping an image whose uid already has a button still reports
                            // success, although createPaintButton adds nothing.
                            e.dropComplete(image != null);
                        } else {
                            e.rejectDrop();
                        }
                    }
                });
    }
    
    /**
     * The uid is the only check, so a second image with the same uid is ignored even if its data
     * differs. The new button is added to the container, the map and the group; revalidate and
     * repaint make it appear as soon as the drop ends.
     */
    private void createPaintButton(ImageArchiveImage image){
        if(getPaintButtonMap().containsKey(image.getUid()) == false){
            PaintButton button = new PaintButton(image);
            button.addActionListener(getPaintButtonListener());
            getPaintButtonMap().put(image.getUid(), button);
            getButtonContainer().add(button);
            getButtonContainer().revalidate();
            getButtonContainer().repaint();
            getPaintButtonGroup().add(button);
        }
    }
    
    /**
     * This editor keeps no value: set and get always throw, so callers work through its events
     * instead.
     */
    public void set(Object value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Object get() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * A toggle button showing only an icon built from the image bytes with the 50, 50 arguments.
     * IMAGE keeps the ImageArchiveImage for SET_IMAGE events.
     */
    private static final class PaintButton extends JToggleButton{
        
        private final ImageArchiveImage IMAGE;
        
        public PaintButton(ImageArchiveImage image){        
            IMAGE = image;
            BufferedImage iconImage = Utils.imageFromBytes(image.getData(), 50, 50);
            ImageIcon icon = new ImageIcon(iconImage);
            setIcon(icon);            
        }
        
        public ImageArchiveImage getImage(){
            return IMAGE;
        }
    }
    
}
