/*
 * Preloads a fixed number of sound resources named sound/0, sound/1 and so on, all with one
 * extension, keeping one realized Player and its VolumeControl per index. Only one index is
 * current at a time. play switches to its index through selectSound, which first rewinds the sound
 * that was current, while stop, rewind and seek act on whichever index is current. playState
 * records the index and loop count of the last started sound. release closes every player and
 * drops the array, so it belongs at the end of use.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    private final int amrType = 0;
    private final int midiType = 1;
    private final int wavType = 2;
    private Player[] players;
    private int soundCount;
    private int currentIndex;
    private InputStream stream;
    private VolumeControl[] volumeControls;
    private String fileExtension;
    private String mimeSubtype;
    /**
     * Holds the index and loop count of the sound last started by play; {-1, -1} means none, the
     * value rewind restores.
     */
    public int[] playState = {
        -1, -1
    };

    public SoundPlayer(int format, int count) {
        try {
            soundCount = count;
            // The format must be set before the loop because it supplies the extension and MIME
            // subtype; an unknown format leaves both null, giving names like "sound/0.null" and
            // the type "audio/null".
            setFormat(format);
            currentIndex = 0;
            players = new Player[count];
            volumeControls = new VolumeControl[count];
            for (int i = 0; i < count; i++) {
                // Each sound loads in its own try, so a failure is printed and loading moves on;
                // the slot stays null if player creation failed.
                try {
                    stream = getClass().getResourceAsStream("sound/" + i + "." + fileExtension);
                    players[i] =
                            Manager.createPlayer(stream,
                            new StringBuffer().append("audio/").append(mimeSubtype).
                            toString());
                    players[i].realize();
                    volumeControls[i] = (VolumeControl) players[i].
                            getControl("VolumeControl");
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            stream = null;
            System.gc();
        } catch (Exception exception) {
        }
    }

    private void selectSound(int index) {
        if (index >= 0 && index < players.length) {
            // Switching away stops and rewinds the old sound only if it is playing; an
            // out-of-range index leaves currentIndex as it was, so play then acts on the previous
            // sound.
            if (currentIndex != index) {
                rewind();
                currentIndex = index;
            }
        } else {
            System.out.println("soundOpen Error!");
        }
    }

    public void play(int index, int loopCount) {
        selectSound(index);
        if (currentIndex < 0 || currentIndex >= players.length) {
            return;
        }
        // A sound that is already started is not restarted, and playState keeps its values.
        if (players[currentIndex] == null
                || players[currentIndex].getState() == Player.STARTED) {
            return;
        }
        try {
            System.out.println("sound play:" + index);
            playState[0] = currentIndex;
            playState[1] = loopCount;
            // A loopCount of 0 skips setLoopCount, so the player keeps its earlier setting; -1
            // asks the Player to loop without end.
            if (loopCount != 0) {
                players[currentIndex].setLoopCount(loopCount);
            }
            players[currentIndex].start();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (players[currentIndex] == null) {
                return;
            }
            if (players[currentIndex].getState() == Player.STARTED) {
                players[currentIndex].stop();
            }
        } catch (Exception exception) {
        }
    }

    public void rewind() {
        try {
            if (players[currentIndex] == null) {
                return;
            }
            // Only a playing sound is stopped, reset to time 0 and cleared from playState; a
            // paused or finished one keeps its media time.
            if (players[currentIndex].getState() == Player.STARTED) {
                playState[0] = -1;
                playState[1] = -1;
                players[currentIndex].stop();
                players[currentIndex].setMediaTime(0L);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setVolume(int vol) {
        try {
            for (int i = 0; i < soundCount; i++) {
                if (volumeControls[i] != null) {
                    // vol is scaled by 20 onto the 0 to 100 level range, so vol 5 gives 100;
                    // VolumeControl clamps levels outside that range.
                    volumeControls[i].setLevel(vol * 20);
                }
            }
        } catch (Exception exception) {
        }
    }

    public void release() {
        for (int i = 0; i < soundCount; i++) {
            if (players[i] != null) {
                players[i].close();
            }
        }
        // Once the array is null, the per-index methods no longer have players to act on.
        players = null;
        stream = null;
        System.gc();
    }

    public void seek(long time) {
        try {
            players[currentIndex].setMediaTime(time);
        } catch (Exception exception) {
            System.out.println(exception.getMessage());
        }
    }

    private void setFormat(int format) {
        switch (format) {
            case 0:
                fileExtension = "amr";
                mimeSubtype = "amr";
                break;
            case 1:
                fileExtension = "mid";
                mimeSubtype = "midi";
                break;
            case 2:
                fileExtension = "wav";
                mimeSubtype = "x-wav";
                break;
        }
    }
}
