/*
 * Holds the scanned text, which is null when the scan's answer had no SCAN_RESULT extra.
 */
package nz.belveno.mcslabsms.barcode;

/**
 * What the barcode scanner read.
 */
public class IntentResult {
    private final String mContents;

    public IntentResult(String contents) {
        mContents = contents;
    }

    public String getContents() {
        return mContents;
    }
}
