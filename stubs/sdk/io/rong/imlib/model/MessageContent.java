// Stand-in for the IM SDK: base of every message body.
package io.rong.imlib.model;

import java.io.Serializable;

public abstract class MessageContent implements Serializable {
}
