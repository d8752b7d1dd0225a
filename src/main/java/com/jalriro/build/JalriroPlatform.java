/*
 * Static platform switches: editor actions match on ids alone, a camera preview size is skipped
 * only for 800x480 on Samsung devices, and video and audio recording always report as supported.
 */
package com.jalriro.build;

import android.hardware.Camera;
import android.os.Build;
import android.view.KeyEvent;

public class JalriroPlatform {

    public static boolean matchEditorAction(final KeyEvent event, final int action_id, final int to_match) {
        // The key event is ignored; only the two ids decide.
        return action_id == to_match;
    }

    //camera
    public static boolean skipCameraPreview(final Camera.Size preview) {

        return Build.MANUFACTURER.equalsIgnoreCase("samsung") && preview.width == 800 && preview.height == 480 ;

    }

    //media capture
    public static boolean supportsVideoRecording(){
        return true;
    }

    public static boolean supportsAudioRecording(){
        return true;
    }

}
