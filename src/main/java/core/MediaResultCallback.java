package core;

import app.media.picker.MediaPicker;

/**
 * The report screen's callback for its media picker. The picker's callback type declares no
 * members, so the picker's results are read from its fields (filePath, dataString, image).
 */
public final class MediaResultCallback implements MediaPicker.Callback
{
}
