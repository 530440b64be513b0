// Stand-in for the QQ open SDK's error report (not served here); the app reads none of its fields.
package com.tencent.tauth;

public class UiError {
}
