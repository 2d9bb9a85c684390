/*
 * Debounces data events: each incoming event restarts a one-shot Swing timer and replaces the
 * stored event. dataEventNotify therefore runs once, with only the latest event, after delayMs
 * without a new one. With a 300 ms delay, events at 0, 100 and 200 ms produce one notification at
 * about 500 ms, carrying the third event.
 */
package it.beltevo.jupiter.uicomponents;

import it.beltevo.jupiter.event.DataEvent;
import it.beltevo.jupiter.event.DataEventListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public abstract class DelayedDataEventListener implements DataEventListener {
    private final int DELAY_MS;
    private final Timer timer;
    private DataEvent event;

    public DelayedDataEventListener(
            int delayMs) {
        this.DELAY_MS = delayMs;
        this.timer = new Timer(delayMs, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dataEventNotify(DelayedDataEventListener.this.event);
            }
        });
        this.timer.setInitialDelay(delayMs);
        // One-shot: after the quiet period, dataEventNotify is called once, not every delayMs.
        this.timer.setRepeats(false);
    }

    @Override
    public void dataEventPerformed(DataEvent e) {
        this.timer.restart();
        this.event = e;
    }

    /**
     * Called by the Swing timer, so it runs on the event dispatch thread.
     */
    public abstract void dataEventNotify(DataEvent e);
}
