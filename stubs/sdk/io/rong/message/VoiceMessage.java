// Stand-in for the IM SDK: a voice message (the recording's address and its length in seconds).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {

    private String uri;
    private int duration;

    public static VoiceMessage obtain(Uri uri, int duration) {
        VoiceMessage message = new VoiceMessage();
        message.uri = uri == null ? null : uri.toString();
        message.duration = duration;
        return message;
    }

    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }

    public int getDuration() {
        return duration;
    }
}
