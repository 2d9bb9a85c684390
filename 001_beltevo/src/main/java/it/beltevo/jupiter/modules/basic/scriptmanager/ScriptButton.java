package it.beltevo.jupiter.modules.basic.scriptmanager;

import it.beltevo.jupiter.event.BasicDataEventSource;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.icons.Icons;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Costituisce l'elemento grafico che controlla uno script. Produce un DataEventListener per gli
 * eventi di start e stop dello script. 
 */
public class ScriptButton{

    /**
     * Tipi di eventi prodotti da tale componente.
     */
    public static enum Event{
	START_SCRIPT, STOP_SCRIPT, REMOVE_ME
    };

    /**
     * Crea una nuova istanza.
     * @param scriptId 	Id dello script.
     * @param scriptName Nome dello script.
     * @return 		Nuova istanza di ScriptButton.
     */    
    public static ScriptButton newInstance( String scriptId, String scriptName ){
	return new ScriptButton( scriptId, scriptName );
    }

    private final BasicDataEventSource EVENT_SOURCE = BasicDataEventSource.newInstance();
    
    private final String SCRIPT_ID;

    private String scriptName; 

    /**
     * The toggle state is the run state: selected means started.
     */
    private JToggleButton runButton = new JToggleButton( Icons.START_SCRIPT );

    private JButton removeMeButton = new JButton( Icons.REMOVE_SCRIPT );

    private JLabel nameLabel = new JLabel();

    private JComponent component;

    protected ScriptButton( String scriptId, String scriptName ){
	this.SCRIPT_ID = scriptId;
	this.scriptName = scriptName;
	nameLabel.setText( scriptName );

	JPanel panel = new JPanel( new BorderLayout( 10, 10 ) );
	panel.add( runButton, BorderLayout.WEST );
	panel.add( nameLabel );
	panel.add( removeMeButton, BorderLayout.EAST );
	// An empty-titled TitledBorder draws only the frame around the row.
	panel.setBorder( BorderFactory.createCompoundBorder( new EmptyBorder( 4, 4, 4, 4 ),
							     new TitledBorder( "" ) ) );

	installRunButtonListener( runButton );
	installRemoveMeButtonListener( removeMeButton );

	this.component = panel;

    }

    private void installRemoveMeButtonListener( AbstractButton button ){
	button.addActionListener( new ActionListener(){
		public void actionPerformed( ActionEvent e ){
		    // Carries the button itself under ScriptButton.class. SceneScriptViewer reads it there
		    // to remove the button.
		    DataEvent event = DataEvent.newInstance();
		    event.set( Event.class, Event.REMOVE_ME );
		    event.set( ScriptButton.class, ScriptButton.this );
		    EVENT_SOURCE.fireEvent( event );
		}
	    } );
    }

    /**
     * Aggiunge un DataEventListener che riceve gli eventi di start e stop prodotti da tale componente.
     * @param l 		DataEventListener.
     */
    public void addDataEventListener( DataEventListener l ){
	EVENT_SOURCE.addDataEventListener( l );
    }

    /**
     * Rimuove un DataEventListener che riceve gli eventi di start e stop prodotti da tale componente.
     * @param l 		DataEventListener.
     */
    public void removeDataEventListener( DataEventListener l ){
	EVENT_SOURCE.removeDataEventListener( l );
    }

    private void installRunButtonListener( AbstractButton b ){
	b.addActionListener( new ActionListener(){
		public void actionPerformed( ActionEvent e ){
		    // The icon shows the next action: stop while running, start while stopped. Each click
		    // fires exactly one START_SCRIPT or STOP_SCRIPT, with the id under String.class.
		    b.setIcon( b.isSelected() ? Icons.STOP_SCRIPT : Icons.START_SCRIPT );
		    if( b.isSelected() ){
			DataEvent event = DataEvent.newInstance();
			event.set( Event.class, Event.START_SCRIPT );
			event.set( String.class, getScriptId() );
			EVENT_SOURCE.fireEvent( event );
		    }
		    else{
			DataEvent event = DataEvent.newInstance();
			event.set( Event.class, Event.STOP_SCRIPT );
			event.set( String.class, getScriptId() );
			EVENT_SOURCE.fireEvent( event );
		    }
		}		
	    } );
    }

    /**
     * Ottiene l'id dello script associato a tale pagina.
     * @return 		Id dello script.
     */
    public String getScriptId(){
	return SCRIPT_ID;
    }

    /**
     * Ottiene il JComponent su cui tale pagina e' costituita.
     * @return 		JComponent contenente la pagina.
     */
    public JComponent getComponent(){
	return component;
    }
}
