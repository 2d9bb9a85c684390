/*
 * Builds a single runnable jar from files dropped onto a Swing window. Drops flow through drop,
 * dropFiles and insertFile, which mirror each file and directory into the tree model and list
 * every ".jar" by its tree path in the combo box. The button runs packData, which walks the tree
 * with packFile to produce a text configuration (chosen jar, main class, then one path per file)
 * plus file/entry-name pairs. writeJar then writes that configuration, a manifest, three classes
 * read from this program's own classpath, and every file. The tree, combo model and text fields
 * are the state shared by both paths.
 */
package it.beltevo.jpack;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class IDE implements DropTargetListener, ActionListener
{
    private DefaultMutableTreeNode treeRoot = new DefaultMutableTreeNode( "root" );

    private DefaultTreeModel treeModel = new DefaultTreeModel( treeRoot );

    private JTree fileTree = new JTree( treeModel );

    private JTextField mainClassField = new JTextField();

    private JTextField outputJarNameField = new JTextField();

    private JFrame window = new JFrame( "JPack" );

    private DefaultComboBoxModel jarBoxModel = new DefaultComboBoxModel();

    private JComboBox jarBox = new JComboBox( jarBoxModel );

    private JButton executeButton = new JButton( "Create executable archive" );

    public IDE()
    {
        // Added first so it is the initial selection; if the user never picks a jar, this text is
        // what packData and the manifest receive.
        this.jarBoxModel.addElement( "Select an item" );
        this.fileTree.setRootVisible( false );

        this.executeButton.addActionListener( this );

        // Registers this object as the tree's drop listener; the component keeps the reference, so
        // the result need not be stored.
        new DropTarget( this.fileTree, this );

        JScrollPane treeScroller = new JScrollPane( this.fileTree );

        treeScroller.setPreferredSize( new Dimension( 300, 200 ) );

        // The text pane acts as a vertical layout: insertComponent places a widget at the caret
        // and replaceSelection("\n") moves the caret to a new line, so the call order is the
        // on-screen order.
        JTextPane container = new JTextPane();

        addTitle( container, "Java Application Packer" );
        container.replaceSelection( "Create a single-jar distributable Java program.\n" );

        addTitle( container, "Program files" );
        container.replaceSelection( "Drop in the box below the files of the program you wish to pack." +
            "These files will be used by the JPack executable file to start the underlying program.\n" );

        container.insertComponent( treeScroller );
        container.replaceSelection( "\n" );

        addTitle( container, "Main Jar File" );
        container.replaceSelection( "Select the jar file that contains the main class of the packed program.\n" );

        container.insertComponent( this.jarBox );
        container.replaceSelection( "\n" );

        addTitle( container, "Set output jar path" );
        container.replaceSelection( "Set a path for the jar file that will be created by this program.\n" );

        container.insertComponent( this.outputJarNameField );
        container.replaceSelection( "\n" );

        addTitle( container, "Set main class (fully qualified name)" );
        container.insertComponent( this.mainClassField );
        container.replaceSelection( "\n" );

        addTitle( container, "Press archive to create the application jar." );
        
        addComponent( container, this.executeButton, FlowLayout.LEFT );

        // Made read-only only after all inserts, because replaceSelection does nothing on a
        // non-editable pane.
        container.setEditable( false );
        
        this.window.add( new JScrollPane( container ) );

        this.window.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
    }

    public void show()
    {
        this.window.setSize( new Dimension( 680, 680 ) );
        this.window.setLocationRelativeTo( null );
        this.window.setVisible( true );
    }

    private void addTitle( JTextPane container, String title )
    {
        JLabel label = new JLabel( title );
        container.insertComponent( label );
        container.replaceSelection( "\n" );
    }

    private void addComponent( JTextPane container, JComponent component, int alignment )
    {
        JPanel componentContainer = new JPanel( new FlowLayout( alignment ) );
        componentContainer.setOpaque( false );
        componentContainer.add( component );
        container.insertComponent( componentContainer );
        container.replaceSelection( "\n" );
    }

    /**
     * Drag feedback needs no handling; only drop acts on the transfer.
     */
    public void dragEnter( DropTargetDragEvent dtde )
    {
        
    }

    public void dragOver( DropTargetDragEvent dtde )
    {

    }

    public void dropActionChanged( DropTargetDragEvent dtde )
    {

    }

    public void dragExit( DropTargetEvent dte )
    {
        
    }

    public void drop( DropTargetDropEvent e )
    {
        if ( e.isDataFlavorSupported( DataFlavor.javaFileListFlavor ) )
        {
            // The drop must be accepted before getTransferData may be called, so this precedes
            // dropFiles.
            e.acceptDrop( DnDConstants.ACTION_COPY );

            this.dropFiles( e );
        }
        else
        {
            e.rejectDrop();
        }
    }

    private void dropFiles( DropTargetDropEvent e )
    {
        Transferable t = e.getTransferable();

        try
        {
            Object data = t.getTransferData( DataFlavor.javaFileListFlavor );

            // With javaFileListFlavor the data is a list whose elements are File objects, which
            // the loop casts.
            List<?> fileList = List.class.cast( data );

            for ( Object o : fileList )
            {
                File file = ( File ) o;

                this.insertFile( file, this.treeRoot );
            }

            e.dropComplete( true );
        }
        catch (UnsupportedFlavorException ex)
        {
            Logger.getLogger( IDE.class.getName() ).log( Level.SEVERE, null, ex );
        }
        catch (IOException ex)
        {
            Logger.getLogger( IDE.class.getName() ).log( Level.SEVERE, null, ex );
        }        
    }

    private void insertFile( File file, DefaultMutableTreeNode parent )
    {
        DefaultMutableTreeNode child = new DefaultMutableTreeNode( file );

        // Inserting at the current child count appends, and going through the model makes the tree
        // repaint.
        this.treeModel.insertNodeInto( child, parent, parent.getChildCount() );

        // Expands the parent so each new node is visible right away.
        this.fileTree.expandPath( new TreePath( this.treeModel.getPathToRoot( parent ) ) );

        if ( file.getName().endsWith( ".jar" ) )
        {
            // Stores the path relative to the tree root, e.g. "lib/a.jar" for a.jar inside a
            // dropped "lib" folder; the same string later becomes the manifest Class-Path.
            this.jarBoxModel.addElement( this.getRelativeName( child ) );
        }

        if ( file.isDirectory() )
        {
            // listFiles returns null for unreadable directories, which are then kept as childless
            // nodes.
            File files[] = file.listFiles();

            if ( files != null )
            {
                for ( File f : files )
                {
                    this.insertFile( f, child );
                }
            }
        }
    }

    public void actionPerformed( ActionEvent e )
    {
        // Only the execute button registers this listener, but the source is checked anyway.
        if ( e.getSource() == this.executeButton )
        {
            this.packData();
        }
    }

    private void packData()
    {
        LinkedList<Object []> files = new LinkedList<Object []>();
        
        StringWriter buffer = new StringWriter();
        PrintWriter out = new PrintWriter( buffer );

        // Line one of the configuration is the chosen jar, line two the main class, then one line
        // per file in tree order.
        out.println( this.jarBox.getSelectedItem().toString() );
        out.println( mainClassField.getText() );

        for ( int i = 0; i < this.treeRoot.getChildCount(); i++ )
        {
            this.packFile( (DefaultMutableTreeNode) this.treeRoot.getChildAt( i ), out, files );
        }

        // The PrintWriter only wraps a StringWriter, so closing it frees no file; the text is read
        // afterwards from buffer.
        out.flush();
        out.close();

        try
        {
            this.writeJar( buffer.toString(), files );
        }
        catch (IOException ex)
        {
            Logger.getLogger( IDE.class.getName() ).log( Level.SEVERE, null, ex );
        }
    }

    private void writeJar( String configuration, List<Object []> fileList ) throws IOException
    {
        // ".jar" is always appended, so typing "out" gives out.jar and typing "out.jar" gives
        // out.jar.jar, relative to the working directory.
        String jarFileName = this.outputJarNameField.getText() + ".jar";

        JarOutputStream stream = new JarOutputStream(
            new BufferedOutputStream(
            new FileOutputStream( new File( jarFileName ) ) ) );

        try
        {
        JarEntry configurationEntry = new JarEntry( "META-INF/jpackconfiguration.txt" );

        stream.putNextEntry( configurationEntry );

        // Not closed, since closing would close the jar stream; flushing pushes the text into the
        // current entry before the next putNextEntry.
        PrintStream out = new PrintStream( stream );
        
        out.print( configuration );

        out.flush();

        // Write manifest

        JarEntry manifest = new JarEntry( "META-INF/MANIFEST.MF" );

        stream.putNextEntry( manifest );

        out = new PrintStream( stream );

        out.println( "Manifest-Version: 1.0" );
        out.println( "Main-Class: it.beltevo.jpack.Main" );
        // Uses the same relative string as the combo box, so the jar path must match the entry
        // name packFile gave that file.
        out.println( "Class-Path: " + this.jarBox.getSelectedItem().toString() );

        out.flush();

        // Write class

        JarEntry ideClassEntry = new JarEntry( "it/beltevo/jpack/IDE.class" );

        stream.putNextEntry( ideClassEntry );

        // Each class is read from the root of the running classpath by its entry name, so these
        // classes must be loadable as resources.
        this.transfer( stream, this.getClass().getResource( "/" + ideClassEntry.getName() ).openStream() );

        // Write class

        JarEntry main$1ClassEntry = new JarEntry( "it/beltevo/jpack/Main$1.class" );

        stream.putNextEntry( main$1ClassEntry );

        this.transfer( stream, this.getClass().getResource( "/" + main$1ClassEntry.getName() ).openStream() );

        // Write class

        JarEntry mainClassEntry = new JarEntry( "it/beltevo/jpack/Main.class" );

        stream.putNextEntry( mainClassEntry );

        this.transfer( stream, this.getClass().getResource( "/" + mainClassEntry.getName() ).openStream() );

        // Each pair holds the source File and its entry name; a name already written, e.g. two
        // top-level files with the same name from different drops, makes putNextEntry throw.
        for ( Object [] data : fileList )
        {
            File file = ( File ) data [ 0 ];

            String entryName = ( String ) data [ 1 ];

            JarEntry entry = new JarEntry( entryName );
            
            stream.putNextEntry( entry );

            // The stream is closed inside transfer when its buffered wrapper is closed.
            FileInputStream in = new FileInputStream( file );

            this.transfer( stream, in );
        }
        }
        finally
        {
        // Closing writes the zip central directory; without it the archive is unreadable.
        stream.close();
        }
        
        stream.flush();
    }

    private void transfer( OutputStream out, InputStream in ) throws IOException
    {
        BufferedInputStream bufferedIn = new BufferedInputStream( in );

        // The output wrapper is flushed but never closed, because closing it would close the jar
        // stream that later entries still need.
        BufferedOutputStream bufferedOut = new BufferedOutputStream( out );

        // Copies one byte at a time through the buffers until read returns -1 at end of input.
        for ( int b = bufferedIn.read(); b != -1; b = bufferedIn.read() )
        {
            bufferedOut.write( b );
        }

        bufferedOut.flush();

        bufferedIn.close();
    }

    private void packFile( DefaultMutableTreeNode node, PrintWriter out, List<Object []> fileBuffer )
    {
        Object [] data = new Object [ 2 ];

        File file = ( File ) node.getUserObject();

        // Directories add no entry or line; only their files are packed, through the recursion
        // below.
        boolean isFile = file.isFile();

        if ( isFile )
        {
            data[ 0 ] = file;
            // Default entry name for a file at the top of the tree; deeper files have it
            // overwritten with the relative path.
            data[ 1 ] = file.getName();

            fileBuffer.add( data );
        }

        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) node.getParent();

        // A top-level file's name equals its relative path, so both branches give the same text;
        // e.g. dropped folder "app" holding "x.jar" gives line and entry "app/x.jar".
        if ( parentNode == this.treeRoot && isFile )
        {
            out.println( file.getName() );
        }
        else if ( isFile )
        {
            String name = this.getRelativeName( node );

            data[ 1 ] = name;

            out.println( name );
        }

        if ( ! node.isLeaf() )
        {
            for ( int i = 0; i < node.getChildCount(); i++ )
            {
                this.packFile( (DefaultMutableTreeNode) node.getChildAt( i ), out, fileBuffer );
            }
        }
    }

    private String getRelativeName( DefaultMutableTreeNode node )
    {
        // Prepends each ancestor's name up to the hidden root, e.g. root > dist > lib > a.jar
        // gives "dist/lib/a.jar", always joined with "/" as jar entries expect.
        String name = ((File) node.getUserObject()).getName();

        node = (DefaultMutableTreeNode) node.getParent();

        while ( node != this.treeRoot )
        {
            name = ((File) node.getUserObject()).getName() + "/" + name;

            node = (DefaultMutableTreeNode) node.getParent();
        }

        return name;
    }
}
