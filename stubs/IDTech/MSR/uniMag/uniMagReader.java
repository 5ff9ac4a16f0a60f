// Stand-in for the IDTech uniMag card reader: no reader is plugged in, so nothing connects and no
// card is read, until a test calls attach() on the listening reader and then swipe().
package IDTech.MSR.uniMag;

import android.content.Context;

public class uniMagReader {
    public enum ReaderType { UM_OR_PRO }

    /** The reader whose listener is registered, for tests; null when none. */
    public static uniMagReader listening;

    private final uniMagReaderMsg listener;
    private boolean connected;

    public uniMagReader(Context context, uniMagReaderMsg listener, ReaderType type) {
        this.listener = listener;
    }

    public void registerListen() {
        listening = this;
    }

    public void unregisterListen() {
        if (listening == this) {
            listening = null;
        }
    }

    public void setXMLFileNameWithPath(String path) {
    }

    public void loadingConfigurationXMLFile(boolean update) {
    }

    public void release() {
        connected = false;
    }

    /** Test hook: a reader is plugged in and powers up. */
    public void attach() {
        listener.onReceiveMsgToConnect();
        connected = true;
        listener.onReceiveMsgConnected();
    }

    public void startSwipeCard() {
        if (connected) {
            listener.onReceiveMsgToSwipeCard();
        }
    }

    public void stopSwipeCard() {
    }

    /** Test hook: a card is swiped through the attached reader. */
    public void swipe(byte flagOfCardData, byte[] cardData) {
        if (connected) {
            listener.onReceiveMsgCardData(flagOfCardData, cardData);
        }
    }
}
