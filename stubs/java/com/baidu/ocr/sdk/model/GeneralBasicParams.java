// Stand-in for the Baidu OCR SDK (not served; the cloud recogniser is absent).
package com.baidu.ocr.sdk.model;

import java.io.File;

public class GeneralBasicParams {
    File imageFile;

    public void setDetectDirection(boolean detectDirection) {
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public File getImageFile() {
        return imageFile;
    }
}
