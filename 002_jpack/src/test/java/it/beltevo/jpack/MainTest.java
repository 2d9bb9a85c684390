/*
 * Builds a program folder holding one jar whose class App creates the file named by its first
 * argument, and feeds it to the packer's IDE through its private members using reflection. It then
 * fires the execute button's action, starts the packed jar in a new JVM inside run/ and checks
 * both the exit code and the file App wrote.
 */
package it.beltevo.jpack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest
{
    @TempDir
    File temp;

    /** A dropped program folder is packed by the packer, and the packed jar runs it. */
    @Test
    void packedProgramRuns() throws Exception
    {
        File program = new File( temp, "prog" );
        // The folder is inserted as "prog", so the jar is listed as "prog/lib/app.jar".
        appJar( new File( program, "lib/app.jar" ) );

        IDE ide = new IDE();
        Method insertFile = IDE.class.getDeclaredMethod( "insertFile", File.class, DefaultMutableTreeNode.class );
        insertFile.setAccessible( true );
        insertFile.invoke( ide, program, field( ide, "treeRoot" ) );
        ( (JComboBox<?>) field( ide, "jarBox" ) ).setSelectedItem( "prog/lib/app.jar" );
        ( (JTextField) field( ide, "mainClassField" ) ).setText( "App" );
        ( (JTextField) field( ide, "outputJarNameField" ) ).setText( temp + "/run/packed" );
        // The run folder has to exist before the packer writes into it.
        new File( temp, "run" ).mkdir();
        ide.actionPerformed( new ActionEvent( field( ide, "executeButton" ), 0, null ) );

        assertEquals( 0, runPacked() );
        assertTrue( new File( temp, "run/done.txt" ).isFile() );
    }

    /** Runs run/packed.jar in run/ with the argument the program writes its file to. */
    private int runPacked() throws Exception
    {
        String java = System.getProperty( "java.home" ) + "/bin/java";
        // The working directory is run/, so the relative "done.txt" lands there; inheritIO shows
        // the child's output, and waitFor returns its exit code.
        return new ProcessBuilder( java, "-jar", "packed.jar", "done.txt" ).directory( new File( temp, "run" ) ).inheritIO().start().waitFor();
    }

    /** A jar whose class App writes the file named by its first argument. */
    private void appJar( File jar ) throws Exception
    {
        File source = new File( temp, "App.java" );
        Files.writeString( source.toPath(), "public class App { public static void main( String [] a ) throws Exception { new java.io.FileOutputStream( a[ 0 ] ).close(); } }" );
        // Needs a JDK: with no -d option, javac writes App.class next to the source in temp; 0
        // means it compiled.
        assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, source.getPath() ) );
        jar.getParentFile().mkdirs();
        JarOutputStream out = new JarOutputStream( new FileOutputStream( jar ) );
        // App sits at the jar root in the default package, and the jar has no manifest.
        put( out, "App.class", Files.readAllBytes( new File( temp, "App.class" ).toPath() ) );
        out.close();
    }

    private void put( JarOutputStream out, String name, byte [] data ) throws Exception
    {
        out.putNextEntry( new JarEntry( name ) );
        // The entry is left open; closing the stream ends it.
        out.write( data );
    }

    private Object field( IDE ide, String name ) throws Exception
    {
        Field field = IDE.class.getDeclaredField( name );
        field.setAccessible( true );
        return field.get( ide );
    }
}
