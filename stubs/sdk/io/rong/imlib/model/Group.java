// Stand-in for the IM SDK: a chat group (id, name, portrait).
package io.rong.imlib.model;

import android.net.Uri;

import java.io.Serializable;

public class Group implements Serializable {

    private String id;
    private String name;
    // kept as text so that the group can travel in a Bundle
    private String portrait;

    public Group(String id, String name, Uri portraitUri) {
        this.id = id;
        this.name = name;
        this.portrait = portraitUri == null ? null : portraitUri.toString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portrait == null ? null : Uri.parse(portrait);
    }
}
