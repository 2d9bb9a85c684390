/*
 * Plays short UI sound effects through the jME audio system. On start it queues a task on the game
 * task queue that loads three WAV resources into a cache keyed by name. It also adds an "Audio"
 * menu, built on the Swing event thread, whose checkbox turns playback on or off. play does
 * nothing while disabled; otherwise it queues a task that stops the previous track and plays the
 * cached one, ignoring names that are not cached. Stopping the module cleans up the audio system.
 */
package it.beltevo.jupiter.modules.basic;

import com.jme.util.GameTaskQueueManager;
import com.jmex.audio.AudioSystem;
import com.jmex.audio.AudioTrack;

import it.beltevo.jupiter.framework.DefaultModule;
import it.beltevo.jupiter.modules.AudioSystemModule;
import it.beltevo.jupiter.modules.MainWindowModule;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

public class AudioSystemModuleImpl extends DefaultModule implements AudioSystemModule {

    /**
     * Written by loadTrack and read by play's queued task, both on the game task queue. A name
     * that is not loaded yet returns null and nothing plays.
     */
    private final ConcurrentHashMap<String, AudioTrack> CACHED_FILES =
            new ConcurrentHashMap<String, AudioTrack>();
    /**
     * Read and written only inside tasks run from the game task queue.
     */
    private AudioTrack currentTrack;
    /**
     * Written by the Swing checkbox listener and by setEnabled, and read by play on the caller's
     * thread. It starts true to match the checkbox's initial selection.
     */
    private volatile boolean enabled = true;

    private void installAudioManager() {
        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                loadTrack("newbox");
                loadTrack("select");
                loadTrack("reject");
                return null;
            }
        });
    }

    // Runs on the game task queue.
    private void loadTrack(final String name) {
        // The name maps to a path, so "select" becomes /resources/select.wav.
        final URL file = getClass().getResource("/resources/" + name + ".wav");
        final AudioTrack track = AudioSystem.getSystem().createAudioTrack(file, true);
        // Each effect plays once without looping, with relative positioning, at half volume.
        track.setType(AudioTrack.TrackType.MUSIC);
        track.setLooping(false);
        track.setRelative(true);
        track.setTargetVolume(0.5f);
        // put replaces any track already cached under the same name.
        CACHED_FILES.put(name, track);
    }

    private void installMenuItems() {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                JMenu menu = new JMenu("Audio");
                JCheckBoxMenuItem audioState = new JCheckBoxMenuItem("Play UI effects");
                // Selected at the start to match enabled's initial true; afterwards each toggle
                // copies the checkbox state into enabled.
                audioState.setSelected(true);
                menu.add(audioState);
                audioState.addActionListener(new ActionListener() {

                    public void actionPerformed(final ActionEvent e) {
                        enabled = ((AbstractButton) e.getSource()).isSelected();
                    }
                });
                getModule(MainWindowModule.class).installMenu(menu);
            }
        });
    }

    @Override
    public void startModule() {
        // Both steps only queue work, so startModule returns before the sounds load or the menu
        // exists. A play request handled before loading finishes finds no track.
        installAudioManager();
        installMenuItems();
    }

    @Override
    public void stopModule() {
        AudioSystem.getSystem().cleanup();
    }

    public void play(final String soundName) {
        // The check runs on the calling thread before the task is queued, so disabling after this
        // point does not cancel a play already queued.
        if (!enabled) {
            return;
        }

        GameTaskQueueManager.getManager().update(new Callable<Void>() {

            public Void call() {
                final AudioTrack track = CACHED_FILES.get(soundName);
                if (track != null) {
                    // Stopping the previous track first keeps one effect playing at a time.
                    // Playing the same name twice stops that track and then starts it again.
                    if (currentTrack != null) {
                        currentTrack.stop();
                    }
                    currentTrack = track;
                    track.play();
                }
                return null;
            }
        });
    }

    /**
     * Sets the same flag as the menu checkbox, but the checkbox's selection is not updated to
     * match.
     */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }
}
