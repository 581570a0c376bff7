/*
 * Empty subclass of the barcode scanner's CaptureActivity that adds no behavior.
 */
package com.dalsaren.dvrviewer;

import com.journeyapps.barcodescanner.CaptureActivity;

public class AnyOrientationCaptureActiviy extends CaptureActivity {
}
