/*
 * Callback pair with one method for JSON parsing errors and one for I/O errors.
 */
package com.peldebex.widget.country;

import java.io.IOException;

import org.json.JSONException;

public abstract class ErrorHandler {

    public abstract void onJsonError(JSONException jsonException);

    public abstract void onIoError(IOException ioException);
}
