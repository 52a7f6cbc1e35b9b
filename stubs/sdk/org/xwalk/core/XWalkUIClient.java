// Stand-in for the web engine's UI client (dialogs, title, ...); the app overrides none of its callbacks.
package org.xwalk.core;

public class XWalkUIClient {

    public XWalkUIClient(XWalkView view) {
    }
}
