// Stand-in of the jME 2.0 engine: a silent sound device.
package com.jmex.audio;

import java.net.URL;

public class AudioSystem {
    private static final AudioSystem system = new AudioSystem();

    public static AudioSystem getSystem() {
        return system;
    }

    public AudioTrack createAudioTrack(URL resource, boolean stream) {
        return new AudioTrack(resource);
    }

    public void update() {
    }

    public void cleanup() {
    }
}
