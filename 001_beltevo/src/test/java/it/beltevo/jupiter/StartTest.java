package it.beltevo.jupiter;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

import javax.swing.JTabbedPane;

public class StartTest {

    @Test
    public void frameShowsEveryTab() throws Exception {
        Jupiter.start();
        assertNotNull(Jupiter.frame());
        for (String title : new String[] {"3D Universe", "Images", "Render State Archive", "GLSL Shaders Archive",
                "Script Archive", "Models", "Minimap", "Elements and Properties", "Installed Scripts"}) {
            assertNotNull(Jupiter.find(JTabbedPane.class, t -> t.indexOfTab(title) >= 0), title);
        }
        assertNotNull(Jupiter.root());
    }
}
