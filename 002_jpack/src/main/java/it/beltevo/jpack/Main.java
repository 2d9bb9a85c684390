package it.beltevo.jpack;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedList;
import java.util.List;

/**
 * Starts the packer, or, inside a packed jar, the packed program. Only this class, Main$1 and IDE
 * are copied into a packed jar, so it uses nothing else but the JDK.
 */
public class Main
{
    public static void main( String [] args ) throws Exception
    {
        InputStream in = Main.class.getResourceAsStream( "/META-INF/jpackconfiguration.txt" );

        if ( in == null )
        {
            EventQueue.invokeLater( new Runnable()
            {
                public void run()
                {
                    new IDE().show();
                }
            } );

            return;
        }

        // Written by IDE.packData: the main jar, the main class, then one packed file per line.
        BufferedReader reader = new BufferedReader( new InputStreamReader( in ) );

        List<String> lines = new LinkedList<String>();

        for ( String line = reader.readLine(); line != null; line = reader.readLine() )
        {
            lines.add( line );
        }

        reader.close();

        File folder = new File( Main.class.getProtectionDomain().getCodeSource().getLocation().toURI() ).getParentFile();

        // The packed files go beside this jar, where the manifest's Class-Path looks for the main jar.
        for ( String name : lines.subList( 2, lines.size() ) )
        {
            File file = new File( folder, name );

            file.getParentFile().mkdirs();

            try ( InputStream packed = Main.class.getResourceAsStream( "/" + name ) )
            {
                Files.copy( packed, file.toPath(), StandardCopyOption.REPLACE_EXISTING );
            }
        }

        URLClassLoader loader = new URLClassLoader( new URL [] { new File( folder, lines.get( 0 ) ).toURI().toURL() } );

        loader.loadClass( lines.get( 1 ) ).getMethod( "main", String [].class ).invoke( null, ( Object ) args );
    }
}
