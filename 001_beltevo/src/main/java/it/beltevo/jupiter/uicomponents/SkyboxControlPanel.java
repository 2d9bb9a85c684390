/*
 * Edits the six textures of a skybox through one TextureViewer per face, laid out as an unfolded
 * cube in a Swing panel. The constructor creates the viewers, keys them by Face, attaches one
 * shared listener to each and builds the layout. setSkybox then copies each face's texture from a
 * Skybox into its viewer. When a viewer reports a change, the listener re-reads that viewer's face
 * and texture data and fires a SET_SKYBOXFACE_TEXTURE event from this panel, so outside listeners
 * need to know nothing about the individual viewers.
 */
package it.beltevo.jupiter.uicomponents;

import com.jme.image.Texture;
import com.jme.scene.Skybox;
import com.jme.scene.Skybox.Face;

import it.beltevo.jupiter.datawrappers.TextureDataWrapper;
import it.beltevo.jupiter.debug.DebugPrinter;
import it.beltevo.jupiter.event.BasicDataEventSource;
import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;
import it.beltevo.jupiter.modules.ImageArchiveModule;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SkyboxControlPanel extends BasicDataEventSource{
	public static enum Event{
		SET_SKYBOXFACE_TEXTURE;
	}

	public static SkyboxControlPanel newInstance(){
		return new SkyboxControlPanel();
	}
	
	private JComponent component;
	private Map<Face, TextureViewer> textureViewers;
	private DataEventListener textureViewerListener;
	protected SkyboxControlPanel() {
		textureViewers = new HashMap<Face, TextureViewer>();
		// The listener relies on the incoming event carrying the originating viewer under
		// TextureViewer.class. It reads the current face and data back from that viewer rather
		// than from the event, and builds a new event that holds the event type, the face and the
		// texture data.
		textureViewerListener = new DataEventListener() {
			@Override
			public void dataEventPerformed(DataEvent e) {
				TextureViewer source = e.get(TextureViewer.class);
				TextureDataWrapper data = source.getTextureData();
				Face face = source.getFace();
				DataEvent event = DataEvent.newInstance();
				event.set(Event.class, Event.SET_SKYBOXFACE_TEXTURE);
				event.set(Face.class, face);
				event.set(TextureDataWrapper.class, data);
				fireEvent(event);
			}
		};
		
		TextureViewer 
		down = new TextureViewer("Down",Face.Down),
		up = new TextureViewer("Up",Face.Up),
		north = new TextureViewer("North",Face.North),
		south = new TextureViewer("South",Face.South),
		east = new TextureViewer("East",Face.East),
		west = new TextureViewer("West",Face.West);

		// The map holds one viewer per Face, six entries in all. setSkybox depends on every face
		// being present here; without that, its get calls would return null.
		textureViewers.put(Face.North, north);
		textureViewers.put(Face.East, east);
		textureViewers.put(Face.West, west);
		textureViewers.put(Face.South, south);
		textureViewers.put(Face.Up, up);
		textureViewers.put(Face.Down, down);

		// HashMap iteration order does not matter here, because every viewer gets the same
		// listener instance.
		for (TextureViewer v : textureViewers.values())
			v.addDataEventListener(textureViewerListener);
		
		// The grid places North in the top row, then East, Up and West across the middle row, then
		// South and Down below, in the shape of an unfolded cube.
		GridBagPanel tvContainer = new GridBagPanel();
		tvContainer.fillHorizontal();
		tvContainer.cell(1, 0).add(north.getComponent());
		
		tvContainer.cell(0, 1).add(east.getComponent());
		tvContainer.cell(1, 1).add(up.getComponent());
		tvContainer.cell(2, 1).add(west.getComponent());
		
		tvContainer.cell(1, 2).add(south.getComponent());
		
		tvContainer.cell(1, 3).add(down.getComponent());
		tvContainer.closeVertical();
		
		// Inside a CENTER FlowLayout, the grid keeps its preferred size and is centred
		// horizontally. Placing it at BorderLayout.NORTH keeps it at the top instead of stretching
		// it to fill the container.
		JPanel panel1 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panel1.add(tvContainer.getComponent());
	
		JPanel container = new JPanel(new BorderLayout());
		container.setName("Skybox Editor");
		container.add(panel1, BorderLayout.NORTH);

		component = container;
	}
	
	/**
	 * Looks up each face's viewer and passes it the matching Skybox texture together with the
	 * image archive. The six calls are independent, so their order does not matter.
	 */
	public void setSkybox(Skybox box, ImageArchiveModule imageArchive){
		DebugPrinter.print("SkyBox received", box);
		Texture 
		down = box.getTexture(Face.Down),
		east = box.getTexture(Face.East),
		north = box.getTexture(Face.North),
		south = box.getTexture(Face.South),
		up = box.getTexture(Face.Up),
		west = box.getTexture(Face.West);

		textureViewers.get(Face.Down).setTextureData(down, imageArchive);
		textureViewers.get(Face.Up).setTextureData(up, imageArchive);
		textureViewers.get(Face.East).setTextureData(east, imageArchive);
		textureViewers.get(Face.West).setTextureData(west, imageArchive);
		textureViewers.get(Face.North).setTextureData(north, imageArchive);
		textureViewers.get(Face.South).setTextureData(south, imageArchive);
	}
	
	public JComponent getComponent(){
		return component;
	}
}
