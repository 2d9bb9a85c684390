// Stand-in of the jME 2.0 engine: reads an OBJ model into one TriMesh and writes it with the binary exporter.
package com.jmex.model.converters;

import com.jme.scene.TexCoords;
import com.jme.scene.TriMesh;
import com.jme.util.export.binary.BinaryExporter;
import de.javagl.obj.Obj;
import de.javagl.obj.ObjData;
import de.javagl.obj.ObjReader;
import de.javagl.obj.ObjUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ObjToJme {
    public void convert(InputStream format, OutputStream jMEFormat) throws IOException {
        Obj obj = ObjUtils.convertToRenderable(ObjReader.read(format));
        TriMesh mesh = new TriMesh("obj mesh", ObjData.getVertices(obj),
                obj.getNumNormals() == 0 ? null : ObjData.getNormals(obj), null,
                obj.getNumTexCoords() == 0 ? null : new TexCoords(ObjData.getTexCoords(obj, 2)),
                ObjData.getFaceVertexIndices(obj));
        BinaryExporter.getInstance().save(mesh, jMEFormat);
    }
}
