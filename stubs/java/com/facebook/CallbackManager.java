package com.facebook;

import android.content.Intent;

/** Stand-in for Facebook's CallbackManager (see FacebookSdk): the stand-in answers without activity results. */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
