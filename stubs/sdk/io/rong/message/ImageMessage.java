// Stand-in for the IM SDK: an image message (the image's address).
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

    private String imageUri;

    public static ImageMessage obtain(Uri imageUri) {
        ImageMessage message = new ImageMessage();
        message.imageUri = imageUri == null ? null : imageUri.toString();
        return message;
    }

    public Uri getImageUri() {
        return imageUri == null ? null : Uri.parse(imageUri);
    }
}
