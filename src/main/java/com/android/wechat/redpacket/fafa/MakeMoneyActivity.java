package com.android.wechat.redpacket.fafa;

import android.app.Activity;

// PLACEHOLDER so the tree compiles: to be written
public class MakeMoneyActivity extends Activity {
}
