// Stands for EZOpenSDK's com.videogo.errorlayer.ErrorInfo (plain stand-in for the camera SDK): an error code with
// its description.
package com.videogo.errorlayer;

public class ErrorInfo {
    public int errorCode;
    public String description;

    public ErrorInfo(int errorCode, String description) {
        this.errorCode = errorCode;
        this.description = description;
    }

    @Override
    public String toString() {
        return "ErrorInfo{errorCode=" + errorCode + ", description='" + description + "'}";
    }
}
