/*
 * Turns a script's source sections into class bytes in memory with the platform Java compiler.
 * compile wraps the caller's imports, fields and the bodies of initialize, eval and destroy in a
 * generated class named after id that implements Script. It compiles that class as a single
 * in-memory unit and routes only the class file for id into a MemJavaClassFileObject. The
 * anonymous file manager stores that object in compiledClass during compilation, and compile reads
 * it back afterwards to return its bytes, or null on failure.
 */
package it.beltevo.jupiter.script;

import it.beltevo.jupiter.debug.DebugPrinter;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collections;

import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public class ScriptCompiler
{
    public static ScriptCompiler newInstance()
    {
        return new ScriptCompiler();
    }
    
    protected ScriptCompiler()
    {
    }

    /**
     * Returns false at the first section containing the text System, after writing a message to
     * output; the match is a plain substring test, so a string literal or a name such as
     * SystemTimer fails too.
     */
    private boolean doSecurityCheck(Writer output, String... sections)
    {
        for (String s : sections)
        {
            if (s.contains("System"))
            {
                write("Forbidden use of name System", output);
                return false;
            }
        }

        return true;
    }

    /**
     * Writes one line and flushes it; any exception is printed rather than passed to the caller.
     */
    private void write(String s, Writer out)
    {
        try
        {
            out.write(s);
            out.write("\n");
            out.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public byte[] compile(String id,
                          String imports,
                          String fields,
                          String onInitialize,
                          String onEval,
                          String onDestroy,
                          Writer compilerOutput)
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append("import com.jme.math.*;\n");
        buffer.append("import com.jme.scene.*;\n");
        buffer.append(imports);
        // id becomes both the class name and the getId result, so it must be a valid Java
        // identifier; the class is declared in the default package.
        buffer.append("\npublic class " + id + " implements it.beltevo.jupiter.script.Script {\n");
        buffer.append("\npublic String getId() { return \"" + id + "\";}\n");
        buffer.append("/*FIELDS_START*/");
        buffer.append(fields);
        buffer.append("/*FIELDS_END*/");
        buffer.append("\npublic void initialize(it.beltevo.jupiter.script.Bindings bindings) {\n");
        buffer.append("/*INITIALIZE_START*/");
        buffer.append(onInitialize);
        buffer.append("/*INITIALIZE_END*/");
        buffer.append("}\n");
        buffer.append("\npublic void eval(it.beltevo.jupiter.script.Bindings bindings) {\n");
        buffer.append("/*EVAL_START*/");
        buffer.append(onEval);
        buffer.append("/*EVAL_END*/");
        buffer.append("}\n");
        buffer.append("\npublic void destroy(it.beltevo.jupiter.script.Bindings bindings) {\n");
        buffer.append("/*DESTROY_START*/");
        buffer.append(onDestroy);
        buffer.append("/*DESTROY_END*/");
        buffer.append("}\n");
        buffer.append("}\n");

        DebugPrinter.print(this, buffer);

        final MemJavaSourceFileObject source = MemJavaSourceFileObject.newInstance(id, buffer.toString());

        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DebugPrinter.print("Compiler class", compiler.getClass());
        StandardJavaFileManager standardFileManager = compiler.getStandardFileManager(null, null, null);
        
        JavaFileManager fileManager = new ForwardingJavaFileManager<StandardJavaFileManager>(standardFileManager)
        {

            @Override
            public FileObject getFileForOutput(Location location, String packageName, String relativeName, FileObject sibling) throws IOException
            {
                DebugPrinter.print("ScriptCompiler, file object", relativeName);
                return super.getFileForOutput(location, packageName, relativeName, sibling);
            }

            @Override
            public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling) throws IOException
            {
                DebugPrinter.print("ScriptCompiler, java file", className + " " + kind);

                // Only the top-level class named id is captured in memory; any other class file,
                // such as one for a nested class id$1, is handed to the standard file manager.
                if (className.equals(id))
                {
                    JavaFileObject file = super.getJavaFileForOutput(location, className, kind, sibling);

                    // The wrapper is built around the standard output file object and recorded so
                    // compile can read it after the task finishes.
                    MemJavaClassFileObject memFile = MemJavaClassFileObject.newInstance(file);
                    setMemJavaClassFileObject(memFile);
                    return memFile;
                }
                else
                {
                    return super.getJavaFileForOutput(location, className, kind, sibling);
                }
            }

        };


        // Compiles against the Java 17 platform API.
        final Iterable<String> options = Arrays.asList(new String[]
                {
                    "--release", "17",});

        final Iterable<? extends JavaFileObject> compilationUnits = Collections.singleton(source);

        final boolean success;
        try
        {
            // Additional compiler output goes to compilerOutput; the file manager is closed in
            // finally even when call throws.
            success = compiler.getTask(compilerOutput, fileManager, null, options, null, compilationUnits).call();
        }
        finally
        {
            try
            {
                fileManager.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        MemJavaClassFileObject output = getMemJavaClassFileObject();

        if (success)
        {
            // A successful task that produced no output for id also yields null.
            if (output == null)
            {
                return null;
            }

            return output.getClassFileData();
        }
        else
        {
            return null;
        }
    }

    private MemJavaClassFileObject compiledClass;

    private void setMemJavaClassFileObject(MemJavaClassFileObject o)
    {
        compiledClass = o;
    }

    private MemJavaClassFileObject getMemJavaClassFileObject()
    {
        return compiledClass;
    }
}
