/* Stand-in for zxing-library (com.uuzuche.lib_zxing), not served by Maven Central: the camera scanner is a device, so this Fragment shows an empty view and scans nothing. */
package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class CaptureFragment extends Fragment {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Dropped here, so the callback is never called.
     */
    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
    }
}
