// Stand-in of the jME 2.0 engine: a track of the silent sound device; it "plays" without sound.
package com.jmex.audio;

import java.net.URL;

public class AudioTrack {
    public enum TrackType { HEADSPACE, POSITIONAL, ENVIRONMENT, MUSIC }

    private final URL resource;

    AudioTrack(URL resource) {
        this.resource = resource;
    }

    public void play() {
    }

    public void stop() {
    }

    public void setLooping(boolean looping) {
    }

    public void setRelative(boolean relative) {
    }

    public void setTargetVolume(float volume) {
    }

    public void setType(TrackType type) {
    }
}
