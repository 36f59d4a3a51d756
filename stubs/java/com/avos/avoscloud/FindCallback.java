/* Stand-in for the LeanCloud SDK (not served by Maven Central): callback type of the in-memory SDK replacement. */
package com.avos.avoscloud;

import java.util.List;

/** Result of an asynchronous call, delivered on the main looper. */
public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> list, AVException e);
}
