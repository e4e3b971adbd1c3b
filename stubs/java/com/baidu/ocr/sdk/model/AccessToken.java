// Stand-in for the Baidu OCR SDK (not served; the cloud recogniser is absent).
package com.baidu.ocr.sdk.model;

public class AccessToken {
}
