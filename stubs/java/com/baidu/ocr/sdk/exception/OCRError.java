// Stand-in for the Baidu OCR SDK (not served; the cloud recogniser is absent).
package com.baidu.ocr.sdk.exception;

public class OCRError extends RuntimeException {
    public OCRError(String message) {
        super(message);
    }
}
