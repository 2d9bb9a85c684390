/*
 * Drives three window features after start: choosing the Business skin from the Skins menu,
 * toggling Audio › Play UI effects, and dragging the Models tab with a real mouse. For the audio
 * toggle, the test watches which cached sound becomes the audio module's current track when a box
 * is added. The Models tab is dragged from the centre tabbed pane onto the pane that holds
 * Installed Scripts. Private module fields are read by reflection through Jupiter.engine.
 */
package it.beltevo.jupiter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import it.beltevo.jupiter.modules.AudioSystemModule;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.lang.reflect.Field;
import java.util.Map;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;
import org.jvnet.substance.SubstanceLookAndFeel;

/** Skins menu, Audio › Play UI effects, a tab dragged from the centre to the east pane. */
public class WindowTest {

    @Test
    public void skinsEffectsAndTabs() throws Exception {
        Jupiter.start();
        Jupiter.menu("Skins", "Business");
        assertEquals("BusinessSkin", SubstanceLookAndFeel.getCurrentSkin().getClass().getSimpleName());

        // The stand-in plays silently: the effect played last is the module's current track.
        AudioSystemModule audio = Jupiter.module(AudioSystemModule.class);
        // The cached entry for the newbox effect is kept by identity, to compare with the current
        // track.
        Object newbox = ((Map<?, ?>) field(audio, "CACHED_FILES")).get("newbox");
        Jupiter.menu("Audio", "Play UI effects");
        Jupiter.link("addBox");
        // After the first toggle, adding a box leaves another track current; after the second it
        // makes newbox current, so the two toggles flip the setting and back.
        assertNotSame(newbox, field(audio, "currentTrack"));
        Jupiter.menu("Audio", "Play UI effects");
        Jupiter.link("addBox");
        assertSame(newbox, field(audio, "currentTrack"));

        JTabbedPane centre = Jupiter.find(JTabbedPane.class, t -> t.indexOfTab("Models") >= 0);
        JTabbedPane east = Jupiter.find(JTabbedPane.class, t -> t.indexOfTab("Installed Scripts") >= 0);
        // Robot works in screen coordinates, so both points are tab header centres on screen.
        Point from = middle(centre, centre.getBoundsAt(centre.indexOfTab("Models")));
        Point to = middle(east, east.getBoundsAt(0));
        Robot mouse = new Robot();
        mouse.setAutoDelay(30);
        mouse.mouseMove(from.x, from.y);
        mouse.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // The drag moves in twenty even steps; with from.x 100 and to.x 300 the first move goes to
        // 110 and the last to 300, giving drag listeners intermediate motion.
        for (int i = 1; i <= 20; i++) {
            mouse.mouseMove(from.x + (to.x - from.x) * i / 20, from.y + (to.y - from.y) * i / 20);
        }
        mouse.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        Jupiter.waitFor(() -> east.indexOfTab("Models") >= 0 && centre.indexOfTab("Models") < 0);
    }

    /**
     * getDeclaredField only finds fields declared on the module's runtime class itself, not
     * inherited ones; the value is read through Jupiter.engine.
     */
    private static Object field(Object module, String name) throws Exception {
        Field f = module.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return Jupiter.engine(() -> f.get(module));
    }

    private static Point middle(JTabbedPane pane, Rectangle tab) {
        Point p = pane.getLocationOnScreen();
        // Tab bounds are relative to the pane, so the pane's screen location is added to the tab's
        // centre.
        return new Point(p.x + (int) tab.getCenterX(), p.y + (int) tab.getCenterY());
    }
}
