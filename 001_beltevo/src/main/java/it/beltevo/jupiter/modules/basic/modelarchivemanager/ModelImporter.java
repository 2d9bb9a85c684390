package it.beltevo.jupiter.modules.basic.modelarchivemanager;

import com.jme.scene.Spatial;
import com.jme.util.export.binary.BinaryImporter;
import com.jmex.model.converters.ObjToJme;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ModelImporter
{
	public static ModelImporter newInstance()
	{
		return new ModelImporter();
	}

	protected ModelImporter()
	{
	}

	/**
	 * Converts the file to the engine binary by its extension and loads it. Only OBJ files are
	 * converted; any other file, or a failed conversion, gives null.
	 */
	public Spatial importModel(File file)
	{
		if(!file.getName().toLowerCase().endsWith(".obj"))
			return null;
		try
		{
			ByteArrayOutputStream buffer=new ByteArrayOutputStream();
			InputStream in=new FileInputStream(file);
			try
			{
				new ObjToJme().convert(in, buffer);
			}
			finally
			{
				in.close();
			}
			return (Spatial)BinaryImporter.getInstance().load(buffer.toByteArray());
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
}
