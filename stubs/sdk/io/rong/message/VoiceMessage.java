// Stand-in for the IM SDK: a voice message (the app only tells it apart from other messages).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
}
