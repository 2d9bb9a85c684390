package it.beltevo.jupiter.modules.basic.scriptmanager;

import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.event.BasicDataEventSource;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.modules.basic.common.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Componente che visualizza gli script installati.
 */
public class SceneScriptViewer{

    /**
     * Tipi di eventi prodotti dal componente.
     */
    public enum Event{
	SCRIPT_ID_DROP, START_SCRIPT, STOP_SCRIPT
    };

    /**
     * Crea una nuova istanza.
     * @return 	Istanza di SceneScriptViewer.
     */
    public static SceneScriptViewer newInstance(){
	return new SceneScriptViewer();
    }

    private final BasicDataEventSource EVENT_SOURCE = BasicDataEventSource.newInstance();

    private final JPanel component;

    private final JPanel buttonContainer = new JPanel( new RowLayout() );

    /**
     * Kept in the same order as the buttons in buttonContainer. Every entry has
     * scriptButtonListener attached.
     */
    private final LinkedList<ScriptButton> SCRIPT_BUTTONS = new LinkedList<ScriptButton>();


    protected SceneScriptViewer(){
	component = new JPanel( new BorderLayout() );
	component.setName( "Installed Scripts" );
	component.add( buttonContainer );
	installDropTarget( buttonContainer );
	      
    }

    /**
     * Aggiunge un listener per i DataEvent prodotti dal componente.
     * @param e 	Il listener.
     */
    public void addDataEventListener( DataEventListener e ){
	EVENT_SOURCE.addDataEventListener( e );
    }

    /**
     * Rimuove un listener per i DataEvent prodotti dal componente.
     * @param e 	Il listener.
     */
    public void removeDataEventListener( DataEventListener e ){
	EVENT_SOURCE.removeDataEventListener( e );
    }

    private void installDropTarget( Component component ){
	new DropTarget( component, new DropTargetAdapter(){
		public void drop( DropTargetDropEvent e ){
		    // Only drops that offer ScriptIdDataFlavor are handled. The id is passed on as
		    // SCRIPT_ID_DROP, under String.class.
		    if( e.isDataFlavorSupported( ScriptIdDataFlavor.INSTANCE ) ){
			// The drop must be accepted before its transferable is read. The action is LINK
			// because only the id is passed on.
			e.acceptDrop( DnDConstants.ACTION_LINK );
			String id = Utils.getTransferData( String.class, 
							   e.getTransferable(), 
							   ScriptIdDataFlavor.INSTANCE );
			// The drop is completed before listeners run, so the drag source finishes regardless
			// of what they do.
			e.dropComplete( true );
			DataEvent event = DataEvent.newInstance();
			event.set( Event.class, Event.SCRIPT_ID_DROP );
			event.set( String.class, id );
			EVENT_SOURCE.fireEvent( event );
		    }
		}
	    } );
    }

    /**
     * Ottiene un valore contenenete gli ID degli script installati.
     * @return 		Stringa contenente gli ID degli script.
     */
    public Collection<String> getInstalledScripts(){
	// Builds a new list, so callers can keep it after the buttons change.
	LinkedList<String> r = new LinkedList<String>();
	for( ScriptButton b : SCRIPT_BUTTONS )
	    r.add( b.getScriptId() );
	return r;
    }

    /**
     * Rimuove tutti gli script installati e ritorna i rispettivi ID.
     * @return 		Collezione contenente gli ID degli script installati.
     */
    public Collection<String> removeAllScriptButtons(){
	Collection<String> r = getInstalledScripts();
	// Listeners are detached so removed buttons no longer reach this viewer. No STOP_SCRIPT events
	// are fired here.
	for( ScriptButton b : SCRIPT_BUTTONS )
	    b.removeDataEventListener( scriptButtonListener );
	SCRIPT_BUTTONS.clear();
	buttonContainer.removeAll();
	buttonContainer.revalidate();
	buttonContainer.repaint();
	return r;
    }

    /**
     * Crea un bottone di controllo di script.
     * @param data 	Dati relativi allo script.
     */
    public void createScriptButton( ScriptData data ){
	// Each call adds one button, so a repeated id gets a second button.
	ScriptButton button = ScriptButton.newInstance( data.getId(), data.getName() );
	buttonContainer.add( button.getComponent() );
	buttonContainer.revalidate();
	buttonContainer.repaint();
	SCRIPT_BUTTONS.add( button );
	installScriptButtonListener( button );
    }

    /**
     * Ottiene il JComponent su cui tale pagina e' costituita.
     * @return 		JComponent contenente la pagina.
     */
    public JComponent getComponent(){
	return component;
    }

    private void installScriptButtonListener( ScriptButton button ){
	button.addDataEventListener( scriptButtonListener );
    }

    private DataEventListener scriptButtonListener = new DataEventListener(){
	    public void dataEventPerformed( DataEvent e ){
		// Start and stop are fired again as this viewer's own events, with the same id under
		// String.class.
		if( e.get( ScriptButton.Event.class ) == ScriptButton.Event.START_SCRIPT ){
		    String scriptId = e.get( String.class );
		    DataEvent event = DataEvent.newInstance();
		    event.set( Event.class, Event.START_SCRIPT );
		    event.set( String.class, scriptId );
		    DebugPrinter.print( "SceneScriptViewer", "Start Script: " + scriptId );
		    EVENT_SOURCE.fireEvent( event );
		}
		else if( e.get( ScriptButton.Event.class ) == ScriptButton.Event.STOP_SCRIPT ){
		    String scriptId = e.get( String.class );
		    DataEvent event = DataEvent.newInstance();
		    event.set( Event.class, Event.STOP_SCRIPT );
		    event.set( String.class, scriptId );
		    EVENT_SOURCE.fireEvent( event );
		}
		else if( e.get( ScriptButton.Event.class ) == ScriptButton.Event.REMOVE_ME ){
		    ScriptButton button = e.get( ScriptButton.class );
		    String scriptId = button.getScriptId();
		    DataEvent event = DataEvent.newInstance();
		    event.set( Event.class, Event.STOP_SCRIPT );
		    event.set( String.class, scriptId );
		    SCRIPT_BUTTONS.remove( button );
		    EVENT_SOURCE.fireEvent( event );
		    buttonContainer.remove( button.getComponent() );
		    button.removeDataEventListener( scriptButtonListener );
		    buttonContainer.revalidate();
		    buttonContainer.repaint();
		}
	    }
	};
}
