package it.beltevo.jupiter.modules.basic.scriptmanager;

import it.beltevo.jupiter.uicomponents.GridBagPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Componente per la visualizzazione e la modifica di codice di scripting.
 */
public class ScriptEditor{

    /**
     * Crea una nuova istanza.
     * @return 		Nuova istanza di ScriptEditor.
     */
    public static ScriptEditor newInstance(){
	return new ScriptEditor();
    }

    private static final Color HEADER_BACKGROUND = new Color( 182, 152, 211 );

    private JTextPane importSection = new JTextPane();
    private JTextPane fieldSection = new JTextPane();
    private JTextPane initializeSection = new JTextPane();
    private JTextPane evalSection = new JTextPane();
    private JTextPane destroySection = new JTextPane();

    private JComponent component;

    /**
     * Run on every text insert or removal in any section. A Runnable that adds or removes
     * notifiables while running breaks the iteration.
     */
    private LinkedList<Runnable> editNotifiables = new LinkedList<Runnable>();

    protected ScriptEditor(){
	JPanel importPanel = new JPanel( new BorderLayout() );
	JPanel fieldPanel = new JPanel( new BorderLayout() );
	JPanel initializePanel = new JPanel( new BorderLayout() );
	JPanel evalPanel = new JPanel( new BorderLayout() );
	JPanel destroyPanel = new JPanel( new BorderLayout() );

	JLabel importHeader = new JLabel( " Additional imports" );
	JLabel fieldHeader = new JLabel( " Fields" );
	JLabel initializeHeader = new JLabel( " On initialize (with bindings as Bindings)" );
	JLabel evalHeader = new JLabel( " On eval (with bindings as Bindings" );
	JLabel destroyHeader = new JLabel( " On destroy (with bindings as Bindings)" );
	
	importHeader.setBackground( HEADER_BACKGROUND );
	fieldHeader.setBackground( HEADER_BACKGROUND );
	initializeHeader.setBackground( HEADER_BACKGROUND );
	evalHeader.setBackground( HEADER_BACKGROUND );
	destroyHeader.setBackground( HEADER_BACKGROUND );

	// JLabel is not opaque by default, so without this the header colour is not painted.
	importHeader.setOpaque( true );
	fieldHeader.setOpaque( true );
	initializeHeader.setOpaque( true );
	evalHeader.setOpaque( true );
	destroyHeader.setOpaque( true );

	importPanel.add( importHeader, BorderLayout.NORTH );
	importPanel.add( importSection );
	fieldPanel.add( fieldHeader, BorderLayout.NORTH );
	fieldPanel.add( fieldSection );
	initializePanel.add( initializeHeader, BorderLayout.NORTH );
	initializePanel.add( initializeSection );
	evalPanel.add( evalHeader, BorderLayout.NORTH );
	evalPanel.add( evalSection );
	destroyPanel.add( destroyHeader, BorderLayout.NORTH );
	destroyPanel.add( destroySection );

	// One section per row in this order, stretched to full width, with no extra vertical weight.
	GridBagPanel container = new GridBagPanel();
	container.fillHorizontal();
	container.weight( 1.0, 0.0 );
	container.insets( 0, 10, 10, 10 );
	container.add( importPanel );
	container.nextRow().add( fieldPanel );
	container.nextRow().add( initializePanel );
	container.nextRow().add( evalPanel );
	container.nextRow().add( destroyPanel );
	container.closeVertical();

	JScrollPane scroller = new JScrollPane( container.getComponent() );
	scroller.setBorder( new TitledBorder( "Script Code" ) );
	
	// All five documents share one listener, so the order here does not matter.
	installEditListeners( importSection, destroySection, evalSection, fieldSection, initializeSection );

	this.component = scroller;
    }

    private void installEditListeners( JTextComponent... components ){
	DocumentListener listener = new DocumentListener(){
		public void insertUpdate( DocumentEvent e ){
		    for( Runnable r : editNotifiables ){
			r.run();
		    }
		}
		public void removeUpdate( DocumentEvent e ){
		    for( Runnable r : editNotifiables ){
			r.run();
		    }
		}
		// Attribute-only changes leave the code text as it is, so nobody is notified.
		public void changedUpdate( DocumentEvent e ){ }
	    };

	for( JTextComponent t : components )
	    t.getDocument().addDocumentListener( listener );
    }

    /**
     * Ottiene il contenuto della sezione field sotto forma di Stringa.
     * @return 		Il codice contenuto nella sezione field.
     */
    public String getFieldSectionText(){
	return fieldSection.getText();
    }

    /**
     * Ottiene il contenuto della sezione import sotto forma di Stringa.
     * @return 		Il codice contenuto nella sezione import.
     */
    public String getImportSectionText(){
	return importSection.getText();
    }

    /**
     * Ottiene il contenuto della sezione initialize sotto forma di Stringa.
     * @return 		Il codice contenuto nella sezione initialize.
     */
    public String getInitializeSectionText(){
	return initializeSection.getText();
    }

    /**
     * Ottiene il contenuto della sezione destroy sotto forma di Stringa.
     * @return 		Il codice contenuto nella sezione destroy.
     */
    public String getDestroySectionText(){
	return destroySection.getText();
    }

    /**
     * Ottiene il contenuto della sezione eval sotto forma di Stringa.
     * @return 		Il codice contenuto nella sezione eval.
     */
    public String getEvalSectionText(){
	return evalSection.getText();
    }

    /**
     * Ottiene il JComponent su cui tale pagina e' costituita.
     * @return 		JComponent contenente la pagina.
     */
    public JComponent getComponent(){
	return component;
    }

    /**
     * Inserisce il contenuto di uno ScriptData all'interno dell'editor.
     * @param data 	Uno ScriptData.
     */
    public void setScriptData( ScriptData data ){
	// Setting the text fires the edit notifiables, so loading a script looks like an edit to them.
	String initializeCode = data.getOnInitialize();
	String destroyCode = data.getOnDestroy();
	String evalCode = data.getOnEval();
	String importCode = data.getImports();
	String fieldsCode = data.getFields();

	// Null sections become empty text.
	initializeSection.setText( initializeCode == null ? "" : initializeCode );
	destroySection.setText( destroyCode == null ? "" : destroyCode );
	evalSection.setText( evalCode == null ? "" : evalCode );
	importSection.setText( importCode == null ? "" : importCode );
	fieldSection.setText( fieldsCode == null ? "" : fieldsCode );
    }

    /**
     * Svuota tutte le sezioni.
     */
    public void clear(){
	// Fires the edit notifiables for every section that had text.
	fieldSection.setText( "" );
	evalSection.setText( "" );
	initializeSection.setText( "" );
	destroySection.setText( "" );
	importSection.setText( "" );
    }

    /**
     * Inserisce un Runnable che verra' eseguito quando avviene una modifica al contenuto.
     * @param notifiable 	Il Runnable.
     */
    public void addEditNotifiable( Runnable notifiable ){
	editNotifiables.add( notifiable );
    }

    /**
     * Rimuove un Runnable che verra' eseguito quando avviene una modifica al contenuto.
     * @param notifiable 	Il Runnable.
     */
    public void removeEditNotifiable( Runnable notifiable ){
	editNotifiables.remove( notifiable );
    }

}
