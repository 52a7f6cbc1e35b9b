// Stand-in for the IM SDK: an image message (the app only tells it apart from other messages).
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
}
