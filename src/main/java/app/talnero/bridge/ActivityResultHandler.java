/*
 * Receives activity results that the activity passes on to a provider.
 */
package app.talnero.bridge;

import android.content.Intent;

import androidx.annotation.Nullable;

public interface ActivityResultHandler {
    void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);
}
