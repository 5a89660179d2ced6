// Stand-in for the AutoLayout library's AutoLayoutActivity (com.zhy.autolayout): a plain FragmentActivity, no layout scaling.
package com.zhy.autolayout;

import android.support.v4.app.FragmentActivity;

public class AutoLayoutActivity extends FragmentActivity {
}
