// Stand-in for Merlin's Merlin: binds to connectivity changes. The app registers no callbacks on it, so binding
// has no one to tell about the connection.
package com.novoda.merlin;

import android.content.Context;

public class Merlin {
    private Merlin() {
    }

    public void bind() {
    }

    public void unbind() {
    }

    public static class Builder {
        public Merlin build(Context context) {
            return new Merlin();
        }
    }
}
